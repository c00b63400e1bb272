package nordemex.packets;

/**
 * Ask haloo (0x04), the PC's first packet after the synchronization; the device replies 0x05.
 */
public class PacketAskHalooFromPC extends APacket {

    /** Creates the command frame (no payload). */
    public PacketAskHalooFromPC() {
        super(EPacketTypes.PACKET_04);
    }
}
