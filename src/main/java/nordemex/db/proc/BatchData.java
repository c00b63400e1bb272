package nordemex.db.proc;

import java.util.Date;

/**
 * A patient's batch of patogens, as far as the patogen list reads it.
 */
public class BatchData {
	/** Date of the batch, may be null */
	public Date batchDate;

	/**
	 * @param batchDate date of the batch, may be null
	 */
	public BatchData(Date batchDate) {
		this.batchDate = batchDate;
	}
}
