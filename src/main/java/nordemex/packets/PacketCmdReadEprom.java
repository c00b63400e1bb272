package nordemex.packets;

/**
 * EPROM read (0x48) of one 24-byte block; the device replies 0x4B.
 */
public class PacketCmdReadEprom extends APacket {

    /**
     * @param address block address (0..15)
     */
    public PacketCmdReadEprom(int address) {
        super(EPacketTypes.PACKET_48);
        storeAddress(address);
    }
}
