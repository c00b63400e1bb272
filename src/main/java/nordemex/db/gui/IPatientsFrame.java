package nordemex.db.gui;

import java.util.List;

import nordemex.clipboard.BatchBufferData;

/**
 * A window that takes batches from the batch buffer.
 */
public interface IPatientsFrame {

	/**
	 * Inserts the batches chosen in the buffer window.
	 */
	void addBatchesFromBuffer(List<BatchBufferData> batchesToInsert);

	/**
	 * Shows an information text.
	 */
	void setInfoText(String infoText);
}
