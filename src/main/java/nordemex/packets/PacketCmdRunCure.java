package nordemex.packets;

import nordemex.db.proc.DBFrequencyRecord;

/**
 * Run cure (0x40): bytes 1-2 cure length in seconds, 3-18 name, 19-21 lower bound in Hz, 22-24
 * upper bound in Hz (both high byte first), 25 frequency regime (0 = Hz, 1 = kHz, only the unit
 * shown), 26 shift speed in Hz/s (0 = constant frequency). The device replies with an echo (0x43).
 * The setters change the fields only; {@link #getContent()} writes the fields into the frame.
 */
public class PacketCmdRunCure extends APacket {

    private static final int LENGTH = 1;
    private static final int NAME = 3;
    private static final int LOWER = 19;
    private static final int UPPER = 22;
    private static final int REGIME = 25;
    private static final int SPEED = 26;

    private String cureName;
    private Long lowerBound;
    private Long upperBound;
    private boolean constantFrequency;
    private Long constantFrequencyValue;
    private byte frequencyRegime;
    private Long shiftSpeed;
    private Long cureLengthHours;
    private Long cureLengthMinutes;
    private Long cureLengthSeconds;

    /**
     * Creates a cure from its values. A shift speed of 0 makes a constant frequency, whose value
     * is the upper bound.
     *
     * @param cureName          name, cut to 16 characters
     * @param lowerBound        lowest frequency in Hz
     * @param upperBound        highest frequency in Hz
     * @param frequencyRegime   0 = Hz, 1 = kHz
     * @param shiftSpeed        shift speed in Hz/s (0..255)
     * @param cureLengthHours   hours of the cure length
     * @param cureLengthMinutes minutes of the cure length
     * @param cureLengthSeconds seconds of the cure length
     */
    public PacketCmdRunCure(String cureName, long lowerBound, long upperBound, byte frequencyRegime,
            int shiftSpeed, int cureLengthHours, int cureLengthMinutes, int cureLengthSeconds) {
        super(EPacketTypes.PACKET_40);
        this.cureName = cureName;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.frequencyRegime = frequencyRegime;
        this.shiftSpeed = (long) shiftSpeed;
        this.cureLengthHours = (long) cureLengthHours;
        this.cureLengthMinutes = (long) cureLengthMinutes;
        this.cureLengthSeconds = (long) cureLengthSeconds;
        constantFrequency = shiftSpeed == 0;
        constantFrequencyValue = upperBound;
    }

    /**
     * Creates a cure from a frequency of the database, without a name.
     *
     * @param frequency the database record (hzKhz true = regime 0)
     */
    public PacketCmdRunCure(DBFrequencyRecord frequency) {
        this("", frequency.freqFrom, frequency.freqTo, (byte) (frequency.hzKhz ? 0 : 1), (int) frequency.shiftSpeed,
                (int) frequency.lenHours, (int) frequency.lenMinutes, (int) frequency.lenSeconds);
    }

    /**
     * Reads a cure out of a run-cure frame.
     *
     * @param content the frame, kept as given
     */
    public PacketCmdRunCure(byte[] content) {
        super(content);
        decodeContent();
    }

    @Override
    public void decodeContent() {
        long seconds = getInt(LENGTH, 2);
        cureLengthHours = seconds / 3600;
        cureLengthMinutes = seconds / 60 % 60;
        cureLengthSeconds = seconds % 60;
        cureName = getString(content, NAME, NAME + TEXT_LENGTH - 1);
        lowerBound = getInt(LOWER, 3);
        upperBound = getInt(UPPER, 3);
        frequencyRegime = content[REGIME];
        shiftSpeed = getInt(SPEED, 1);
        constantFrequency = shiftSpeed == 0;
        constantFrequencyValue = upperBound;
    }

    /** Writes the fields into the frame and returns it. */
    @Override
    public byte[] getContent() {
        putInt(LENGTH, 2, (cureLengthHours * 60 + cureLengthMinutes) * 60 + cureLengthSeconds);
        writeString(content, codeString(cureName), NAME);
        putInt(LOWER, 3, frequencyFrom());
        putInt(UPPER, 3, frequencyTo());
        content[REGIME] = frequencyRegime;
        content[SPEED] = (byte) speed();
        return content;
    }

    /** @return the lower bound sent to the device: the constant value for a constant frequency */
    long frequencyFrom() {
        return constantFrequency ? constantFrequencyValue : lowerBound;
    }

    /** @return the upper bound sent to the device: the constant value for a constant frequency */
    long frequencyTo() {
        return constantFrequency ? constantFrequencyValue : upperBound;
    }

    /** @return the shift speed sent to the device: 0 for a constant frequency */
    long speed() {
        return constantFrequency ? 0 : shiftSpeed;
    }

    /**
     * Compares this command with the device's echo.
     *
     * @param reply the 0x43 reply
     * @param from  first byte compared (up to byte 26)
     * @return true when the bytes are equal
     */
    public boolean contentsEqual(PacketReqRunCure reply, int from) {
        return sameBytes(reply, from);
    }

    /** @return the cure name */
    public String getCureName() {
        return cureName;
    }

    /** @param cureName the cure name, cut to 16 characters when sent */
    public void setCureName(String cureName) {
        this.cureName = cureName;
    }

    /** @return true for a constant frequency */
    public Boolean isConstantFrequency() {
        return constantFrequency;
    }

    /** @param constantFrequency true for a constant frequency */
    public void setConstantFrequency(boolean constantFrequency) {
        this.constantFrequency = constantFrequency;
    }

    /** @return the constant frequency in Hz */
    public Long getConstantFrequencyValue() {
        return constantFrequencyValue;
    }

    /** @param constantFrequencyValue the constant frequency in Hz */
    public void setConstantFrequencyValue(Long constantFrequencyValue) {
        this.constantFrequencyValue = constantFrequencyValue;
    }

    /** @return the lowest frequency in Hz */
    public Long getLowerBound() {
        return lowerBound;
    }

    /** @param lowerBound the lowest frequency in Hz */
    public void setLowerBound(Long lowerBound) {
        this.lowerBound = lowerBound;
    }

    /** @return the highest frequency in Hz */
    public Long getUpperBound() {
        return upperBound;
    }

    /** @param upperBound the highest frequency in Hz */
    public void setUpperBound(Long upperBound) {
        this.upperBound = upperBound;
    }

    /** @return the shift speed in Hz/s */
    public Long getShiftSpeed() {
        return shiftSpeed;
    }

    /** @param shiftSpeed the shift speed in Hz/s */
    public void setShiftSpeed(Long shiftSpeed) {
        this.shiftSpeed = shiftSpeed;
    }

    /** @return the frequency regime: 0 = Hz, 1 = kHz */
    public Byte getFrequencyRegime() {
        return frequencyRegime;
    }

    /** @param frequencyRegime 0 = Hz, 1 = kHz */
    public void setFrequencyRegime(byte frequencyRegime) {
        this.frequencyRegime = frequencyRegime;
    }

    /** @return hours of the cure length */
    public Long getCureLengthHours() {
        return cureLengthHours;
    }

    /** @param cureLengthHours hours of the cure length */
    public void setCureLengthHours(Long cureLengthHours) {
        this.cureLengthHours = cureLengthHours;
    }

    /** @return minutes of the cure length */
    public Long getCureLengthMinutes() {
        return cureLengthMinutes;
    }

    /** @param cureLengthMinutes minutes of the cure length */
    public void setCureLengthMinutes(Long cureLengthMinutes) {
        this.cureLengthMinutes = cureLengthMinutes;
    }

    /** @return seconds of the cure length */
    public Long getCureLengthSeconds() {
        return cureLengthSeconds;
    }

    /** @param cureLengthSeconds seconds of the cure length */
    public void setCureLengthSeconds(Long cureLengthSeconds) {
        this.cureLengthSeconds = cureLengthSeconds;
    }
}
