package nordemex;

/**
 * Result of {@link FrequencyFormCheck#checkConstant}: a flag per field (true when the field is
 * valid or was not checked) and the values read.
 */
public class FrequencyCheckResults {
    /** Whether the cure name is valid */
    public boolean cureNameOK = true;
    /** Why the cure name is not valid */
    public String cureNameCheckMessage;
    /** Whether the frequency is valid */
    public boolean frequencyOK = true;
    /** The frequency in Hz */
    public long frequency;
    /** Whether the hours are valid */
    public boolean hoursOK = true;
    /** Whether the minutes are valid */
    public boolean minutesOK = true;
    /** Whether the seconds are valid */
    public boolean secondsOK = true;
    /** Hours, minutes and seconds read */
    public long hours, minutes, seconds;
}
