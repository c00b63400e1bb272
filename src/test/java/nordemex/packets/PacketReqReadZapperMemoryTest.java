/*
 * Checks the three kinds of zapper memory record by writing each kind and decoding the device's
 * read reply. Status byte 1 marks a header that carries a cure name. Status 0 marks a frequency
 * record, and -1 marks an empty one. The frequency case also checks where the lower bound sits in
 * the written bytes.
 */
package nordemex.packets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PacketReqReadZapperMemoryTest {

    /** The device's read reply holding what the command wrote. */
    private static PacketReqReadZapperMemory readBack(PacketCmdWriteZapperMemory written) {
        byte[] reply = Arrays.copyOf(written.getContent(), 29);
        reply[0] = EPacketTypes.PACKET_0B.getTypeByte();
        return new PacketReqReadZapperMemory(reply);
    }

    @Test
    void headerFrequencyAndEmptyRecordsDecode() {
        // The address and name constructor builds a header record.
        PacketReqReadZapperMemory header = readBack(new PacketCmdWriteZapperMemory(3, "Herpes"));
        assertEquals(1, header.getStatusByte());
        assertTrue(header.isHeaderRecord());
        assertEquals("Herpes", header.getTranslatedCureName());
        assertEquals(3, header.getAddress());

        PacketCmdRunCure cure = new PacketCmdRunCure("x", 1000, 5000, (byte) 1, 20, 1, 5, 30);
        PacketCmdWriteZapperMemory written = new PacketCmdWriteZapperMemory(4, cure);
        // Bytes 4..6 hold the lower bound in Hz as three bytes: 1000 is 0x0003E8.
        assertArrayEquals(new byte[] { 0, 0x03, (byte) 0xE8 }, Arrays.copyOfRange(written.getContent(), 4, 7));
        PacketReqReadZapperMemory frequency = readBack(written);
        assertEquals(0, frequency.getStatusByte());
        assertFalse(frequency.isHeaderRecord());
        assertEquals(1000L, frequency.getLowerBound());
        assertEquals(5000L, frequency.getUpperBound());
        assertEquals(1, frequency.getFrequencyRegimeByte());
        assertEquals(20L, frequency.getShiftSpeed());
        // The cure's 1 h 5 min comes back as 65 minutes, so this record keeps a total in minutes,
        // with no separate hours field.
        assertEquals(65L, frequency.getCureLengthMinutes());
        assertEquals(30L, frequency.getCureLengthSeconds());

        // An address with no cure gives an empty record, read as status -1.
        PacketReqReadZapperMemory empty = readBack(new PacketCmdWriteZapperMemory(5));
        assertEquals(-1, empty.getStatusByte());
        assertFalse(empty.isHeaderRecord());
    }
}
