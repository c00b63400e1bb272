package nordemex.db.proc;

import java.util.List;

/**
 * Holds the groups loaded for the tabs and the group combo.
 */
public class PatogensGroupsModel {
	private final List<DBPatogenGroup> data;

	/**
	 * @param data the groups
	 */
	public PatogensGroupsModel(List<DBPatogenGroup> data) {
		this.data = data;
	}

	/**
	 * @return the groups
	 */
	public List<DBPatogenGroup> getData() {
		return this.data;
	}
}
