/*
 * Service that can be bound in-process, where LocalBinder hands callers this instance and onBind
 * keeps the binding intent; when it is started instead, onStart stops it at once, so a start
 * request does no work.
 */
package mobi.rennovik.eraser.kitkat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
	Context mContext;
	private boolean mIsBackupSucceed = false;
	private int mBackupedMessageNumber = 0;

	Intent intent;

	private final IBinder mBinder = new LocalBinder();
	String databaseName;

	@Override
	public IBinder onBind(Intent paramIntent) {
		intent = paramIntent;
		return mBinder;
	}

	public class LocalBinder extends Binder {
		HeadlessSmsSendService getService() {
			return HeadlessSmsSendService.this;
		}
	}

	@Override
	public void onStart(Intent paramIntent, int startId) {
		super.onStart(paramIntent, startId);
		mContext = this;

		this.stopSelf();
	}
}
