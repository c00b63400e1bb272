package nordemex.db.proc;

/**
 * One patogen: its names, description and group.
 */
public class DBPatogenRecord {
	/** Id of the patogen, -1 while it is not stored */
	public long IDPatogen;
	/** Id of its group */
	public long idGroup;
	/** Name the device shows (at most 16 characters) */
	public String shortName;
	/** Full name, unique in the database */
	public String longName;
	/** Free description */
	public String description;
	/** Filled when the record is loaded from the database */
	BatchData batchRecord;

	/**
	 * Creates a record.
	 */
	public DBPatogenRecord(long IDPatogen, long idGroup, String shortName, String longName,
			String description) {
		this.IDPatogen = IDPatogen;
		this.idGroup = idGroup;
		this.shortName = shortName;
		this.longName = longName;
		this.description = description;
	}

	/**
	 * @return the patogen as a batch (its date is that of the newest patient batch using it, or
	 * null), or null for a record not loaded from the database
	 */
	public BatchData getBatchRecord() {
		return this.batchRecord;
	}
}
