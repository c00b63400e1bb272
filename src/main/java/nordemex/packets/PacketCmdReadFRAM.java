package nordemex.packets;

/**
 * Memory read (0x08) of one record, for FRAM and zapper memory alike; the device replies 0x0B.
 */
public class PacketCmdReadFRAM extends APacket {

    /**
     * @param address record address (0..127)
     */
    public PacketCmdReadFRAM(int address) {
        super(EPacketTypes.PACKET_08);
        storeAddress(address);
    }
}
