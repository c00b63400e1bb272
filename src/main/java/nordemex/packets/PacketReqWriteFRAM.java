package nordemex.packets;

/**
 * Reply to a memory write (0x13): the echo of the written frame, address in bytes 1-2.
 */
public class PacketReqWriteFRAM extends APacket {

    /** A PACKET_13 reply with the unexpected-error code 258, for a failed transfer. */
    public static final byte[] ERROR_CONTENT = errorContent(EPacketTypes.PACKET_13);

    /**
     * @param content the reply bytes
     */
    public PacketReqWriteFRAM(byte[] content) {
        super(content);
    }
}
