package nordemex.packets;

/**
 * Actual frequency request (0x38); the device replies 0x3B.
 */
public class PacketCmdFrequency extends APacket {

    /** Creates the command frame (no payload). */
    public PacketCmdFrequency() {
        super(EPacketTypes.PACKET_38);
    }
}
