/*
 * Checks the cure records stored at FRAM addresses by writing a cure and decoding it back. The
 * `readBack` helper turns each `PacketCmdWriteFRAM` into the `PacketReqReadFRAM` reply the device
 * would send for it. The decoded fields are then compared with the `PacketCmdRunCure` values. The
 * tests also edit the decoded fields, then check which message `checkPacket` gives for records
 * that break its rules.
 */
package nordemex.packets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class APacketCureRecordSpecBytesTest {

    /** Turns a written record into the device's read reply for the same address. */
    private static PacketReqReadFRAM readBack(PacketCmdWriteFRAM written) {
        // The written content is copied into a 29-byte reply, the length used for read replies
        // here, so nothing changes the write packet.
        byte[] reply = Arrays.copyOf(written.getContent(), 29);
        // Only the type byte changes, so the reply decodes the same record bytes that were
        // written.
        reply[0] = EPacketTypes.PACKET_0B.getTypeByte();
        return new PacketReqReadFRAM(reply);
    }

    private static PacketCmdWriteFRAM write(PacketCmdRunCure cure) {
        // Every test writes to address 5, and the first test checks that address comes back.
        return new PacketCmdWriteFRAM(5, cure);
    }

    @Test
    void constantCureKeepsHertzAndRegime() {
        // The arguments are name, lower and upper bound, regime, shift speed, hours, minutes and
        // seconds, as `PacketCmdRunCureTest` shows; equal bounds with shift 0 make a constant cure
        // of 1 h 30 min.
        PacketCmdWriteFRAM written = write(new PacketCmdRunCure("Alpha", 7830, 7830, (byte) 1, 0, 1, 30, 15));
        assertEquals(EPacketTypes.PACKET_10, RifePackets.getPacketType(written.getContent()));
        assertEquals(5, written.getAddress());

        PacketReqReadFRAM read = readBack(written);
        assertEquals("Alpha", read.getCureName());
        assertTrue(read.isConstantFrequency());
        assertEquals(7830L, read.getConstantFrequencyValue());
        assertEquals((byte) 1, read.getFrequencyRegime());
        assertEquals(1L, read.getCureLengthHours());
        assertEquals(30L, read.getCureLengthMinutes());
        assertTrue(read.checkPacket());
        assertEquals("FRAM_OK", read.getCheckMessage());
        assertFalse(read.isFreeSpace());
    }

    @Test
    void dynamicCureIsStoredInKilohertzAndNeedsItsMinimumLength() {
        // 1 kHz to 61 kHz at 10 Hz/s takes 6000 s = 100 minutes.
        PacketCmdWriteFRAM written = write(new PacketCmdRunCure("Beta", 1000, 61000, (byte) 1, 10, 1, 40, 0));
        byte[] content = written.getContent();
        // Bytes 19..22 hold both bounds as two bytes each in kHz: {0,1} is 1 kHz and {0,61} is 61
        // kHz, while byte 24 keeps the shift speed in Hz/s.
        assertArrayEquals(new byte[] { 0, 1, 0, 61 }, Arrays.copyOfRange(content, 19, 23));
        assertEquals(10, content[24]);

        PacketReqReadFRAM read = readBack(written);
        assertFalse(read.isConstantFrequency());
        assertEquals(1000L, read.getLowerBound());
        assertEquals(61000L, read.getUpperBound());
        assertEquals(10L, read.getShiftSpeed());
        assertTrue(read.checkPacket());

        // 1 h 39 min is 99 minutes, one short of the 100 the sweep needs, so the length check
        // fails.
        read.setCureLengthMinutes(39L);
        assertFalse(read.checkPacket());
        assertEquals("FRAM_CURE_LENGTH_ERROR", read.getCheckMessage());
    }

    @Test
    void checkPacketRejectsInconsistentRecords() {
        PacketReqReadFRAM constant = readBack(write(new PacketCmdRunCure("C", 500, 500, (byte) 0, 0, 0, 10, 0)));
        // A constant record whose bounds differ is rejected before the shift speed is checked.
        constant.setLowerBound(400L);
        constant.setUpperBound(500L);
        assertFalse(constant.checkPacket());
        assertEquals("FRAM_FROM_TO_ERROR", constant.getCheckMessage());

        // With equal bounds again, a nonzero shift speed on a constant record is the next rule to
        // fail.
        constant.setUpperBound(400L);
        constant.setShiftSpeed(5L);
        assertFalse(constant.checkPacket());
        assertEquals("FRAM_SHIFT_SPEED_ERROR", constant.getCheckMessage());

        // 1 kHz to 2 kHz at 1 Hz/s takes 1000 s, so the 1 h length passes and only the zero speed
        // is wrong.
        PacketReqReadFRAM dynamic = readBack(write(new PacketCmdRunCure("D", 1000, 2000, (byte) 1, 1, 1, 0, 0)));
        dynamic.setShiftSpeed(0L);
        assertFalse(dynamic.checkPacket());
        assertEquals("FRAM_SHIFT_SPEED_ZERO", dynamic.getCheckMessage());
    }

    @Test
    void freshRecordIsFreeSpace() {
        byte[] reply = new byte[29];
        reply[0] = EPacketTypes.PACKET_0B.getTypeByte();
        // A never-written record: spaces as the name in bytes 3..18 and the fixed byte pattern in
        // 19..26.
        Arrays.fill(reply, 3, 19, (byte) ' ');
        System.arraycopy(new byte[] { 1, (byte) 0xF4, 1, (byte) 0xF4, 1, 1, 0, 1 }, 0, reply, 19, 8);
        assertTrue(new PacketReqReadFRAM(reply).isFreeSpace());
    }

    @Test
    void settingsRecordKeepsItsValuesAndChecksAsValid() {
        // The empty body makes an anonymous subclass, so the settings constructor can be tested
        // without a concrete packet type.
        APacketCureRecordSpecBytes settings = new APacketCureRecordSpecBytes(300, (byte) 5, (byte) 2) {
        };
        assertEquals(300L, settings.getLastRunCure());
        assertEquals(5, settings.getFlagByte());
        assertEquals(2, settings.getLanguageSelection());
        assertTrue(settings.checkPacket());
    }
}
