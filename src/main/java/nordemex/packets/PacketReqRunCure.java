package nordemex.packets;

/**
 * Reply to run cure (0x43): the echo of the command; error code 0 = the cure runs, 6 = refused.
 */
public class PacketReqRunCure extends APacket {

    /**
     * @param content the reply bytes
     */
    public PacketReqRunCure(byte[] content) {
        super(content);
    }
}
