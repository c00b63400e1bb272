/*
 * Runs the FRAM and zapper memory panels against three devices described in a temporary device
 * list: a Ravo Rife, a second one with fw2, and a Ravo Zapper. `start` builds each instrument and
 * swaps in a device that logs the size of every 0x08 packet sent to the zapper. It then waits
 * until each instrument is ready. The tests drive `FramReader`, `BatchUpload` and `MemoryContent`
 * directly, or through their panels. They read the results from the panel tables after an empty
 * EDT task, and from the packets the reader returns.
 */
package ravo_zapper.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jd2xx.JD2XX;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.clipboard.BatchBufferData;
import nordemex.commandstack.RifeCommandStack;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.devices.FtdiRifeDevice;
import nordemex.framReader.FramReadPacketStack;
import nordemex.framReader.FramReader;
import nordemex.gui.PanelFram;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.RifeLogger;
import nordemex.packets.PacketCmdReadFRAM;
import nordemex.packets.PacketReqReadFRAM;
import nordemex.packets.PacketReqReadZapperMemory;

/** The memory panels' jobs on the stand-in devices, and the rules they rest on. */
@Timeout(60)
class MemoryPanelsTest {

    /**
     * The device list and the `memory.fzam` dump are written into this directory, which also
     * serves as `nordemex.home`.
     */
    @TempDir
    static Path home;
    static RifeInstrument rife, rifeFw2, zapper;
    /** Sizes of the memory reads (P1) written to the zapper. */
    static final List<Integer> readWrites = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        // `nordemex.home` and `jd2xx.devices` are set before the driver is built; each line of the
        // file names a product and a serial, with an optional fw2 mark.
        System.setProperty("nordemex.home", home.toString());
        Path devices = Files.writeString(home.resolve("devices.txt"),
                "Ravo Rife/RM000001\nRavo Rife/RM000002/fw2\nRavo Zapper/RZ000009\n");
        System.setProperty("jd2xx.devices", devices.toString());
        JD2XX driver = new JD2XX();
        driver.createDeviceInfoList();
        rife = start(driver.getDeviceInfoDetail(0), false);
        rifeFw2 = start(driver.getDeviceInfoDetail(1), false);
        zapper = start(driver.getDeviceInfoDetail(2), true);
        for (RifeInstrument i : List.of(rife, rifeFw2, zapper)) {
            // Each instrument gets up to 500 × 20 ms, about 10 s, to be ready and to have its
            // firmware packet before any test runs.
            for (int n = 0; n < 500 && !(i.getControler().isReady() && i.getControler().getFirmwarePacket() != null); n++) {
                Thread.sleep(20);
            }
            assertTrue(i.getControler().isReady());
        }
    }

    /** Starts an instrument whose device records the size of each memory read it is sent. */
    private static RifeInstrument start(JD2XX.DeviceInfo info, boolean isZapper) {
        RifeInstrument instrument = new RifeInstrument(info, new RifeLogger(), new Languages(), null, 1f, isZapper, false);
        // The device is replaced before `startAutomaton`, so every packet goes through the
        // counting override.
        instrument.getControler().rifeDevice = new FtdiRifeDevice(info, instrument.getLogger()) {
            @Override
            public boolean writePacket(byte[] packet, long timeout) {
                // Only 0x08 packets to the zapper are logged; the recorded value is the length of
                // the whole write, which may hold several commands.
                if (packet[0] == 0x08 && isZapper) {
                    readWrites.add(packet.length);
                }
                return super.writePacket(packet, timeout);
            }
        };
        instrument.startAutomaton();
        return instrument;
    }

    @AfterAll
    static void stop() {
        List.of(rife, rifeFw2, zapper).forEach(RifeInstrument::stopAutomaton);
    }

    /** Waits until the EDT has shown the last results. */
    private static void flush() throws Exception {
        // `invokeAndWait` on an empty task returns only after every task queued on the EDT before
        // it has run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The table of a memory panel, after the EDT has shown the last results. */
    private static TableModel table(JPanel panel) throws Exception {
        flush();
        // The panel's second child is the scroll pane that holds the table.
        return ((JTable) ((JScrollPane) panel.getComponent(1)).getViewport().getView()).getModel();
    }

    /** Reads FRAM records from..to of the Ravo Rife through FramReader. */
    private static List<PacketReqReadFRAM> readFram(int from, int to) {
        List<PacketReqReadFRAM> read = new ArrayList<>();
        // `run()` is called on the test thread, and the overridden finish callback collects the
        // packets without updating a table.
        new FramReader(from, to, rife.getFramReadPacketStack(), rife.getCommandStack(), new PanelFram(rife) {
            @Override
            public void framReadFinished(boolean ok, String message, List<PacketReqReadFRAM> packets) {
                read.addAll(packets);
            }
        }, (RifeLogger) rife.getLogger()).run();
        return read;
    }

    private static DBFrequencyRecord frequency(long from, long to, long shift, long minutes, long seconds) {
        DBFrequencyRecord f = new DBFrequencyRecord();
        f.freqFrom = from;
        f.freqTo = to;
        f.shiftSpeed = shift;
        f.lenMinutes = minutes;
        f.lenSeconds = seconds;
        // The frequency flags itself as Hz/kHz-capable so the upload path accepts it.
        f.hzKhz = true;
        return f;
    }

    @Test
    void framReadListsEveryRecord() throws Exception {
        PanelFram panel = new PanelFram(rife);
        new FramReader(0, 127, rife.getFramReadPacketStack(), rife.getCommandStack(), panel,
                (RifeLogger) rife.getLogger()).run();
        TableModel rows = table(panel);
        // Reading 0..127 gives one row per address, 128 in all.
        assertEquals(128, rows.getRowCount());
        assertEquals(127, rows.getValueAt(127, 0));
        // Record 127 still holds the fresh pattern, shown as 500 kHz to 500 kHz, 0:01 long, and
        // marked free.
        assertEquals("500 kHz - 500 kHz", rows.getValueAt(127, 2));
        assertEquals("0:01", rows.getValueAt(127, 3));
        assertEquals(Languages.getTranslation("MEM_YES"), rows.getValueAt(127, 5));
        // From..To reads exactly those records
        assertEquals(5, readFram(5, 9).size());
    }

    @Test
    void batchUploadWritesAndAReadShowsThem() throws Exception {
        BatchBufferData batch = new BatchBufferData("ORIGIN_P", "", "Borrelia", null,
                List.of(frequency(1000, 1000, 0, 10, 0), frequency(100000, 200000, 100, 60, 0)));
        BatchUpload panel = new BatchUpload(rife);
        // `join` waits for the upload to finish, so the read below sees the written records.
        panel.upload(batch, 10).join();
        List<PacketReqReadFRAM> read = readFram(10, 11);
        assertEquals("Borrelia", read.get(0).getCureName());
        assertEquals(1000, read.get(0).getConstantFrequencyValue());
        assertEquals(200000, read.get(1).getUpperBound());
        assertEquals(100, read.get(1).getShiftSpeed());
        flush();
        // Report rows 0 and 1 are the two frequencies, and row 2 holds the done message with the
        // count 2.
        assertEquals(String.format(Languages.getTranslation("MEM_WRITE_DONE"), 2), panel.report.get(2));
    }

    @Test
    void aFrequencyThatDoesNotFitIsReportedNotWritten() throws Exception {
        BatchBufferData batch = new BatchBufferData("ORIGIN_P", "", "Misfit", null,
                List.of(frequency(1500, 200000, 100, 60, 0), frequency(1000, 1000, 0, 10, 30)));
        BatchUpload panel = new BatchUpload(rife);
        // When no frequency fits, `upload` returns null and starts no write.
        assertNull(panel.upload(batch, 20));
        flush();
        assertTrue(panel.report.get(0).endsWith(Languages.getTranslation("MEM_NOT_FIT")));
        assertTrue(panel.report.get(1).endsWith(Languages.getTranslation("MEM_NOT_FIT")));
        // Address 20 still reads as free space, so nothing was written.
        assertTrue(readFram(20, 20).get(0).isFreeSpace());
    }

    @Test
    void zapperMemoryRoundTrip() throws Exception {
        MemoryContent panel = new MemoryContent(zapper);
        // `readMemory` and `writeMemory` return null in each successful run here.
        assertNull(panel.readMemory());
        panel.addPatogens(List.of(new BatchBufferData("ORIGIN_P", "", "Candida", null,
                List.of(frequency(2000, 2000, 0, 7, 30), frequency(10000, 20000, 5, 65, 0)))));
        assertNull(panel.writeMemory());
        MemoryContent again = new MemoryContent(zapper);
        assertNull(again.readMemory());
        // The image read back holds the name first, then a header, then frequency records, and
        // empty records after them.
        List<PacketReqReadZapperMemory> image = again.image;
        assertEquals("Candida", image.get(0).getTranslatedCureName());
        assertTrue(image.get(1).isHeaderRecord());
        assertEquals(30, image.get(2).getCureLengthSeconds());
        assertEquals(10000, image.get(3).getLowerBound());
        assertEquals(-1, image.get(4).getStatusByte());
        assertEquals("10000 Hz - 20000 Hz, 5 Hz/s", table(again).getValueAt(3, 2));
        // A dump of the records (bytes 3..26 each) is read back by importFRAM.
        File dump = home.resolve("memory.fzam").toFile();
        // One record's bytes 3..26, 24 bytes, form a valid dump.
        Files.write(dump.toPath(), Arrays.copyOfRange(image.get(0).getContent(), 3, 27));
        AtomicReference<Object> message = new AtomicReference<>();
        AtomicReference<Object> ok = new AtomicReference<>();
        assertEquals("Candida", MemoryContent.importFRAM(dump, zapper.getLogger(), message, ok).get(0).getTranslatedCureName());
        assertEquals(true, ok.get());
        // A 25-byte file gives no records and sets ok to false.
        Files.write(dump.toPath(), new byte[25]);
        assertTrue(MemoryContent.importFRAM(dump, zapper.getLogger(), message, ok).isEmpty());
        assertEquals(false, ok.get());
    }

    @Test
    void framReaderEndsAtAnErrorCodeWithItsMessage() {
        // Codes 4, 258, 65535 and 7 each end the read with their own status text, then one failed
        // finish.
        String[] expected = {String.format(Languages.getTranslation("ERR_READ_FRAM"), (byte) 0, (byte) 200, 0),
            Languages.getErrorMessage(258), Languages.getTranslation("ERR_FRAM_DEVICE_NO"),
            String.format(Languages.getTranslation("ERR_FRAM_READ_REC"), 7, 0)};
        int[] codes = {4, 258, 65535, 7};
        for (int i = 0; i < codes.length; i++) {
            FramReadPacketStack stack = new FramReadPacketStack();
            byte[] reply = new byte[29];
            // Byte 2 is set to 200 and appears in the `ERR_READ_FRAM` text; bytes 27..28 take the
            // code big-endian.
            reply[2] = (byte) 200;
            reply[27] = (byte) (codes[i] >> 8);
            reply[28] = (byte) codes[i];
            // The reply is stacked before the reader runs, so its first wait finds the error at
            // once.
            stack.storeFramPacket(new PacketReqReadFRAM(reply));
            RifeCommandStack commands = new RifeCommandStack();
            List<Object> seen = new ArrayList<>();
            new FramReader(0, 5, stack, commands, new PanelFram(null) {
                @Override
                public void updateStatusBar(String text, boolean showProgress, int progress) {
                    seen.add(text);
                }

                @Override
                public void framReadFinished(boolean ok, String message, List<PacketReqReadFRAM> packets) {
                    seen.add(ok);
                }
            }, null).run();
            assertEquals(List.of(expected[i], false), seen);
            // After the error, no further read commands are left queued.
            assertTrue(commands.isOutputQueueEmpty());
        }
    }

    @Test
    void memoryReadsReachTheDeviceNinePerWrite() {
        readWrites.clear();
        assertNull(new MemoryContent(zapper).readMemory());
        // The first command goes alone, the other 127 in 14 writes of 9 and one of 1.
        List<Integer> expected = new ArrayList<>(Collections.nCopies(16, 9 * 27));
        expected.set(0, 27);
        expected.set(15, 27);
        assertEquals(expected, readWrites);
    }

    @Test
    void replyStackIsChosenByZapperAndFirmware() throws Exception {
        assertFalse(rifeFw2.isZapper());
        assertTrue(rifeFw2.isNewFirmwareVersion());
        for (RifeInstrument i : List.of(rife, rifeFw2, zapper)) {
            // The same FRAM read goes to each instrument, and each waits up to 250 × 20 ms for a
            // reply on either stack.
            i.getCommandStack().putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, new PacketCmdReadFRAM(3).getContent()));
            Object fram = null, zap = null;
            for (int n = 0; n < 250 && fram == null && zap == null; n++) {
                Thread.sleep(20);
                fram = i.getFramReadPacketStack().retrieveFramPacketIfExists();
                zap = i.getZapperReadPacketStack().retrieveFramPacketIfExists();
            }
            // Only the older Ravo Rife sends replies to the FRAM stack; fw2 and the zapper use the
            // zapper stack.
            assertEquals(i == rife, fram != null);
            assertEquals(i != rife, zap != null);
        }
    }
}
