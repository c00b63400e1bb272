package nordemex.packets;

/**
 * Classifies packets by their type byte.
 */
public class RifePackets {

    private RifePackets() {
    }

    /**
     * Returns the type of a packet from byte 0. Never throws.
     *
     * @param content packet bytes, possibly empty
     * @return the type, or PACKET_UNKNOWN for empty content or an unlisted type byte
     */
    public static EPacketTypes getPacketType(byte[] content) {
        if (content != null && content.length > 0) {
            for (EPacketTypes type : EPacketTypes.values()) {
                if (type != EPacketTypes.PACKET_UNKNOWN && type.getTypeByte() == content[0]) {
                    return type;
                }
            }
        }
        return EPacketTypes.PACKET_UNKNOWN;
    }
}
