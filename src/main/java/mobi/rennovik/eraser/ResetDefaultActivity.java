/*
 * Screen that, on each resume and only when DefaultAppSwitcher.isKITKAT() holds, finishes and
 * cancels the notification once this app is not the default. While the app is still the default,
 * the first resume calls back2MessagingApp and any later resume finishes.
 */
package mobi.rennovik.eraser;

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
    		if (!DefaultAppSwitcher.isOurAppASDefault(mContext)) {
    			DefaultAppSwitcher.cancelNotification(mContext);
    			finish();
    		} else {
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
