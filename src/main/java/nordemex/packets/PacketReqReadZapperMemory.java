package nordemex.packets;

import static nordemex.packets.PacketCmdWriteZapperMemory.*;

/**
 * Reply to a memory read (0x0B) from a zapper or a Ravo Rife with new firmware: a zapper-memory
 * record in the layout described at {@link PacketCmdWriteZapperMemory}.
 */
public class PacketReqReadZapperMemory extends APacket {

    /** A 0x0B reply with the unexpected-error code 258, for a failed transfer. */
    public static final byte[] ERROR_CONTENT = errorContent(EPacketTypes.PACKET_0B);

    /**
     * @param content the reply bytes
     */
    public PacketReqReadZapperMemory(byte[] content) {
        super(content);
    }

    /** @return the status byte: -1 (0xFF) empty, 1 header, 0 frequency record */
    public byte getStatusByte() {
        return content[STATUS];
    }

    /** @return true for a header record */
    public boolean isHeaderRecord() {
        return content[STATUS] == STATUS_HEADER;
    }

    /** @return the name of a header record, without padding */
    public String getTranslatedCureName() {
        return getString(content, NAME, NAME + TEXT_LENGTH - 1);
    }

    /** @return the lower bound in Hz */
    public Long getLowerBound() {
        return getInt(LOWER, 3);
    }

    /** @return the upper bound in Hz */
    public Long getUpperBound() {
        return getInt(UPPER, 3);
    }

    /** @return the frequency regime: 0 = Hz, 1 = kHz */
    public byte getFrequencyRegimeByte() {
        return content[REGIME];
    }

    /** @return the shift speed in Hz/s (0 = constant frequency) */
    public Long getShiftSpeed() {
        return getInt(SPEED, 1);
    }

    /** @return minutes of the cure length */
    public Long getCureLengthMinutes() {
        return getInt(MINUTES, 1);
    }

    /** @return seconds of the cure length */
    public Long getCureLengthSeconds() {
        return getInt(SECONDS, 1);
    }
}
