package nordemex.clipboard;

import java.util.Date;
import java.util.List;

import nordemex.db.proc.DBFrequencyRecord;

/**
 * A batch in the buffer: a named list of frequencies.
 */
public class BatchBufferData {
    private final String name;
    private final List<DBFrequencyRecord> frequencies;

    /**
     * @param origin where the batch comes from ("ORIGIN_P" = the patogen list); not kept
     * @param code short name; not kept
     * @param name name
     * @param date date of the batch, may be null; not kept
     */
    public BatchBufferData(String origin, String code, String name, Date date,
            List<DBFrequencyRecord> frequencies) {
        this.name = name;
        this.frequencies = frequencies;
    }

    /** @return the name */
    public String getName() {
        return this.name;
    }

    /** @return the frequencies */
    public List<DBFrequencyRecord> getFrequencies() {
        return this.frequencies;
    }
}
