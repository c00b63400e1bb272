package nordemex.clipboard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nordemex.languages.Languages;

/**
 * The batch buffer (clipboard) of the main window: a table of batches with their name and
 * number of frequencies.
 */
public class BatchBufferModel extends AbstractTableModel {
    private final List<BatchBufferData> batches = new ArrayList<>();

    /** Adds a batch and tells the listeners. */
    public void addBatch(BatchBufferData batch) {
        this.batches.add(batch);
        fireTableRowsInserted(this.batches.size() - 1, this.batches.size() - 1);
    }

    /** @return a copy of the batches */
    public List<BatchBufferData> getBatches() {
        return new ArrayList<>(this.batches);
    }

    @Override
    public int getRowCount() {
        return this.batches.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return Languages.getTranslation(column == 0 ? "colName" : "colFrequencyCount");
    }

    @Override
    public Object getValueAt(int row, int column) {
        BatchBufferData b = this.batches.get(row);
        return column == 0 ? b.getName() : b.getFrequencies().size();
    }
}
