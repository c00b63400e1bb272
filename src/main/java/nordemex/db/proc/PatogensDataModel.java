package nordemex.db.proc;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordemex.languages.Languages;

/**
 * Table of patogens: short name and long name. Row = index in the list.
 */
public class PatogensDataModel extends AbstractTableModel {
	private final List<DBPatogenRecord> patogens;

	/**
	 * @param patogens the rows
	 */
	public PatogensDataModel(List<DBPatogenRecord> patogens) {
		this.patogens = patogens;
	}

	@Override
	public int getRowCount() {
		return this.patogens.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return Languages.getTranslation(column == 0 ? "lblShortName" : "lblLongName");
	}

	@Override
	public Object getValueAt(int row, int column) {
		DBPatogenRecord r = this.patogens.get(row);
		return column == 0 ? r.shortName : r.longName;
	}

	/**
	 * @return the row of the patogen with this id, -1 when absent
	 */
	public int getRowByID(long id) {
		for (int i = 0; i < this.patogens.size(); i++) {
			if (this.patogens.get(i).IDPatogen == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the id of the patogen at the row
	 */
	public long getIdAtRow(int row) {
		return this.patogens.get(row).IDPatogen;
	}

	/**
	 * @return the patogen at the row, null for -1
	 */
	public DBPatogenRecord getPatogenRecord(int row) {
		return row < 0 ? null : this.patogens.get(row);
	}

	/**
	 * @return the rows
	 */
	public List<DBPatogenRecord> getPatogens() {
		return this.patogens;
	}

	/**
	 * @return long name and description of the row, null for -1
	 */
	public String getTooltipText(int row) {
		DBPatogenRecord r = getPatogenRecord(row);
		return r == null ? null : r.longName + " " + PrimitiveTypes.nTS(r.description);
	}
}
