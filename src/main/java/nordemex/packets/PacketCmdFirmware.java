package nordemex.packets;

/**
 * Firmware version request (0x98); the device replies 0x9B.
 */
public class PacketCmdFirmware extends APacket {

    /** Creates the command frame (no payload). */
    public PacketCmdFirmware() {
        super(EPacketTypes.PACKET_98);
    }
}
