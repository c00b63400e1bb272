package nordemex.packets;

/**
 * Reply to print (0x23): the echo of the command.
 */
public class PacketReqPrint extends APacket {

    /**
     * @param content the reply bytes
     */
    public PacketReqPrint(byte[] content) {
        super(content);
    }
}
