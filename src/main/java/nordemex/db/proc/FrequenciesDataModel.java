package nordemex.db.proc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordemex.languages.Languages;

/**
 * Table of the frequencies of one patogen: frequency (or sweep bounds), shift speed and length.
 * Rows matching the frequency filter are marked.
 */
public class FrequenciesDataModel extends AbstractTableModel {
	private static final String[] COLUMNS = {"colFrequency", "colShiftSpeed", "colLength"};
	private final List<DBFrequencyRecord> frequencies;
	private float freq = -1;
	private float delta;
	private boolean findInFloat;

	/**
	 * @param frequencies the rows; null gives an empty table
	 */
	public FrequenciesDataModel(List<DBFrequencyRecord> frequencies) {
		this.frequencies = frequencies == null ? new ArrayList<>() : frequencies;
	}

	@Override
	public int getRowCount() {
		return this.frequencies.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return Languages.getTranslation(COLUMNS[column]);
	}

	@Override
	public Object getValueAt(int row, int column) {
		DBFrequencyRecord f = this.frequencies.get(row);
		switch (column) {
		case 0:
			return f.constFreq ? hz(f.freqTo, f.hzKhz) : hz(f.freqFrom, f.hzKhz) + " - "
					+ hz(f.freqTo, f.hzKhz);
		case 1:
			return f.constFreq ? "" : f.shiftSpeed + " Hz/s";
		default:
			return String.format("%d:%02d:%02d", f.lenHours, f.lenMinutes, f.lenSeconds);
		}
	}

	/** Formats a frequency in Hz in the record's unit. */
	private static String hz(long value, boolean inHz) {
		return inHz ? value + " Hz" : new DecimalFormat("0.###").format(value / 1000.0) + " kHz";
	}

	/**
	 * @return the record at the row
	 */
	public DBFrequencyRecord getRecordAtRow(int row) {
		return this.frequencies.get(row);
	}

	/**
	 * @return the rows
	 */
	public List<DBFrequencyRecord> getFrequencies() {
		return this.frequencies;
	}

	/**
	 * Sets the frequency filter whose matching rows are marked.
	 * @param freq frequency in Hz, -1 for none
	 * @param delta percent below and above freq
	 * @param findInFloat whether a sweep matches anywhere between its bounds
	 */
	public void setFreqAndDelta(float freq, float delta, boolean findInFloat) {
		this.freq = freq;
		this.delta = delta;
		this.findInFloat = findInFloat;
	}

	/**
	 * @return whether the row matches the frequency filter
	 */
	public boolean isMarked(int row) {
		return this.frequencies.get(row).matches(this.freq, this.delta, this.findInFloat);
	}

	/**
	 * @return the row as one line, null for -1
	 */
	public String getTooltipText(int row) {
		return row < 0 ? null : getValueAt(row, 0) + "  " + getValueAt(row, 1) + "  " + getValueAt(row, 2);
	}
}
