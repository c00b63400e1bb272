/*
 * Checks the packet plumbing shared by every type: `RifePackets.getPacketType` finds the type from
 * byte 0. Each reply class reads an unsigned two-byte error code from bytes 27..28. The beep
 * command carries its duration in byte 1.
 */
package nordemex.packets;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RifePacketsTest {

    @Test
    void typeIsReadFromByteZeroAndUnknownContentNeverThrows() {
        for (EPacketTypes type : EPacketTypes.values()) {
            if (type != EPacketTypes.PACKET_UNKNOWN) {
                byte[] content = new byte[29];
                content[0] = type.getTypeByte();
                assertEquals(type, RifePackets.getPacketType(content));
                // Each enum name is `PACKET_` plus the type byte in two hex digits, so the names
                // cannot drift from the bytes.
                assertEquals(type.name(), String.format("PACKET_%02X", type.getTypeByte() & 0xFF));
            }
        }
        // Empty content and unmapped bytes such as 0x01 and 0xFF come back as `PACKET_UNKNOWN`,
        // with no exception.
        assertEquals(EPacketTypes.PACKET_UNKNOWN, RifePackets.getPacketType(new byte[0]));
        assertEquals(EPacketTypes.PACKET_UNKNOWN, RifePackets.getPacketType(new byte[] { 0x01 }));
        assertEquals(EPacketTypes.PACKET_UNKNOWN, RifePackets.getPacketType(new byte[] { (byte) 0xFF }));
    }

    @Test
    void errorContentRepliesCarryTheUnexpectedErrorCode() {
        // Each reply class's `ERROR_CONTENT` carries code 258.
        assertEquals(258, new PacketReqReadFRAM(PacketReqReadFRAM.ERROR_CONTENT).getErrorCode());
        assertEquals(258, new PacketReqReadZapperMemory(PacketReqReadZapperMemory.ERROR_CONTENT).getErrorCode());
        assertEquals(258, new PacketReqWriteFRAM(PacketReqWriteFRAM.ERROR_CONTENT).getErrorCode());
        assertEquals(258, new PacketReqReadEprom(PacketReqReadEprom.ERROR_CONTENT).getErrorCode());
        assertEquals(258, new PacketReqWriteEprom(PacketReqWriteEprom.ERROR_CONTENT).getErrorCode());
        assertEquals(EPacketTypes.PACKET_13, RifePackets.getPacketType(PacketReqWriteFRAM.ERROR_CONTENT));
        // The code is unsigned: 0xFFFF is the "no memory device" code, not -1.
        byte[] reply = new byte[29];
        // The code is big-endian in bytes 27..28, and 0xFF 0xFF reads as 65535.
        reply[27] = (byte) 0xFF;
        reply[28] = (byte) 0xFF;
        assertEquals(65535, new PacketReqReadFRAM(reply).getErrorCode());
        // A 27-byte command carries no code.
        assertEquals(0, new PacketCmdReadFRAM(200).getErrorCode());
    }

    @Test
    void beepCarriesItsDurationInByteOne() {
        byte[] sent = new PacketCmdBeep((byte) 7).getContent();
        assertEquals(27, sent.length);
        assertEquals(EPacketTypes.PACKET_28, RifePackets.getPacketType(sent));
        assertEquals(7, sent[1]);

        byte[] received = sent.clone();
        PacketCmdBeep back = new PacketCmdBeep(received);
        // The decoded packet still writes into the received array, so byte 1 is cleared here to
        // show that `codeAddress` restores it.
        received[1] = 0;
        // codeAddress writes the duration the constructor read back into byte 1.
        back.codeAddress();
        assertEquals(7, received[1]);
    }
}
