/*
 * Declares a single callback asking its implementer to show the menu.
 */
package mobi.rennovik.eraserpro;

public interface Callbacks {
	
	public void showMenu();

}
