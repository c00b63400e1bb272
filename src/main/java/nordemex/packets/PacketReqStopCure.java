package nordemex.packets;

/**
 * Reply to stop cure (0x83).
 */
public class PacketReqStopCure extends APacket {

    /**
     * @param content the reply bytes
     */
    public PacketReqStopCure(byte[] content) {
        super(content);
    }
}
