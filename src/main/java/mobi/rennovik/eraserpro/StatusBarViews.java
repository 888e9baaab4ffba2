/*
 * Bundles three public TextView references into one object.
 */
package mobi.rennovik.eraserpro;

import android.widget.TextView;

public class StatusBarViews {
	public TextView mListCount;
	public TextView mSelectedCount;
	public TextView mDisplayMode;
}
