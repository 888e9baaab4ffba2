package mobi.rennovik.eraser;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Same keyboard check as CallLogLayoutListener, but it measures the window through the SMS banner.
 */
class SMSLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

	final MainActivity activity;
	
	SMSLayoutListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onGlobalLayout() {        
        Rect r = new Rect();
        // mSMSBanner must be non-null once this listener is attached.
        View rootView = activity.mSMSBanner;
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();

        // The part of the screen not covered by the visible frame is taken as the keypad height.
        int keypadHeight = screenHeight - (r.bottom - r.top);

  
        if (keypadHeight > screenHeight * 0.15) {
             activity.hideAdAndContralLinearLayout();
        }
        else {
        		 activity.showAdAndContralLinearLayout();
           
        }
    }
}
