package nordemex;

import nordemex.packets.RifePackets;

/**
 * Classifies queued commands.
 */
public class RifeCommands {

    private RifeCommands() {
    }

    /**
     * Returns the command a frame holds, judged by its type byte.
     *
     * @param content a 27-byte command frame
     * @return the command, or COMMAND_UNKNOWN for any other type or empty content
     */
    public static ECommandTypes getCommandType(byte[] content) {
        switch (RifePackets.getPacketType(content)) {
            case PACKET_08:
                return ECommandTypes.COMMAND_P1;
            case PACKET_10:
                return ECommandTypes.COMMAND_P2;
            case PACKET_20:
                return ECommandTypes.COMMAND_P3;
            case PACKET_40:
                return ECommandTypes.COMMAND_P4;
            case PACKET_80:
                return ECommandTypes.COMMAND_P5;
            case PACKET_38:
                return ECommandTypes.COMMAND_P6;
            case PACKET_98:
                return ECommandTypes.COMMAND_P7;
            case PACKET_04:
                return ECommandTypes.COMMAND_P8;
            case PACKET_48:
                return ECommandTypes.COMMAND_P9;
            case PACKET_50:
                return ECommandTypes.COMMAND_P10;
            case PACKET_28:
                return ECommandTypes.COMMAND_P11;
            default:
                return ECommandTypes.COMMAND_UNKNOWN;
        }
    }
}
