package nordemex.packets;

/**
 * Reply to the frequency request (0x3B): the actual frequency in bytes 3-5.
 */
public class PacketReqFrequency extends APacket {

    /**
     * @param content the reply bytes
     */
    public PacketReqFrequency(byte[] content) {
        super(content);
    }

    /** @return the actual frequency in Hz */
    public long getFrequency() {
        return getInt(3, 3);
    }
}
