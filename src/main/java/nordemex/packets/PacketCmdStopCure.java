package nordemex.packets;

/**
 * Stop cure (0x80); the device replies 0x83.
 */
public class PacketCmdStopCure extends APacket {

    /** Creates the command frame (no payload). */
    public PacketCmdStopCure() {
        super(EPacketTypes.PACKET_80);
    }
}
