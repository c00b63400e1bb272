package nordemex.packets;

/**
 * Reply to a memory read (0x0B) from a Ravo Rife device with old firmware: a FRAM record in the
 * layout of {@link APacketCureRecordSpecBytes}, address in bytes 1-2.
 */
public class PacketReqReadFRAM extends APacketCureRecordSpecBytes {

    /** A 0x0B reply with the unexpected-error code 258, for a failed transfer. */
    public static final byte[] ERROR_CONTENT = errorContent(EPacketTypes.PACKET_0B);

    /**
     * @param content the reply bytes
     */
    public PacketReqReadFRAM(byte[] content) {
        super(content);
    }
}
