/*
 * Runs FtdiRifeDevice on the JD2XX driver, which lists its devices from the file named by the
 * jd2xx.devices property; each line gives a name and serial, with an optional flag such as nosync.
 * open performs the start order the device needs: open, set up, purge the queues and send the
 * synchronization. send writes a 27-byte command whose first byte is its type and reads one reply.
 * The tests check the handshake replies, the distinct readPacket results for no input and for two
 * kinds of timeout, and that a device never opened gives up quietly.
 */
package nordemex.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jd2xx.JD2XX;
import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.loggers.RifeLogger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtdiRifeDeviceTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void devices() throws Exception {
        // Two lines, so createDeviceInfoList returns 2; index 0 answers normally and index 1
        // carries nosync.
        Path file = Files.writeString(dir.resolve("devices.txt"), "Ravo Rife/RR000001\nRavo Rife/RR000003/nosync\n");
        System.setProperty("jd2xx.devices", file.toString());
    }

    private static FtdiRifeDevice open(int index) throws Exception {
        JD2XX driver = new JD2XX();
        assertEquals(2, driver.createDeviceInfoList());
        FtdiRifeDevice device = new FtdiRifeDevice(driver.getDeviceInfoDetail(index), null);
        assertTrue(device.openDevice());
        device.setupDevice();
        device.purgeQueues();
        device.sendSynchronization();
        return device;
    }

    private static RifeInputEvent send(FtdiRifeDevice device, int type) {
        byte[] command = new byte[27];
        command[0] = (byte) type;
        // 450 is the timeout passed to writePacket, and a reply must come within 1000 ms.
        assertTrue(device.writePacket(command, 450));
        return device.readPacket(1000);
    }

    @Test
    void synchronizesAndAnswersHaloo() throws Exception {
        FtdiRifeDevice device = open(0);
        assertTrue(device.readSynchronization(1000));
        // Command 0x04 is answered by a packet starting 0x05, and 0x06 by a 29-byte packet
        // starting 0x07.
        assertEquals(0x05, send(device, 0x04).getContent()[0]);
        RifeInputEvent ready = send(device, 0x06);
        assertEquals(EInputEventTypes.TYPE_PACKET, ready.getType());
        assertEquals(29, ready.getContent().length);
        assertEquals(0x07, ready.getContent()[0]);
        // A zero wait with nothing queued gives TYPE_NO_INPUT; waiting 30 ms for bytes that never
        // come gives TYPE_TIME_OUT_1.
        assertEquals(EInputEventTypes.TYPE_NO_INPUT, device.readPacket(0).getType());
        assertEquals(EInputEventTypes.TYPE_TIME_OUT_1, device.readPacket(30).getType());
        // The 54 synchronization bytes are one packet and a partial one.
        device.sendSynchronization();
        // 54 bytes are 29 plus 25, so this read gets a full packet and the next finds only 25
        // bytes, which ends as TYPE_TIME_OUT_2 rather than TYPE_TIME_OUT_1.
        assertEquals(EInputEventTypes.TYPE_PACKET, device.readPacket(30).getType());
        assertEquals(EInputEventTypes.TYPE_TIME_OUT_2, device.readPacket(30).getType());
    }

    @Test
    void nosyncDeviceDoesNotSynchronize() throws Exception {
        assertFalse(open(1).readSynchronization(100));
    }

    @Test
    void goneDeviceWaitsOutTheSynchronization() throws Exception {
        // A one-element array so the anonymous logger can count logDevice calls.
        int[] lines = new int[1];
        JD2XX driver = new JD2XX();
        driver.createDeviceInfoList();
        // never opened, as a device taken out while its controller reconnects
        FtdiRifeDevice device = new FtdiRifeDevice(driver.getDeviceInfoDetail(0), new RifeLogger() {
            @Override
            public void logDevice(String source, long id, String msg) {
                lines[0]++;
            }
        });
        assertFalse(device.readSynchronization(200));
        // Over the 200 ms wait the device may log at most two lines, so failed reads are not
        // logged one by one.
        assertTrue(lines[0] <= 2, lines[0] + " lines logged");
    }
}
