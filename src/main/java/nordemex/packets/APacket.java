package nordemex.packets;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base of all packets. A command is a 27-byte frame: byte 0 the type, bytes 1-2 the record
 * address (high byte first) where there is one, bytes 3-26 the payload. A reply from the device
 * is the same frame plus the error code in bytes 27-28 (high byte first, 0 = OK).
 */
public abstract class APacket {

    /** Length of a command frame. */
    public static final int COMMAND_LENGTH = 27;
    /** Length of a reply from the device. */
    public static final int REPLY_LENGTH = 29;
    /** Error code of the ERROR_CONTENT replies: unexpected error. */
    public static final int UNEXPECTED_ERROR = 258;
    /** Length of a text field (cure name, display line). */
    protected static final int TEXT_LENGTH = 16;

    /** The packet bytes; the array given to the constructor, not a copy. */
    protected byte[] content;

    /**
     * @param content packet bytes, kept as given
     */
    public APacket(byte[] content) {
        this.content = content;
    }

    /**
     * Creates an empty command frame of the given type.
     *
     * @param type packet type written to byte 0
     */
    protected APacket(EPacketTypes type) {
        this(new byte[COMMAND_LENGTH]);
        storePacketType(type);
    }

    /** @return the packet bytes */
    public byte[] getContent() {
        return content;
    }

    /** @return the error code of a reply (bytes 27-28), or 0 for a shorter packet */
    public int getErrorCode() {
        return content.length >= REPLY_LENGTH ? (int) getInt(27, 2) : 0;
    }

    /** @return the record address in bytes 1-2, for packets that carry one */
    public int getAddress() {
        return (int) getInt(1, 2);
    }

    /** Reads the fields of a subclass out of the bytes; nothing here. */
    public void decodeContent() {
    }

    /** Writes the type byte of a subclass; nothing here. */
    public void setPacketType() {
    }

    /** Writes an address field of a subclass into the bytes; nothing here. */
    public void codeAddress() {
    }

    /** Writes the type into byte 0. */
    protected void storePacketType(EPacketTypes type) {
        content[0] = type.getTypeByte();
    }

    /** Writes the record address into bytes 1-2. */
    protected void storeAddress(int address) {
        putInt(1, 2, address);
    }

    /**
     * Returns a reply of the given type that carries the unexpected-error code, for the
     * ERROR_CONTENT constants.
     */
    protected static byte[] errorContent(EPacketTypes type) {
        byte[] reply = new byte[REPLY_LENGTH];
        reply[0] = type.getTypeByte();
        reply[27] = (byte) (UNEXPECTED_ERROR >> 8);
        reply[28] = (byte) UNEXPECTED_ERROR;
        return reply;
    }

    /**
     * Compares bytes from..26 of this packet with those of another.
     *
     * @return true when they are equal
     */
    protected boolean sameBytes(APacket other, int from) {
        return Arrays.equals(getContent(), from, COMMAND_LENGTH, other.getContent(), from, COMMAND_LENGTH);
    }

    /** Writes value into bytes from..from+count-1, high byte first. */
    protected void putInt(int from, int count, long value) {
        for (int i = 0; i < count; i++) {
            content[from + i] = (byte) (value >> (8 * (count - 1 - i)));
        }
    }

    /** Reads bytes from..from+count-1 as an unsigned number, high byte first. */
    protected long getInt(int from, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (content[from + i] & 0xFF);
        }
        return value;
    }

    /**
     * Codes a text as 16 ASCII bytes: longer text is cut, shorter text is padded with spaces.
     */
    protected byte[] codeString(String text) {
        byte[] coded = new byte[TEXT_LENGTH];
        Arrays.fill(coded, (byte) ' ');
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, coded, 0, Math.min(ascii.length, TEXT_LENGTH));
        return coded;
    }

    /** Copies coded text into dst starting at index from. */
    protected void writeString(byte[] dst, byte[] coded, int from) {
        System.arraycopy(coded, 0, dst, from, coded.length);
    }

    /** @return bytes from..to (inclusive) of src as ASCII text without the padding */
    protected String getString(byte[] src, int from, int to) {
        return new String(src, from, to - from + 1, StandardCharsets.US_ASCII).trim();
    }

    /** @return true when src[index] equals value */
    protected boolean getBoolean(byte[] src, int index, int value) {
        return src[index] == value;
    }

    /** @return value as 2 bytes, [0] low and [1] high */
    protected byte[] codeInt2(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    /** @return value as 3 bytes, [0] low, [1] middle and [2] high */
    protected byte[] codeInt3(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16) };
    }

    /** @return the unsigned number in src[high] and src[low] */
    protected long getInt2(byte[] src, int low, int high) {
        return ((src[high] & 0xFF) << 8) | (src[low] & 0xFF);
    }

    /** @return the unsigned number in src[high], src[middle] and src[low] */
    protected long getInt3(byte[] src, int low, int middle, int high) {
        return ((src[high] & 0xFF) << 16) | ((src[middle] & 0xFF) << 8) | (src[low] & 0xFF);
    }
}
