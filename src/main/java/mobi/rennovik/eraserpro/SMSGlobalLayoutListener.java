/*
 * Same check as the call-log listener but measured from the SMS banner: a gap above 100 pixels
 * between the root height and the visible frame hides the current page's banner and control bar, a
 * smaller one shows them.
 */
package mobi.rennovik.eraserpro;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class SMSGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    SMSGlobalLayoutListener(MainActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activity.mSMSBanner.getWindowVisibleDisplayFrame(r);
        int heightDiff = activity.mSMSBanner.getRootView().getHeight() - (r.bottom - r.top);

        if (heightDiff > 100) {
        	activity.hideAdAndContralLinearLayout();
        } else {
        	activity.showAdAndContralLinearLayout();
        }
   }
}
