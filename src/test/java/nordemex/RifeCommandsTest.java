/*
 * Checks that RifeCommands.getCommandType classifies raw packet content. Each command packet class
 * must map to its own ECommandTypes value, while the controller's haloo answer and empty content
 * give COMMAND_UNKNOWN.
 */
package nordemex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import nordemex.packets.*;

class RifeCommandsTest {

    @Test
    void eachCommandPacketMapsToItsCommandAndOtherContentIsUnknown() {
        // Insertion order is kept, so the packets are checked from P1 to P11 and then the unknown
        // case.
        Map<APacket, ECommandTypes> commands = new LinkedHashMap<>();
        commands.put(new PacketCmdReadFRAM(1), ECommandTypes.COMMAND_P1);
        commands.put(new PacketCmdWriteZapperMemory(1), ECommandTypes.COMMAND_P2);
        commands.put(new PacketCmdPrint("text", 0), ECommandTypes.COMMAND_P3);
        commands.put(new PacketCmdRunCure("c", 100, 100, (byte) 0, 0, 0, 1, 0), ECommandTypes.COMMAND_P4);
        commands.put(new PacketCmdStopCure(), ECommandTypes.COMMAND_P5);
        commands.put(new PacketCmdFrequency(), ECommandTypes.COMMAND_P6);
        commands.put(new PacketCmdFirmware(), ECommandTypes.COMMAND_P7);
        commands.put(new PacketAskHalooFromPC(), ECommandTypes.COMMAND_P8);
        commands.put(new PacketCmdReadEprom(1), ECommandTypes.COMMAND_P9);
        commands.put(new PacketCmdWriteEprom(1, new byte[24]), ECommandTypes.COMMAND_P10);
        commands.put(new PacketCmdBeep((byte) 3), ECommandTypes.COMMAND_P11);
        // The answer haloo is sent by the controller itself, never queued.
        commands.put(new PacketAnsHalooToRIFE(), ECommandTypes.COMMAND_UNKNOWN);
        // The type is taken only from the bytes that getContent returns, not from the packet
        // object, and the class name labels any failing case.
        commands.forEach((packet, type) -> assertEquals(type, RifeCommands.getCommandType(packet.getContent()),
                packet.getClass().getSimpleName()));
        // Content with no first byte must still come back as unknown.
        assertEquals(ECommandTypes.COMMAND_UNKNOWN, RifeCommands.getCommandType(new byte[0]));
    }
}
