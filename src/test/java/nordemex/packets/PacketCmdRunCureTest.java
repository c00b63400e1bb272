/*
 * Checks how `PacketCmdRunCure` lays out its fields in the frame, and that decoding the frame
 * gives the same values back. It also checks that `contentsEqual` matches an echo reply with the
 * same bytes and rejects one that differs. A second test checks that the constant-frequency
 * setting replaces the bounds and speed passed to the constructor.
 */
package nordemex.packets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PacketCmdRunCureTest {

    @Test
    void fieldsSurviveTheFrameAndTheEchoCompares() {
        PacketCmdRunCure sent = new PacketCmdRunCure("Candida", 1000, 250000, (byte) 1, 200, 1, 2, 3);
        byte[] content = sent.getContent();
        // 1 h 2 min 3 s = 3723 s
        assertArrayEquals(new byte[] { 0x0E, (byte) 0x8B }, Arrays.copyOfRange(content, 1, 3));
        // Here the lower bound is kept in Hz as three bytes: 1000 is 0x0003E8.
        assertArrayEquals(new byte[] { 0, 0x03, (byte) 0xE8 }, Arrays.copyOfRange(content, 19, 22));

        // A clone is decoded so the check cannot depend on sharing the sent packet's array.
        PacketCmdRunCure back = new PacketCmdRunCure(content.clone());
        assertEquals("Candida", back.getCureName());
        assertEquals(1000L, back.getLowerBound());
        assertEquals(250000L, back.getUpperBound());
        assertEquals((byte) 1, back.getFrequencyRegime());
        assertEquals(200L, back.getShiftSpeed());
        assertFalse(back.isConstantFrequency());
        assertEquals(1L, back.getCureLengthHours());
        assertEquals(2L, back.getCureLengthMinutes());
        assertEquals(3L, back.getCureLengthSeconds());

        byte[] echo = Arrays.copyOf(content, 29);
        // The echo has the same record bytes under the 0x43 type, so only the compared content
        // decides the result.
        echo[0] = EPacketTypes.PACKET_43.getTypeByte();
        assertTrue(sent.contentsEqual(new PacketReqRunCure(echo), 3));
        // One changed byte inside the compared content is enough to break equality.
        echo[26]++;
        assertFalse(sent.contentsEqual(new PacketReqRunCure(echo), 3));
    }

    @Test
    void constantFrequencyIsSentAsBothBoundsWithSpeedZero() {
        PacketCmdRunCure cure = new PacketCmdRunCure("C", 100, 900, (byte) 0, 5, 0, 3, 0);
        // Constant mode overrides the 100..900 bounds and shift 5 from the constructor: both
        // bounds become the value and the speed goes to 0.
        cure.setConstantFrequency(true);
        cure.setConstantFrequencyValue(7830L);
        PacketCmdRunCure back = new PacketCmdRunCure(cure.getContent());
        assertTrue(back.isConstantFrequency());
        assertEquals(7830L, back.getLowerBound());
        assertEquals(7830L, back.getUpperBound());
        assertEquals(7830L, back.getConstantFrequencyValue());
        assertEquals(0L, back.getShiftSpeed());
    }
}
