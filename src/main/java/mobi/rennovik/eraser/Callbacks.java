/*
 * Declares one callback, showMenu, with no arguments and no result.
 */
package mobi.rennovik.eraser;

public interface Callbacks {

	public void showMenu();
}
