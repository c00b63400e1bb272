/*
 * Presents a list of patients to a Swing table as one column of names, each row read straight from
 * the given list by index.
 */
package nordemex.db.proc;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordemex.languages.Languages;

/**
 * Table of patients: one column with the name.
 */
public class PatientsDataModel extends AbstractTableModel {
	private final List<PatientData> patients;

	/**
	 * @param patients the rows
	 */
	public PatientsDataModel(List<PatientData> patients) {
		// The list is not copied; a null list fails at the first row count.
		this.patients = patients;
	}

	@Override
	public int getRowCount() {
		return this.patients.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		return Languages.getTranslation("colPatient");
	}

	@Override
	public Object getValueAt(int row, int column) {
		return this.patients.get(row).name;
	}
}
