/*
 * Runs cure batches and EPROM reads and writes through CureRunner, EPromContent and a PanelOnline
 * subclass, on one instrument shared by all tests. The controller talks to a Wire that wraps the
 * instrument's own device. The Wire logs the first byte of each written packet, counts syncs and
 * can alter replies. This lets each test compare the written command bytes, the shown frequencies
 * and the final panel message. Tests that change Wire flags set them back afterwards, since every
 * test shares the same Wire and controller.
 */
package nordemex.cureRunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jd2xx.JD2XX;
import jd2xx.JD2XXEventListener;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.clipboard.BatchBufferData;
import nordemex.controler.ERifeControlerStates;
import nordemex.controler.RifeControler;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.devices.ARifeDevice;
import nordemex.gui.PanelOnline;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.RifeLogger;
import nordemex.packets.PacketCmdPrint;
import nordemex.packets.PacketCmdReadEprom;
import nordemex.packets.PacketCmdReadFRAM;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketReqPrint;
import nordemex.packets.PacketReqRunCure;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ravo_zapper.gui.EPromContent;

/**
 * The cure and EPROM jobs through CureRunner and EPromContent with the real instrument,
 * controller and stand-in device, and the rules they rest on.
 */
class CureEpromTest {

    /**
     * Appears in the batch messages the tests check.
     */
    private static final String NAME = "Test cure";

    @TempDir
    static Path home;
    static RifeInstrument instrument;
    static Wire wire;
    static PanelOnline panel;
    /**
     * Filled by the panel callbacks and read by the tests, so a thread-safe list and a volatile
     * field are used.
     */
    static final List<Long> shown = new CopyOnWriteArrayList<>();
    static volatile String message;

    /** The stand-in device as the controller sees it: records the command types, can change replies. */
    static class Wire extends ARifeDevice {
        final ARifeDevice d;
        final List<Integer> sent = new CopyOnWriteArrayList<>();
        /**
         * Copied into byte 28 of each 29-byte reply that starts with 0x3B; the interrupt test sets
         * it to 7.
         */
        volatile int frequencyCode;
        /**
         * When true, replies whose first byte is 5 or 7 become timeouts.
         */
        volatile boolean silent;
        /**
         * Compared before and after a failure to detect a reconnect.
         */
        volatile int syncs;

        Wire(ARifeDevice d) {
            this.d = d;
        }

        @Override
        public RifeInputEvent readPacket(long timeout) {
            // The wrapped device is read first, and the changes below apply to its reply.
            RifeInputEvent event = d.readPacket(timeout);
            byte[] c = event.getContent();
            // A non-empty reply starting with 5 or 7 is replaced by TYPE_TIME_OUT_1 with empty
            // content; the haloo test relies on this so the device seems not to answer.
            if (silent && c.length > 0 && (c[0] == 5 || c[0] == 7)) {
                return new RifeInputEvent(EInputEventTypes.TYPE_TIME_OUT_1, new byte[0]);
            }
            // Only a 29-byte reply starting with 0x3B gets its last byte replaced.
            if (c.length == 29 && c[0] == 0x3B) {
                c[28] = (byte) frequencyCode;
            }
            return event;
        }

        @Override
        public boolean writePacket(byte[] packet, long timeout) {
            // Masking with 0xFF stores bytes such as 0x80 as 128, so sentSince prints them as 80
            // rather than a negative value.
            sent.add(packet[0] & 0xFF);
            return d.writePacket(packet, timeout);
        }

        @Override
        public void sendSynchronization() {
            syncs++;
            d.sendSynchronization();
        }

        /**
         * The remaining members forward to the wrapped device unchanged.
         */
        public JD2XX getDevice() { return d.getDevice(); }
        public JD2XX getJD2XX() { return d.getJD2XX(); }
        public String getSerialNumber() { return d.getSerialNumber(); }
        public boolean openDevice() { return d.openDevice(); }
        public void closeDevice() { d.closeDevice(); }
        public void reset() { d.reset(); }
        public void setupDevice() { d.setupDevice(); }
        public void setupEvent() { d.setupEvent(); }
        public void addEventListener(JD2XXEventListener l) { d.addEventListener(l); }
        public void addObjectToNotify(RifeControler c) { d.addObjectToNotify(c); }
        public void removeEventListener() { d.removeEventListener(); }
        public void purgeQueues() { d.purgeQueues(); }
        public Byte readByte(long timeout) { return d.readByte(timeout); }
        public boolean isOutputQueueEmpty(long timeout) { return d.isOutputQueueEmpty(timeout); }
    }

    @BeforeAll
    static void connect() throws Exception {
        System.setProperty("nordemex.home", home.toString());
        // A single device serial, which getDeviceInfoDetail(0) below picks.
        Path devices = Files.writeString(home.resolve("devices.txt"), "Ravo Rife/RR000601\n");
        System.setProperty("jd2xx.devices", devices.toString());
        JD2XX jd2xx = new JD2XX();
        jd2xx.createDeviceInfoList();
        instrument = new RifeInstrument(jd2xx.getDeviceInfoDetail(0), new RifeLogger(), new Languages(), null,
                1f, false, false);
        // The wrapper is installed before startAutomaton, so it sees every packet from the first
        // connection on.
        wire = new Wire(instrument.getRifeDevice());
        instrument.getControler().setRifeDevice(wire);
        instrument.startAutomaton();
        // the firmware reply comes after the device GUI was queued on the EDT
        waitUntil(() -> instrument.getControler().getFirmwarePacket() != null);
        // The empty task returns only after the tasks already queued on the event thread have run,
        // so the panel is built after the device GUI.
        SwingUtilities.invokeAndWait(() -> { });
        panel = new PanelOnline(instrument) {
            @Override
            public void showCure(String name, long frequencyHz, long remainingSeconds) {
                // Only the frequency is recorded, and start waits for the first one.
                shown.add(frequencyHz);
            }

            @Override
            public void cureFinished(String text) {
                // Keeps the last finished text, which each test compares after its batch ends.
                message = text;
            }
        };
    }

    @AfterAll
    static void disconnect() {
        instrument.stopAutomaton();
    }

    /**
     * Polls every 20 ms and fails after 20 s.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timeout");
            Thread.sleep(20);
        }
    }

    /**
     * Builds a constant-frequency record whose start and end are both hz, with a length of the
     * given number of seconds.
     */
    static DBFrequencyRecord record(long hz, long seconds) {
        DBFrequencyRecord record = new DBFrequencyRecord();
        record.freqFrom = hz;
        record.freqTo = hz;
        record.hzKhz = true;
        record.constFreq = true;
        record.lenSeconds = seconds;
        return record;
    }

    static CureRunner runner(DBFrequencyRecord... records) {
        // Each runner gets a new BatchBufferData holding the records in the given order, with
        // NAME, which the finish messages show.
        return new CureRunner(instrument, panel, new BatchBufferData("ORIGIN_P", "", NAME, null, List.of(records)));
    }

    /** Starts the runner on its own thread and waits until the first frequency is shown. */
    static Thread start(CureRunner runner) throws InterruptedException {
        shown.clear();
        Thread thread = new Thread(runner);
        thread.start();
        // A shown frequency means the first cure is running, so stop and other checks act on a
        // live cure.
        waitUntil(() -> !shown.isEmpty());
        return thread;
    }

    /** A copy of the command types written since index from (the controller keeps adding). */
    static List<Integer> sent(int from) {
        // Takes a snapshot because the controller thread keeps appending; subList then views the
        // copy, not the live list.
        List<Integer> all = List.copyOf(wire.sent);
        return all.subList(from, all.size());
    }

    /** The command types written since index from, without haloo answers and repeated P6. */
    static String sentSince(int from) {
        // Drops every 6 and collapses runs of 38: the text 40 20 38 38 38 80 becomes 40 20 38 80,
        // while a single 38 is left as it is.
        return sent(from).stream().filter(t -> t != 6)
                .map(t -> String.format("%02X", t)).collect(Collectors.joining(" ")).replaceAll("(38 )+38", "38");
    }

    static String text(String key, Object... args) {
        // The translation is used as a format pattern, so args fill its placeholders in order.
        return String.format(Languages.getTranslation(key), args);
    }

    @Test
    void batchRunsEveryFrequencyAndEndsWithABeep() throws Exception {
        int from = wire.sent.size();
        shown.clear();
        // run is called on the test thread and returns when the batch ends.
        runner(record(1000, 2), record(2000, 2)).run();
        assertEquals(text("BATCH_FINISHED", NAME), message);
        // run can return before the closing beep is written, so the test waits for 0x28 at or
        // after from.
        waitUntil(() -> wire.sent.lastIndexOf(0x28) >= from);
        // One 04 first, then 40 20 38 80 for each of the two records, then 28.
        assertEquals("04 40 20 38 80 40 20 38 80 28", sentSince(from));
        assertTrue(shown.containsAll(List.of(1000L, 2000L)), shown.toString());
    }

    @Test
    void stopEndsTheRunningCureAtOnce() throws Exception {
        CureRunner runner = runner(record(1000, 60), record(2000, 60));
        Thread thread = start(runner);
        int from = wire.sent.size();
        // Stop is called while the first 60-second cure runs; the thread must end within 3 s, and
        // the last written command must be 80.
        runner.stop();
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertEquals(text("BATCH_STOPPED", NAME), message);
        assertTrue(sentSince(from).endsWith("80"), sentSince(from));
    }

    @Test
    void refusedCureShowsItsMessageAndStopsTheBatch() {
        int from = wire.sent.size();
        // 2 000 000 Hz is refused, and the second record is never tried.
        runner(record(2_000_000, 2), record(1000, 2)).run();
        // The refusal message carries NAME and code 6.
        assertEquals(text("CURE_REFUSED", NAME, 6), message);
        // Nothing follows 04 40, so the refused cure gets no 20 38 80.
        assertEquals("04 40", sentSince(from));
        // a PACKET_43 with an error code leaves the controller ready, with no cure running
        assertEquals(ERifeControlerStates.RCS_COMM_READY, instrument.getControler().getState());
    }

    @Test
    void batchDoesNotStartWhenTheDeviceMissesTheControlHaloo() throws Exception {
        int from = wire.sent.size();
        wire.silent = true;
        // run returns on the test thread with the haloo message before any 40 is sent.
        runner(record(1000, 2)).run();
        // Reset at once, so the controller's following replies pass unchanged.
        wire.silent = false;
        assertEquals(Languages.getTranslation("HALOO_NO_ANSWER"), message);
        assertFalse(sent(from).contains(0x40));
        // Waits for ready, so later tests start from a ready controller.
        waitUntil(() -> instrument.getControler().isReady());
    }

    @Test
    void memoryCommandsAreDroppedWhileACureRuns() throws Exception {
        CureRunner runner = runner(record(1000, 60));
        Thread thread = start(runner);
        // While a cure runs, canStartReadWriteFRAM returns the CURE_RUNNING text and
        // EPromContent.read reports false.
        assertEquals(Languages.getTranslation("CURE_RUNNING"), instrument.getControler().canStartReadWriteFRAM());
        assertFalse(new EPromContent(instrument).read());
        int from = wire.sent.size();
        for (byte[] command : List.of(new PacketCmdReadFRAM(0).getContent(), new PacketCmdReadEprom(0).getContent())) {
            instrument.getCommandStack().putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, command));
        }
        // The queue empties, so both commands were taken, yet the state stays RCS_CURE_RUNNING.
        waitUntil(() -> instrument.getCommandStack().isOutputQueueEmpty());
        assertEquals(ERifeControlerStates.RCS_CURE_RUNNING, instrument.getControler().getActualState());
        runner.stop();
        thread.join(3000);
        List<Integer> sent = sent(from);
        // Neither 0x08 nor 0x48 was written between queuing the commands and the end of the cure.
        assertFalse(sent.contains(0x08) || sent.contains(0x48), sent.toString());
    }

    @Test
    void frequencyErrorDuringACureInterruptsItAndReconnects() throws Exception {
        Thread thread = start(runner(record(1000, 60)));
        int syncs = wire.syncs;
        // From the next 0x3B reply on, byte 28 is 7, and the test expects this to end the cure
        // with code 7.
        wire.frequencyCode = 7;
        thread.join(5000);
        // Set back to 0 before waiting, as in the other tests.
        wire.frequencyCode = 0;
        assertEquals(text("CURE_INTERRUPTED", NAME, 7), message);
        // A higher sync count shows that the controller reconnected.
        waitUntil(() -> wire.syncs > syncs && instrument.getControler().isReady());
    }

    @Test
    void epromWriteIsShownByTheNextRead() throws Exception {
        EPromContent eprom = new EPromContent(instrument);
        assertTrue(eprom.read());
        // Hex text 01 02 … 18, the 24 values from 1 to 24.
        String data = IntStream.rangeClosed(1, 24).mapToObj(i -> String.format("%02X", i))
                .collect(Collectors.joining(" "));
        TableModel model = model(eprom);
        // Row 3, column 1 is edited on the event thread, as Swing models expect.
        SwingUtilities.invokeAndWait(() -> model.setValueAt(data, 3, 1));
        assertTrue(eprom.write());
        EPromContent again = new EPromContent(instrument);
        assertTrue(again.read());
        // Waits until tasks already queued on the event thread have run before the model is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(data, model(again).getValueAt(3, 1));
        // Row 4 expects 24 zero bytes: 23 times "00 " plus a final 00.
        assertEquals("00 ".repeat(23) + "00", model(again).getValueAt(4, 1));
    }

    static TableModel model(EPromContent eprom) {
        // Component 1 of EPromContent is expected to be a scroll pane whose view is the JTable.
        return ((JTable) ((JScrollPane) eprom.getComponent(1)).getViewport().getView()).getModel();
    }

    @Test
    void echoesEqualTheirCommandsFromTheFirstComparedByte() {
        PacketCmdPrint print = new PacketCmdPrint(NAME, 1);
        // The command is copied into a 29-byte echo buffer, with the extra bytes zero.
        byte[] echo = Arrays.copyOf(print.getContent(), 29);
        // Changing byte 0 keeps the echo equal, so the comparison starts after it.
        echo[0] = 0x23;
        assertTrue(print.contentsEqual(new PacketReqPrint(echo)));
        // Changing byte 1 breaks equality, so byte 1 is compared.
        echo[1] = 0;
        assertFalse(print.contentsEqual(new PacketReqPrint(echo)));
        PacketCmdRunCure cure = new PacketCmdRunCure(NAME, 1000, 1000, (byte) 0, 0, 0, 1, 0);
        echo = Arrays.copyOf(cure.getContent(), 29);
        echo[0] = 0x43;
        // the cure length in bytes 1-2 lies before the compared bytes
        echo[2] = 9;
        // The second argument sets the first compared byte, so byte 2 set to 9 is ignored.
        assertTrue(cure.contentsEqual(new PacketReqRunCure(echo), 3));
    }
}
