package nordemex.packets;

/**
 * EPROM write (0x50) of one block: address in bytes 1-2, data in bytes 3-26. The device replies
 * 0x53.
 */
public class PacketCmdWriteEprom extends APacket {

    /**
     * @param address block address (0..15)
     * @param data24  the 24 data bytes
     */
    public PacketCmdWriteEprom(int address, byte[] data24) {
        super(EPacketTypes.PACKET_50);
        storeAddress(address);
        System.arraycopy(data24, 0, content, 3, 24);
    }
}
