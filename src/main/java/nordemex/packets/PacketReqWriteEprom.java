package nordemex.packets;

/**
 * Reply to an EPROM write (0x53): the echo of the written frame, block address in bytes 1-2.
 */
public class PacketReqWriteEprom extends APacket {

    /** A PACKET_53 reply with the unexpected-error code 258, for a failed transfer. */
    public static final byte[] ERROR_CONTENT = errorContent(EPacketTypes.PACKET_53);

    /**
     * @param content the reply bytes
     */
    public PacketReqWriteEprom(byte[] content) {
        super(content);
    }
}
