/*
 * Groups three public TextView references for a status bar; it holds no logic.
 */
package mobi.rennovik.eraser;

import android.widget.TextView;

public class StatusBarViews {
	public TextView mListCount;
	public TextView mSelectedCount;
	public TextView mDisplayMode;
}
