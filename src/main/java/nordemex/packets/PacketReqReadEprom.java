package nordemex.packets;

import java.util.Arrays;

/**
 * Reply to an EPROM read (0x4B): block address in bytes 1-2, data in bytes 3-26.
 */
public class PacketReqReadEprom extends APacket {

    /** A 0x4B reply with the unexpected-error code 258, for a failed transfer. */
    public static final byte[] ERROR_CONTENT = errorContent(EPacketTypes.PACKET_4B);

    /**
     * @param content the reply bytes
     */
    public PacketReqReadEprom(byte[] content) {
        super(content);
    }

    /** @return a copy of the 24 data bytes */
    public byte[] getData() {
        return Arrays.copyOfRange(content, 3, COMMAND_LENGTH);
    }
}
