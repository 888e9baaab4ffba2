/*
 * On each layout pass, measures how much of the root view lies outside the visible window frame,
 * and hides the current page's banner and control bar when that gap exceeds 100 pixels, otherwise
 * shows them.
 */
package mobi.rennovik.eraserpro;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class CallLogGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    CallLogGlobalLayoutListener(MainActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activity.mCalllogLayout.getWindowVisibleDisplayFrame(r);
        // With a root 1920 pixels tall and a visible frame 1200 tall, the gap is 720, so the views
        // are hidden.
        int heightDiff = activity.mCalllogLayout.getRootView().getHeight() - (r.bottom - r.top);

        if (heightDiff > 100) {
        	activity.hideAdAndContralLinearLayout();
        } else {
        	activity.showAdAndContralLinearLayout();
        }
   }
}
