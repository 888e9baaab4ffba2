/*
 * When DefaultAppSwitcher.isKITKAT() holds, each resume checks whether this app is the default. If
 * it is not, the notification is cancelled and the screen closes. If it is, the first resume hands
 * back to the messaging app and the next resume closes.
 */
package mobi.rennovik.eraserpro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ResetDefaultActivity extends Activity {
	private Context mContext = null;
	int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_default);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DefaultAppSwitcher.isKITKAT()) {
			if (DefaultAppSwitcher.isOurAppASDefault(mContext) == false) {
				DefaultAppSwitcher.cancelNotification(mContext);
				finish();
			} else {
				// times goes from 0 to 1 on the first resume, so back2MessagingApp runs at most
				// once per instance.
				if (times == 0) {
					times = 1;
					DefaultAppSwitcher.back2MessagingApp(mContext);
				} else {
					finish();
				}
			}

		}

	}
}
