/*
 * Tests readSynchronization without hardware by overriding readByte on an FtdiRifeDevice so it
 * returns bytes from a queue, and null once the queue is empty. The tests fix the rule: a run of
 * 53 bytes 0xFF followed by 0x00 synchronizes, a shorter run does not count and reading stops
 * right after the 0x00, and a run with no 0x00 fails when the timeout ends.
 */
package nordemex.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;

import jd2xx.JD2XX;
import org.junit.jupiter.api.Test;

class ARifeDeviceTest {

    /** Bytes readByte hands out; null when exhausted. */
    private final ArrayDeque<Byte> input = new ArrayDeque<>();

    private final ARifeDevice device = new FtdiRifeDevice(new JD2XX.DeviceInfo(), null) {
        @Override
        public Byte readByte(long timeoutMilis) {
            return input.poll();
        }
    };

    private void add(int count, int value) {
        for (int i = 0; i < count; i++) {
            input.add((byte) value);
        }
    }

    @Test
    void headerThenZeroSynchronizes() {
        add(53, 0xFF);
        add(1, 0);
        assertTrue(device.readSynchronization(1000));
    }

    @Test
    void brokenRunCountsOnlyTheFullRunAfterIt() {
        // 52 bytes is one short of the 53 needed, so this 0x00 does not end the search.
        add(52, 0xFF);
        add(1, 0);
        add(53, 0xFF);
        add(1, 0);
        add(1, 0x42);
        assertTrue(device.readSynchronization(1000));
        // Only the marker after the second 0x00 is left unread.
        assertEquals(1, input.size());
    }

    @Test
    void timeoutWithoutZeroFails() {
        add(53, 0xFF);
        // Once the 53 bytes are read, readByte only yields null, so no 0x00 arrives and the call
        // returns false after the 50 ms.
        assertFalse(device.readSynchronization(50));
    }
}
