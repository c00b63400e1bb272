package nordemex.packets;

/**
 * Answer haloo (0x06), the PC's answer to every 0x05; the device replies 0x07.
 */
public class PacketAnsHalooToRIFE extends APacket {

    /** Creates the command frame (no payload). */
    public PacketAnsHalooToRIFE() {
        super(EPacketTypes.PACKET_06);
    }
}
