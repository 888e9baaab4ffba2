package mobi.rennovik.eraser;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows or hides the call-log banner and controls according to whether a soft keyboard seems to be
 * open.
 */
class CallLogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

	final MainActivity activity;
	
	CallLogLayoutListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onGlobalLayout() {        
        Rect r = new Rect();
        // mCalllogLayout must be set before any layout pass reaches this listener.
        View rootView = activity.mCalllogLayout;
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();

        // The part of the screen not covered by the visible frame is taken as the keypad height.
        int keypadHeight = screenHeight - (r.bottom - r.top);

  
        // Threshold is 15% of the root height, above the status and navigation bars alone. For
        // example, a 1920 root with a 1200 visible frame gives 720 and hides the banner.
        if (keypadHeight > screenHeight * 0.15) {
             activity.hideAdAndContralLinearLayout();
        }
        else {
        		 activity.showAdAndContralLinearLayout();
           
        }
    }
}
