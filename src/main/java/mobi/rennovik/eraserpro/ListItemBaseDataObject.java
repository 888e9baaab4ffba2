/*
 * Holds one checked flag for list items, starting unchecked, which subclasses inherit and can set
 * or flip.
 */
package mobi.rennovik.eraserpro;

public abstract class ListItemBaseDataObject {

	private boolean mItemChecked  = false;

	public boolean isItemChecked() {
		return mItemChecked ;
	}

	public void setItemChecked(boolean isChecked) {
		mItemChecked  = isChecked;
	}

	public void toogleItemChecked() {
		mItemChecked  = !mItemChecked ;
	}

}
