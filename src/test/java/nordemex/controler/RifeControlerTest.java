/*
 * Drives the real RifeInstrument and its controller thread against the device listed in a per-test
 * devices file. The device is an FtdiRifeDevice subclass that counts synchronizations, records the
 * first byte of every written packet, and can inject one reply or hold one read. Each test queues
 * commands on the instrument's RifeCommandStack, then watches the automaton log, the sync count
 * and the written bytes. A sync count of 1 means only the initial connection, and 2 means the
 * controller reconnected once.
 */
package nordemex.controler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jd2xx.JD2XX;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.commandstack.RifeCommandStack;
import nordemex.devices.FtdiRifeDevice;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.RifeLogger;
import nordemex.packets.PacketCmdBeep;
import nordemex.packets.PacketCmdFirmware;
import nordemex.packets.PacketCmdFrequency;
import nordemex.packets.PacketCmdPrint;
import nordemex.packets.PacketCmdStopCure;

/** Rules of the controller, run against the stand-in device. */
class RifeControlerTest {

    /**
     * Static because each test runs on a new instance; it is incremented per test, so each device
     * gets its own serial number.
     */
    private static int serial;
    @TempDir
    Path home;
    /**
     * Filled by the controller thread and read by the test thread, hence the thread-safe
     * collections.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final AtomicInteger syncs = new AtomicInteger();
    /**
     * Keeps only which first bytes appeared, not their order or count.
     */
    private final Set<Byte> written = ConcurrentHashMap.newKeySet();
    /** When set, the next read that waits for a reply waits for this latch and then times out. */
    private volatile CountDownLatch hold;
    /** When set, the next read that waits for a reply returns this packet. */
    private volatile byte[] pending;
    private RifeInstrument instrument;
    private RifeCommandStack stack;

    @BeforeEach
    void connect() throws Exception {
        // Both properties are set before JD2XX and the instrument are created.
        System.setProperty("nordemex.home", home.toString());
        Files.writeString(home.resolve("devices.txt"), "Ravo Rife/RR39" + serial++);
        System.setProperty("jd2xx.devices", home.resolve("devices.txt").toString());
        JD2XX jd2xx = new JD2XX();
        jd2xx.createDeviceInfoList();
        JD2XX.DeviceInfo info = jd2xx.getDeviceInfoDetail(0);
        RifeLogger logger = new RifeLogger() {
            @Override
            public void logAutomaton(ERifeControlerStates state, RifeInputEvent event, String text) {
                log.add(state + " " + text);
            }
        };
        instrument = new RifeInstrument(info, logger, new Languages(), null, 1f, false, false);
        stack = instrument.getCommandStack();
        // The device is replaced before startAutomaton, so the first synchronization already goes
        // through these overrides.
        instrument.getControler().setRifeDevice(new FtdiRifeDevice(info, logger) {
            @Override
            public void sendSynchronization() {
                syncs.incrementAndGet();
                super.sendSynchronization();
            }

            @Override
            public boolean writePacket(byte[] packet, long timeout) {
                written.add(packet[0]);
                return super.writePacket(packet, timeout);
            }

            @Override
            public RifeInputEvent readPacket(long timeout) {
                byte[] packet = pending;
                // Only reads with a positive timeout take the injected packet; zero-timeout polls
                // go on to the real device.
                if (packet != null && timeout > 0) {
                    pending = null;
                    return new RifeInputEvent(EInputEventTypes.TYPE_PACKET, packet);
                }
                CountDownLatch latch = hold;
                if (latch == null || timeout == 0) {
                    return super.readPacket(timeout);
                }
                // Cleared before waiting, so the test sees hold == null once the controller is
                // blocked here, and only one read is held.
                hold = null;
                try {
                    latch.await();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                // After release, the read reports TYPE_TIME_OUT_1 with empty content, whatever the
                // device sent.
                return new RifeInputEvent(EInputEventTypes.TYPE_TIME_OUT_1, new byte[0]);
            }
        });
        instrument.startAutomaton();
        // Tests begin only after the first connection has finished and the firmware reply has
        // arrived.
        await(() -> instrument.getControler().isReady() && instrument.getControler().getFirmwarePacket() != null);
    }

    @AfterEach
    void stop() {
        instrument.stopAutomaton();
    }

    /**
     * Polls every 20 ms and fails the test after 20 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    private static RifeInputEvent command(byte[] content) {
        return new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, content);
    }

    @Test
    void hardwareErrorReconnects() throws Exception {
        // no cure runs, so the device answers the frequency request with hardware error 2
        stack.putCommand(command(new PacketCmdFrequency().getContent()));
        // Two syncs: the initial connection plus one reconnect after the error.
        await(() -> syncs.get() == 2 && instrument.getControler().isReady());
        // The error text is logged in state RCS_ACTUAL_FREQ.
        assertTrue(log.contains("RCS_ACTUAL_FREQ " + Languages.getTranslation("HW_ERR_2")));
    }

    @Test
    void timeoutReconnectsAndClearsTheCommands() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        hold = latch;
        stack.putCommand(command(new PacketCmdFirmware().getContent()));
        // The controller is now waiting inside the held read for the firmware reply.
        await(() -> hold == null);
        // Queued while the read is held, so the timeout must discard it.
        stack.putCommand(command(new PacketCmdFrequency().getContent()));
        latch.countDown();
        await(() -> syncs.get() == 2 && instrument.getControler().isReady());
        // The timeout is logged in RCS_COMM_ERR with null text, the stack is empty, and the queued
        // frequency command was never written.
        assertTrue(log.contains("RCS_COMM_ERR null") && stack.isOutputQueueEmpty());
        assertFalse(written.contains((byte) 0x38));
    }

    @Test
    void stopIsRefusedWhenNoCureRuns() throws Exception {
        stack.putCommand(command(new PacketCmdStopCure().getContent()));
        String refused = "RCS_COMM_READY " + new Languages().getCanNotStopCureNotRunningMessage();
        // The refusal is logged in RCS_COMM_READY with the language's not-running message.
        await(() -> log.contains(refused));
        assertFalse(written.contains((byte) 0x80));
        // Refusing the command does not make the controller reconnect.
        assertEquals(1, syncs.get());
    }

    @Test
    void printAndBeepFirstHandleWhatTheDeviceSent() throws Exception {
        // nothing pending: the beep goes out and nothing is logged as an error
        stack.putCommand(command(new PacketCmdBeep((byte) 1).getContent()));
        await(() -> written.contains((byte) 0x28));
        assertFalse(log.contains("RCS_COMM_READY null"));
        // a pending hardware error: the print is not sent and the device is reconnected
        byte[] error = new byte[29];
        error[0] = 0x5B;
        error[3] = 2;
        // The next read with a positive timeout, made before the print is sent, returns this
        // packet.
        pending = error;
        stack.putCommand(command(new PacketCmdPrint("Alpha", 0).getContent()));
        await(() -> syncs.get() == 2 && instrument.getControler().isReady());
        // The error is logged in state RCS_COMM_READY and leads to one reconnect.
        assertTrue(log.contains("RCS_COMM_READY " + Languages.getTranslation("HW_ERR_2")));
        assertFalse(written.contains((byte) 0x20));
    }

    @Test
    void resetAndDeviceChangeEndTheRunningLoop() throws Exception {
        RifeControler controler = instrument.getControler();
        // The controller thread is found by its name, which is built from the instrument's GUI
        // device name.
        Thread first = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("RifeControler " + instrument.getGUIDeviceName())).findFirst().get();
        Thread reset = new Thread(controler::resetAutomaton);
        reset.start();
        // A reset from another thread reconnects, while the loop on the first thread ends.
        await(() -> syncs.get() == 2 && controler.isReady());
        first.join(5000);
        assertFalse(first.isAlive());
        // Setting a device, here the same one, leaves the automaton in RCS_STOPPED.
        controler.setRifeDevice(controler.rifeDevice);
        assertEquals(ERifeControlerStates.RCS_STOPPED, controler.getState());
        reset.join(5000);
        // The reset call itself also returns.
        assertFalse(reset.isAlive());
    }
}
