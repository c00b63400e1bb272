package nordemex.db.proc;

import javax.swing.JPanel;

/**
 * A group of patogens; the panel is the (empty) body of the group's tab.
 */
public class DBPatogenGroup extends JPanel {
	/** Id of the group, -1 for the tab of all patogens */
	public long idGroup;
	/** Name shown on the tab and in the combo */
	public String groupName;

	/**
	 * @param description description of the group (not shown)
	 */
	public DBPatogenGroup(long idGroup, String groupName, String description) {
		this.idGroup = idGroup;
		this.groupName = groupName;
	}

	@Override
	public String toString() {
		return this.groupName;
	}
}
