package nordemex.packets;

/**
 * Memory write (0x10) of a zapper-memory record (zapper, or Ravo Rife with new firmware), address
 * in bytes 1-2. Byte 3 is the status: 0xFF empty, 1 header, 0 frequency. A header holds a name
 * in bytes 4-19. A frequency record holds the lower bound in Hz in bytes 4-6, the upper bound in
 * 7-9 (both high byte first), the regime in 10, the shift speed in Hz/s in 11 (0 = constant),
 * minutes in 12 and seconds in 13. The device replies 0x13.
 */
public class PacketCmdWriteZapperMemory extends APacket {

    static final int STATUS = 3;
    static final int NAME = 4;
    static final int LOWER = 4;
    static final int UPPER = 7;
    static final int REGIME = 10;
    static final int SPEED = 11;
    static final int MINUTES = 12;
    static final int SECONDS = 13;
    /** Status of an empty record. */
    public static final byte STATUS_EMPTY = (byte) 0xFF;
    /** Status of a header record. */
    public static final byte STATUS_HEADER = 1;
    /** Status of a frequency record. */
    public static final byte STATUS_FREQUENCY = 0;

    /**
     * @param content a write frame, kept as given
     */
    public PacketCmdWriteZapperMemory(byte[] content) {
        super(content);
    }

    /**
     * Creates an empty record.
     *
     * @param address record address (0..127)
     */
    public PacketCmdWriteZapperMemory(int address) {
        this(address, STATUS_EMPTY);
    }

    /**
     * Creates a header record.
     *
     * @param address record address (0..127)
     * @param name    the name, cut to 16 characters
     */
    public PacketCmdWriteZapperMemory(int address, String name) {
        this(address, STATUS_HEADER);
        writeString(content, codeString(name), NAME);
    }

    /**
     * Creates a frequency record; the length is stored as minutes (hours * 60 + minutes) and
     * seconds.
     *
     * @param address   record address (0..127)
     * @param frequency the frequency
     */
    public PacketCmdWriteZapperMemory(int address, PacketCmdRunCure frequency) {
        this(address, STATUS_FREQUENCY);
        putInt(LOWER, 3, frequency.frequencyFrom());
        putInt(UPPER, 3, frequency.frequencyTo());
        content[REGIME] = frequency.getFrequencyRegime();
        content[SPEED] = (byte) frequency.speed();
        content[MINUTES] = (byte) (frequency.getCureLengthHours() * 60 + frequency.getCureLengthMinutes());
        content[SECONDS] = frequency.getCureLengthSeconds().byteValue();
    }

    private PacketCmdWriteZapperMemory(int address, byte status) {
        super(EPacketTypes.PACKET_10);
        storeAddress(address);
        content[STATUS] = status;
    }
}
