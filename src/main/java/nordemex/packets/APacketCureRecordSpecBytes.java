package nordemex.packets;

import java.util.Objects;

import nordemex.RavoRifeUtils;

/**
 * The class represents packets for Specific bytes record into FRAM. That
 * includes records for the Settings Screen, Cure and the Mirror procedure.
 */
public abstract class APacketCureRecordSpecBytes extends APacket {

    /** Beginning of Cure name */
    protected final int BYTE_NAME_FROM = 3;
    /** Ending of Cure name */
    protected final int BYTE_NAME_TO = 18;
    /** Higher byte of "From" when dynamic frequency */
    protected final int BYTE_HIGHER_OF_BOTTOM = 19;
    /** Middle byte of Constant frequency */
    protected final int BYTE_MIDDLE_OF_CONST = 19;
    /** Lower byte of "From" when dynamic frequency */
    protected final int BYTE_LOWER_OF_BOTTOM = 20;
    /** Lower byte of Constant frequency */
    protected final int BYTE_LOWER_OF_CONST = 20;
    /** Higher byte of "To" when dynamic frequency */
    protected final int BYTE_HIGHER_OF_TOP = 21;
    /** Lower byte of "To" when dynamic frequency */
    protected final int BYTE_LOWER_OF_TOP = 22;
    /** Higher byte of Constant frequency */
    protected final int BYTE_HIGHER_OF_CONST = 22;
    /** Frequency regime: 0=Hz (true), 1= kHz (false) */
    protected final int BYTE_FREQ_REGIME = 23;
    /** Shift speed per minute */
    protected final int BYTE_SHIFT_SPEED = 24;
    /** Cure length H.Mark */
    protected final int BYTE_CURE_LEN_HOURS = 25;
    /** Cure length M.Mark */
    protected final int BYTE_CURE_LEN_MINUTES = 26;
    /** Higher byte of a last run cure */
    protected final int BYTE_HIGHER_OF_LAST_RUN = 3;
    /** Lower byte of a last run cure */
    protected final int BYTE_LOWER_OF_LAST_RUN = 4;
    /** Flags byte */
    protected final int BYTE_FLAG_BYTE = 5;
    /** Language selection */
    protected final int BYTE_LANG_SEL = 6;
    /** Is it a cure record */
    protected Boolean cureSpecBytes;
    /** Cure name */
    protected String cureName;
    /** Beginning frequency */
    protected Long lowerBound;
    /** End frequency. Higher frequency. */
    protected Long upperBound;
    /** True if the frequency is constant */
    protected Boolean isConstant;
    /** When constant frequency something then the value */
    protected Long constantFrequencyValue;
    /** Frequency regime */
    protected Byte frequencyRegime;
    /** Shift speed per minute */
    protected Long shiftSpeed;
    /** Time of cure length in Hours */
    protected Long cureLengthHours;
    /** Cure length minute mark */
    protected Long cureLengthMinutes;
    /** Last run cure */
    protected Long lastRunCure;
    /** Flag byte */
    protected Byte flagByte;
    /** Language selection */
    protected Byte languageSelection;
    /** Whether it is valid packet or contains some error */
    protected boolean validPacket;
    /** Check message. If "FRAM_OK" then it is valid packet. */
    protected String checkMessage;
    /** Where are free content for a user space - from */
    private final int CHECK_FREE_CONTENT_FROM = BYTE_HIGHER_OF_BOTTOM;
    /** Where are free content for a user space - to */
    private final int CHECK_FREE_CONTENT_TO = BYTE_CURE_LEN_MINUTES;
    /** Free content for a user space */
    private final byte[] freeSpaceContent = new byte[] { 1, (byte) 244, 1, (byte) 244, 1, 1, 0, 1 };

    /**
     * Constructor from received content
     * 
     * @param content
     *            Packet content
     */
    public APacketCureRecordSpecBytes(byte[] content) {
	// The base constructor has to store content before decodeContent reads the fields out of it.
	super(content);
	decodeContent();
    }

    /**
     * Constructor for Constant Cure frequency
     * 
     * @param cureName
     *            Name of the procedure.
     * @param frequencyValue
     *            Desired value of frequency in Hz.
     * @param frequencyRegime
     *            Desired frequency regime. 0 = Hz, otherwise kHz
     * @param cureLengthHours
     *            So many hours the procedure must be running
     * @param cureLengthMinutes
     *            So many minutes the procedure must be running
     */
    public APacketCureRecordSpecBytes(String cureName, int frequencyValue, byte frequencyRegime, int cureLengthHours,
	    int cureLengthMinutes) {
	// A 27-byte buffer, so the highest index used (26, cure length minutes) fits; any byte not
	// written below stays zero.
	super(new byte[COMMAND_LENGTH]);
	cureSpecBytes = true;

	// Cure name
	writeString(content, codeString(cureName), BYTE_NAME_FROM);
	// Is constant value
	content[BYTE_SHIFT_SPEED] = 0;
	// Constant value
	byte[] arrCBounds = codeInt3(frequencyValue);
	// Constant and dynamic records share bytes 19 to 22, so a record holds either one constant
	// frequency or two bounds. A constant record keeps the shift-speed byte at zero, and
	// checkPacket rejects a constant record whose shift speed is not zero.
	content[BYTE_LOWER_OF_CONST] = arrCBounds[0];
	content[BYTE_MIDDLE_OF_CONST] = arrCBounds[1];
	content[BYTE_HIGHER_OF_CONST] = arrCBounds[2];
	// Frequency regime
	content[BYTE_FREQ_REGIME] = frequencyRegime;

	// Cure length
	content[BYTE_CURE_LEN_HOURS] = (byte) cureLengthHours;
	// Both lengths are cast to one byte, so only the low 8 bits are kept. Values 0 to 255 read
	// back unchanged through getUnsigned; 300 would come back as 44.
	content[BYTE_CURE_LEN_MINUTES] = (byte) cureLengthMinutes;

	// Re-reading the fields from the bytes makes the getters return exactly what is stored,
	// including any truncation.
	decodeContent();
    }

    /**
     * Constructor for dynamic frequency
     * 
     * @param cureName
     *            Name of the procedure
     * @param lowerBound
     *            The Lowest frequency in kHz of the cure procedure
     * @param upperBound
     *            The Highest frequency in kHz of the cure procedure
     * @param shiftSpeed
     *            Shift speed per minute.
     * @param frequencyRegime
     *            Frequency regime 0 = Hz, otherwise kHz
     * @param cureLengthHours
     *            So many hours the procedure must be running
     * @param cureLengthMinutes
     *            So many minutes the procedure must be running
     */
    public APacketCureRecordSpecBytes(String cureName, int lowerBound, int upperBound, int shiftSpeed,
	    byte frequencyRegime, int cureLengthHours, int cureLengthMinutes) {
	super(new byte[COMMAND_LENGTH]);
	cureSpecBytes = true;

	// Cure name
	writeString(content, codeString(cureName), BYTE_NAME_FROM);
	// Bounds
	byte[] arrBounds = codeInt2(lowerBound);
	// Each bound takes two bytes, and decodeContent multiplies it by 1000. A lowerBound of 5
	// therefore comes back from getLowerBound as 5000.
	content[BYTE_LOWER_OF_BOTTOM] = arrBounds[0];
	content[BYTE_HIGHER_OF_BOTTOM] = arrBounds[1];
	arrBounds = codeInt2(upperBound);
	content[BYTE_LOWER_OF_TOP] = arrBounds[0];
	content[BYTE_HIGHER_OF_TOP] = arrBounds[1];
	// Shift speed
	content[BYTE_SHIFT_SPEED] = (byte) shiftSpeed;
	// Frequency regime
	content[BYTE_FREQ_REGIME] = frequencyRegime;

	// Cure length
	content[BYTE_CURE_LEN_HOURS] = (byte) cureLengthHours;
	content[BYTE_CURE_LEN_MINUTES] = (byte) cureLengthMinutes;

	// Decoding again makes the getters reflect the stored bytes, including the multiplication by
	// 1000.
	decodeContent();
    }

    /**
     * Constructor for storing data of the Mirror procedure and Settings screen.
     * 
     * @param lastRunCure
     *            The used number for a last run cure.
     * @param flagByte
     *            Setting screen settings.
     * @param languageSelection
     *            Number of the current language on Settings screen.
     */
    public APacketCureRecordSpecBytes(int lastRunCure, byte flagByte, byte languageSelection) {
	// This constructor does not call decodeContent. It sets the settings fields itself and marks
	// the packet as no cure record, so checkPacket has no cure to test.
	super(new byte[COMMAND_LENGTH]);
	// Last run cure
	byte[] lastRunArray = codeInt2(lastRunCure);
	// The last run bytes 3 and 4 and the flag and language bytes 5 and 6 lie inside the cure name
	// range 3 to 18. A settings record and a cure record cannot share one buffer.
	content[BYTE_LOWER_OF_LAST_RUN] = lastRunArray[0];
	content[BYTE_HIGHER_OF_LAST_RUN] = lastRunArray[1];
	// Flag byte
	content[BYTE_FLAG_BYTE] = flagByte;
	// Language byte
	content[BYTE_LANG_SEL] = languageSelection;
	this.lastRunCure = getInt2(content, BYTE_LOWER_OF_LAST_RUN, BYTE_HIGHER_OF_LAST_RUN);
	this.flagByte = flagByte;
	this.languageSelection = languageSelection;
	cureSpecBytes = false;
    }

    /**
     * @return true if it is cure record.
     */
    public Boolean isCureRecord() {
	return cureSpecBytes;
    }

    /**
     * @return Cure name. Numbers 3-18 of packet.
     */
    public String getCureName() {
	return cureName;
    }

    /**
     * Stores Cure Name
     * 
     * @param cureName
     *            The name of the Cure
     */
    public void setCureName(String cureName) {
	// Blanking bytes 3 to 18 first stops a shorter new name from keeping the tail of the old one.
	clearCureName();
	writeString(content, codeString(cureName), BYTE_NAME_FROM);
	// The field keeps the given string as passed, not the bytes re-read from content.
	this.cureName = cureName;
    }

    /**
     * Whether frequency is constant or not.
     * 
     * @return Whether the Cure is constant frequency one.
     */
    public Boolean isConstantFrequency() {
	return isConstant;
    }

    /**
     * Sets a constant field of cure procedure. It is true when the cure has a
     * constant frequency.
     * 
     * @param isConstant
     */
    public void setConstantFrequency(boolean isConstant) {
	// This setter and the frequency, bound, speed and length setters below change only the field,
	// not content. A later decodeContent restores the values from the bytes.
	this.isConstant = isConstant;
    }

    /**
     * Returns required frequency in the units given by regime.
     * 
     * @return Returns the constantFrequencyValue.
     */
    public Long getConstantFrequencyValue() {
	return constantFrequencyValue;
    }

    /**
     * Stores the value of frequency.
     * 
     * @param constantFrequencyValue
     *            The value of frequency
     */
    public void setConstantFrequencyValue(Long constantFrequencyValue) {
	this.constantFrequencyValue = constantFrequencyValue;
    }

    /**
     * @return the lowerBound. The lowest frequency.
     */
    public Long getLowerBound() {
	return lowerBound;
    }

    /**
     * Stores The value of beginning frequency. The lowest frequency.
     * 
     * @param lowerBound
     *            the lowerBound to set
     */
    public void setLowerBound(Long lowerBound) {
	this.lowerBound = lowerBound;
    }

    /**
     * @return the upperBound. The highest frequency.
     */
    public Long getUpperBound() {
	return upperBound;
    }

    /**
     * @param upperBound
     *            the upperBound to set
     */
    public void setUpperBound(Long upperBound) {
	this.upperBound = upperBound;
    }

    /**
     * @return the shiftSpeed
     */
    public Long getShiftSpeed() {
	return shiftSpeed;
    }

    /**
     * @param shiftSpeed
     *            the shiftSpeed to set
     */
    public void setShiftSpeed(Long shiftSpeed) {
	this.shiftSpeed = shiftSpeed;
    }

    /**
     * @return the cureLengthHours
     */
    public Long getCureLengthHours() {
	return cureLengthHours;
    }

    /**
     * @param cureLengthHours
     *            the cureLengthHours to set
     */
    public void setCureLengthHours(Long cureLengthHours) {
	this.cureLengthHours = cureLengthHours;
    }

    /**
     * @return the cureLengthMinutes
     */
    public Long getCureLengthMinutes() {
	return cureLengthMinutes;
    }

    /**
     * @param cureLengthMinutes
     *            the cureLengthMinutes to set
     */
    public void setCureLengthMinutes(Long cureLengthMinutes) {
	this.cureLengthMinutes = cureLengthMinutes;
    }

    /**
     * @return the frequencyRegime
     */
    public Byte getFrequencyRegime() {
	return frequencyRegime;
    }

    /**
     * @param frequencyRegime
     *            the frequencyRegime to set
     */
    public void setFrequencyRegime(byte frequencyRegime) {
	this.frequencyRegime = frequencyRegime;
    }

    /**
     * @return Frequency regime symbol.
     */
    public String getFrequencyRegimeString() {
	String regime = "Hz";
	// Only 1 means kHz; every other value, not just 0, gives Hz.
	if (frequencyRegime == 1) {
	    regime = "kHz";
	}
	return regime;
    }

    /**
     * @return Frequency regime boolean. Hz if true and kHz if false.
     */
    public boolean getFrequencyRegimeBoolean() {
	boolean regime = true;
	if (frequencyRegime == 1) {
	    regime = false;
	}
	return regime;
    }

    /**
     * Returns the last run cure.
     * 
     * @return the lastRunCure
     */
    public Long getLastRunCure() {
	return lastRunCure;
    }

    /**
     * Returns Flag Byte.
     * 
     * @return the flagByte
     */
    public byte getFlagByte() {
	return flagByte;
    }

    /**
     * Returns the language selection.
     * 
     * @return the languageSelection
     */
    public byte getLanguageSelection() {
	return languageSelection;
    }

    /**
     * Resets content of the packet. Sets to default values.
     */
    private void init() {
	cureSpecBytes = null;
	cureName = null;
	lowerBound = null;
	upperBound = null;
	isConstant = null;
	constantFrequencyValue = null;
	frequencyRegime = null;
	shiftSpeed = null;
	cureLengthHours = null;
	cureLengthMinutes = null;
	lastRunCure = null;
	flagByte = null;
	languageSelection = null;
	validPacket = false;
	checkMessage = "FRAM_OK";
    }

    @Override
    public void decodeContent() {
	cureName = getString(content, BYTE_NAME_FROM, BYTE_NAME_TO);
	// Constant or dynamic is derived from the shift-speed byte, not from a separate flag.
	isConstant = getBoolean(content, BYTE_SHIFT_SPEED, 0);
	// Only one branch runs, so the fields of the other branch keep whatever values they held
	// before.
	if (isConstant) {
	    constantFrequencyValue = getInt3(content, BYTE_LOWER_OF_CONST, BYTE_MIDDLE_OF_CONST, BYTE_HIGHER_OF_CONST);
	} else {
	    // The multiplication is done in long. A stored 61 gives 61000.
	    lowerBound = getInt2(content, BYTE_LOWER_OF_BOTTOM, BYTE_HIGHER_OF_BOTTOM) * 1000L;
	    upperBound = getInt2(content, BYTE_LOWER_OF_TOP, BYTE_HIGHER_OF_TOP) * 1000L;
	}
	// Shift speed is read in both branches, so checkPacket can test it for constant records too.
	shiftSpeed = RavoRifeUtils.getUnsigned(content[BYTE_SHIFT_SPEED]);
	frequencyRegime = content[BYTE_FREQ_REGIME];
	cureLengthHours = RavoRifeUtils.getUnsigned(content[BYTE_CURE_LEN_HOURS]);
	cureLengthMinutes = RavoRifeUtils.getUnsigned(content[BYTE_CURE_LEN_MINUTES]);
	// These bytes are read even in cure records, where they belong to the name.
	lastRunCure = getInt2(content, BYTE_LOWER_OF_LAST_RUN, BYTE_HIGHER_OF_LAST_RUN);
	flagByte = content[BYTE_FLAG_BYTE];
	languageSelection = content[BYTE_LANG_SEL];
	// Set to true after every decode, including for received settings packets.
	cureSpecBytes = true;
    }

    public boolean checkPacket() {
	// The result is reset on each call. When several checks fail, the message of the last failing
	// one remains.
	validPacket = true;
	checkMessage = "FRAM_OK";
	if (isCureRecord()) {
	    if (isConstantFrequency()) {
		// Unless a setter assigned them, the bounds of a constant record are not set by
		// decodeContent and compare as equal.
		if (!Objects.equals(getLowerBound(), getUpperBound())) {
		    // Some error, it should be equal.
		    validPacket = false;
		    checkMessage = "FRAM_FROM_TO_ERROR";
		}
		if (shiftSpeed != 0) {
		    // Some error, it should be zero.
		    validPacket = false;
		    checkMessage = "FRAM_SHIFT_SPEED_ERROR";
		}
	    } else {
		// It is "dynamic" Cure
		if (shiftSpeed <= 0) {
		    // Division by zero.
		    validPacket = false;
		    checkMessage = "FRAM_SHIFT_SPEED_ZERO";
		} else {
		    // The division is done in whole numbers before conversion to double. Bounds 1000 to
		    // 61000 with shift speed 10 give 60000 / 10 / 60 = 100 minutes.
		    double minCureLength = ((upperBound - lowerBound) / shiftSpeed) / 60;
		    // No dynamic cure may be shorter than 25 minutes, however narrow its range.
		    if (minCureLength < 25) {
			minCureLength = 25;
		    }
		    // The total length is in minutes. With a 100 minute minimum, 1 hour 30 minutes (90)
		    // fails.
		    if (((cureLengthHours * 60) + cureLengthMinutes) < minCureLength) {
			// Malformed cure length
			validPacket = false;
			checkMessage = "FRAM_CURE_LENGTH_ERROR";
		    }
		}
	    }
	}
	return validPacket;
    }

    public String getCheckMessage() {
	return checkMessage;
    }

    /**
     * Tests user free space content and return true it is free.
     * 
     * @return Returns true if the packet contains original free space content.
     */
    public boolean isFreeSpace() {
	boolean isFree = true;
	// Compares bytes 19 to 26 with the 8-byte table and stops at the first mismatch.
	for (int i = CHECK_FREE_CONTENT_FROM; i <= CHECK_FREE_CONTENT_TO && isFree; i++) {
	    if (content[i] != freeSpaceContent[i - CHECK_FREE_CONTENT_FROM]) {
		isFree = false;
	    }
	}
	return isFree;
    }

    /**
     * Resets Cure name
     */
    private void clearCureName() {
	// The range is inclusive, 16 bytes, each set to the space character.
	for (int i=BYTE_NAME_FROM;i <= BYTE_NAME_TO; i++) {
	    content[i] = ' ';
	}
    }
}
