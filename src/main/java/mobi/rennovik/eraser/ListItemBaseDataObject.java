/*
 * Abstract base giving list item data a checked flag, false by default, that callers set directly
 * or flip with toogleItemChecked.
 */
package mobi.rennovik.eraser;

public abstract class ListItemBaseDataObject {
	private boolean mItemChecked = false;
	
    public boolean isItemChecked() {
		return mItemChecked;
	}
	public void setItemChecked(boolean itemChecked) {
		this.mItemChecked = itemChecked;
	}
	public void toogleItemChecked() {
		this.mItemChecked = !this.mItemChecked;
	}
	


}
