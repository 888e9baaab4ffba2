package mobi.rennovik.eraser;

/**
 * One entry of the filter spinner: its label and, through the base class, its checked mark.
 */
public class SpinnerListItem extends ListItemBaseDataObject {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
