package nordemex.packets;

/**
 * Print to the display (0x20): line in byte 1, text in bytes 3-18. The device replies with an
 * echo (0x23).
 */
public class PacketCmdPrint extends APacketText {

    /**
     * @param text text, cut to 16 characters
     * @param line display line, 0 or 1
     */
    public PacketCmdPrint(String text, int line) {
        super(text);
        storePacketType(EPacketTypes.PACKET_20);
        content[1] = (byte) line;
    }

    /**
     * @param content a print frame, kept as given
     */
    public PacketCmdPrint(byte[] content) {
        super(content);
    }

    /** @return true when bytes 1-26 of the echo equal those of this command */
    public boolean contentsEqual(PacketReqPrint reply) {
        return sameBytes(reply, 1);
    }
}
