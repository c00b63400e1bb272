/*
 * Drives the patogen list dialog through the whole program, started once for the class in a
 * temporary home folder whose database connection and logger the tests share. Each test stores its
 * own patogens through DBCreator, opens the dialog from the main menu and closes it with its Close
 * button after the test, so the next test opens it afresh. Helpers read the dialog's private
 * fields by reflection and run work on the event thread and wait for it. Buttons that open modal
 * windows are clicked with invokeLater, so the test thread can find the window with waitFor and
 * answer it with answer.
 */
package nordemex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nordemex.PatogenImportResolver;
import nordemex.RavoRifeUtils;
import nordemex.clipboard.BufferFrame;
import nordemex.db.gui.ListDialog;
import nordemex.db.gui.Patogens;
import nordemex.db.proc.DBCreator;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.db.proc.DBPatogenRecord;
import nordemex.db.proc.FrequenciesDataModel;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.EPacketTypes;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketCmdWriteZapperMemory;
import nordemex.packets.PacketReqReadZapperMemory;

/**
 * The jobs of the patogen list, done as a user does them from the main window's menu on a fresh
 * data folder.
 */
class PatogensTest {
    static final DBCreator DB = DBCreator.getCreator();
    static Main main;
    static Connection conn;
    static IRifeLogger log;
    Patogens p;

    @BeforeAll
    static void startProgram() throws Exception {
        System.setProperty("nordemex.home", Files.createTempDirectory("dbhome").toString());
        // Main.start may redirect System.out; restoring it keeps this test's output on the
        // console.
        PrintStream out = System.out;
        main = Main.start(new String[0]);
        System.setOut(out);
        conn = main.getDbConnection();
        log = main.getLogger();
    }

    @AfterEach
    void close() throws Exception {
        // Closing through the dialog's own button, and waiting for it, leaves no list open for the
        // next test.
        edt(() -> ((JButton) fieldOf(p, "btnClose")).doClick());
    }

    /** Stores a patogen of group 1 with frequencies (from, to, shift) and returns its id. */
    static long patogen(String name, long... freqs) {
        long id = DB.getNewPatogenID(conn, log);
        DB.saveNewPatogenRecord(conn, log, new DBPatogenRecord(id, 1, name, name, ""));
        // Frequencies come in triples of from, to and shift, each with the next frequency id; for
        // example 1000, 1000, 0, 2000, 3000, 5 stores a constant 1000 and a 2000..3000 sweep with
        // shift 5, both 30 minutes long.
        for (int i = 0; i < freqs.length; i += 3) {
            DB.saveFrequency(conn, log, new PacketCmdRunCure("", freqs[i], freqs[i + 1], (byte) 0,
                    (int) freqs[i + 2], 0, 30, 0), id, DB.getNewFrequencyID(id, conn, log));
        }
        return id;
    }

    void open() throws Exception {
        // invokeLater, since the dialog may be modal and would block an invokeAndWait.
        SwingUtilities.invokeLater(() -> main.getMenu("mnupatogenslist").doClick());
        p = waitFor(Patogens.class);
    }

    @SuppressWarnings("unchecked")
    static <T> T fieldOf(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so the field must be declared
        // there and not in a superclass.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(o);
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the event thread and waits for it (and so for what was queued before). */
    static void edt(Job job) throws Exception {
        // An exception from the job comes back from get wrapped in an ExecutionException, and a
        // job that does not finish within 20 s fails with a TimeoutException.
        FutureTask<Object> task = new FutureTask<>(() -> {
            job.run();
            return null;
        });
        SwingUtilities.invokeLater(task);
        task.get(20, TimeUnit.SECONDS);
    }

    /** Clicks a button of the dialog whose action opens a modal window. */
    void click(String button) throws Exception {
        AbstractButton b = fieldOf(p, button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for a showing window that is or holds a component of the type. */
    static <T> T waitFor(Class<T> type) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s; only showing windows count, and the window
        // itself wins over a component inside it.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<T> found = all(w, type, new ArrayList<>());
                if (w.isShowing() && (type.isInstance(w) || !found.isEmpty())) {
                    return type.isInstance(w) ? type.cast(w) : found.get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static <T> List<T> all(Container c, Class<T> type, List<T> found) {
        // Depth first, with each component added before the ones inside it.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                all((Container) k, type, found);
            }
        }
        return found;
    }

    /** Presses the button with the translated text, without waiting when it opens a modal window. */
    static void press(Container c, String key) {
        // The first button whose text equals the key's translation is pressed.
        for (JButton b : all(c, JButton.class, new ArrayList<>())) {
            if (b.getText().equals(Languages.getTranslation(key))) {
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + key);
    }

    /** Waits for a message or question, answers it and returns its text. */
    static String answer(Object value) throws Exception {
        // Setting a value on the pane closes its dialog; 0 chooses the first option.
        JOptionPane pane = waitFor(JOptionPane.class);
        edt(() -> pane.setValue(value));
        return pane.getMessage().toString();
    }

    static String tr(String key, Object... args) {
        // The translation is a format string, and args fill its placeholders.
        return String.format(Languages.getTranslation(key), args);
    }

    int rows() throws Exception {
        // The explicit type argument is needed because T cannot be inferred from the getRowCount
        // call.
        return this.<JTable>fieldOf(p, "tablePatogens").getRowCount();
    }

    void select(String table, int... rows) throws Exception {
        JTable t = fieldOf(p, table);
        edt(() -> {
            t.clearSelection();
            for (int r : rows) {
                t.addRowSelectionInterval(r, r);
            }
        });
    }

    void type(Object owner, String field, String text) throws Exception {
        JTextComponent c = fieldOf(owner, field);
        edt(() -> c.setText(text));
    }

    @Test
    void listShowsGroupTabsAndStatistics() throws Exception {
        patogen("ListA", 100, 100, 0);
        // Group 2 is inserted directly, so the dialog shows tabs for groups 1 and 2 and the
        // all-patogens tab last.
        sql("INSERT INTO patogen_groups VALUES (?, 'Second', '')", 2);
        open();
        JTabbedPane tabs = fieldOf(p, "tpGroups");
        assertEquals(3, tabs.getTabCount());
        assertEquals(Languages.getTranslation("TXT_ALL_PATOGENS"), tabs.getTitleAt(2));
        assertTrue(rows() > 0);
        assertEquals(tr("PTG_FR_STAT", DB.getNumberOfPatogens(conn, log), DB.getNumberOfFrequencies(conn, log)),
                this.<JLabel>fieldOf(p, "lblPatogensInfo").getText());
        // Selecting a tab stores its group id in the "Group" system property; group 2 has no
        // patogens, so the table is empty.
        edt(() -> tabs.setSelectedIndex(1));
        assertEquals(0, rows());
        assertEquals("2", System.getProperty("Group"));
        edt(() -> tabs.setSelectedIndex(0));
        assertEquals("1", System.getProperty("Group"));
    }

    static void sql(String sql, long param) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, param);
            ps.execute();
        }
    }

    @Test
    void filtersMarkFrequenciesAndFindContinues() throws Exception {
        patogen("FiltB one", 7000, 7000, 0);
        patogen("FiltC two", 9000, 9500, 10);
        open();
        type(p, "txtFilter", "filt");
        // The name filter ignores case, so "filt" keeps both patogens.
        assertEquals(2, rows());
        type(p, "txtFilterFrequency", "7");
        // Read as Hz, 7 matches neither patogen.
        assertEquals(0, rows());
        edt(() -> this.<AbstractButton>fieldOf(p, "rbKHz").doClick());
        // Switching to kHz makes 7 mean 7000, which matches FiltB's constant frequency; that
        // frequency is then marked in the frequency table.
        assertEquals(1, rows());
        select("tablePatogens", 0);
        JTable frequencies = fieldOf(p, "tableFrequencies");
        assertTrue(((FrequenciesDataModel) frequencies.getModel()).isMarked(0));
        type(p, "txtFilterFrequency", "");
        type(p, "txtFind", "two");
        JTable t = fieldOf(p, "tablePatogens");
        // Typing in the find field selects the first row whose name, column 1, contains the text.
        assertEquals("FiltC two", t.getValueAt(t.getSelectedRow(), 1));
        type(p, "txtFind", "filt");
        JTextComponent find = fieldOf(p, "txtFind");
        // Enter moves the selection on to the next match, here row 1.
        edt(() -> find.dispatchEvent(new KeyEvent(find, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        assertEquals(1, t.getSelectedRow());
        type(p, "txtFind", "nothing like it");
        // With no match the find field turns red.
        assertEquals(Color.red, find.getForeground());
    }

    @Test
    void addEditAndDeletePatogenWithWarnings() throws Exception {
        long used = patogen("Used one", 500, 500, 0);
        // Linking "Used one" to a patient's batch makes its deletion show the list of its users.
        sql("INSERT INTO patients VALUES (?, 'Jan')", 1);
        sql("INSERT INTO batches VALUES (?, 1, NULL)", 1);
        sql("INSERT INTO batch_patogens VALUES (1, ?)", used);
        open();
        long count = DB.getNumberOfPatogens(conn, log);
        edt(() -> this.<JButton>fieldOf(p, "btnAddPatogen").doClick());
        type(p, "txtShortName", "Fresh");
        click("btnOK");
        // Without a long name nothing is saved; the count check below confirms it.
        assertEquals(Languages.getTranslation("NO_SAVE_NO_LONG_NAME"), answer(0));
        type(p, "taLongName", "Used one");
        click("btnOK");
        // A long name already used by another patogen is refused as a duplicate, and the message
        // names the new short name.
        assertEquals(tr("PTG_DUP_NO_SAVE", "Fresh"), answer(0));
        type(p, "taLongName", "Fresh patogen");
        // A short name with accented letters fails the cure-name check and is refused.
        type(p, "txtShortName", "Žluťoučký kůň");
        click("btnOK");
        assertEquals(tr("ERR_IN_NAME_NO_SAVE", Languages.getTranslation("CHK_CURE_NAME")), answer(0));
        assertEquals(count, DB.getNumberOfPatogens(conn, log));
        type(p, "txtShortName", "Fresh");
        // No message is expected now, so OK is clicked through edt and waited for.
        edt(() -> this.<JButton>fieldOf(p, "btnOK").doClick());
        assertEquals(count + 1, DB.getNumberOfPatogens(conn, log));
        edt(() -> this.<JButton>fieldOf(p, "btnEditPatogen").doClick());
        type(p, "taDescription", "edited");
        edt(() -> this.<JButton>fieldOf(p, "btnOK").doClick());
        // The edit is saved under the same long name, and the filter by that name finds the new
        // description.
        assertEquals("edited", DB.loadAllPatogensFlt(conn, -1, "Fresh patogen", log).get(0).description);
        JTable t = fieldOf(p, "tablePatogens");
        // Rows are searched by name in column 1, since their order depends on the other tests'
        // patogens.
        for (int row = 0; row < t.getRowCount(); row++) {
            if (t.getValueAt(row, 1).equals("Used one")) {
                select("tablePatogens", row);
            }
        }
        click("btnDeletePatogen");
        answer(RavoRifeUtils.localizedOptions[0]);
        // After the confirmation, the list of the patogen's users asks again, and the answer
        // deletes it; the count returns to its start, one added and one deleted.
        press(waitFor(ListDialog.class), "YES_FOR_THIS_PTG");
        // Run on the event thread, this returns only after the queued delete work, with the list
        // showing again.
        edt(() -> waitFor(Patogens.class));
        assertEquals(count, DB.getNumberOfPatogens(conn, log));
    }

    /** Clicks OK of the frequency editor. */
    static void ok(FrequencyEdit edit) {
        // The editor's OK is its root pane's default button.
        SwingUtilities.invokeLater(() -> edit.getRootPane().getDefaultButton().doClick());
    }

    @Test
    void frequenciesAddEditLengthAndDelete() throws Exception {
        long id = patogen("Freqs");
        open();
        type(p, "txtFilter", "Freqs");
        select("tablePatogens", 0);
        click("btnAddFreq");
        FrequencyEdit edit = waitFor(FrequencyEdit.class);
        type(edit, "txtFrom", "0");
        ok(edit);
        // A frequency of 0 is refused with a message, which is answered so the editor stays open.
        answer(0);
        // 2.5 read as kHz is stored as 2500.
        type(edit, "txtFrom", "2.5");
        edt(() -> this.<AbstractButton>fieldOf(edit, "rbKHz").doClick());
        ok(edit);
        select("tableFrequencies", 0);
        click("btnEditFreq");
        FrequencyEdit sweep = waitFor(FrequencyEdit.class);
        edt(() -> this.<AbstractButton>fieldOf(sweep, "rbSweep").doClick());
        type(sweep, "txtTo", "3");
        type(sweep, "txtShift", "1");
        type(sweep, "txtMinutes", "25");
        ok(sweep);
        edt(() -> waitFor(Patogens.class));
        DBFrequencyRecord saved = DB.loadFrequenciesForPatogen(id, conn, log).get(0);
        // Values are stored in Hz with hzKhz false, even though they were entered in kHz.
        assertEquals(List.of(2500L, 3000L, 1L, false), List.of(saved.freqFrom, saved.freqTo, saved.shiftSpeed, saved.hzKhz));
        // A second frequency, id 2, of 700 lasting 1 minute.
        DB.saveFrequency(conn, log, new PacketCmdRunCure("", 700, 700, (byte) 0, 0, 0, 1, 0), id, 2);
        select("tablePatogens", 0);
        select("tableFrequencies", 0, 1);
        click("btnEditFreq");
        FrequencyEdit times = waitFor(FrequencyEdit.class);
        // With two rows chosen the frequency field is disabled, so only the shared length can be
        // edited.
        assertFalse(this.<JTextComponent>fieldOf(times, "txtFrom").isEnabled());
        type(times, "txtMinutes", "20");
        ok(times);
        answer(0); // the 2500..3000 Hz sweep at 1 Hz/s needs 25 minutes
        type(times, "txtMinutes", "40");
        ok(times);
        edt(() -> waitFor(Patogens.class));
        // 40 minutes is long enough, so both rows take it.
        assertEquals(List.of(40L, 40L), DB.loadFrequenciesForPatogen(id, conn, log).stream()
                .map(r -> r.lenMinutes).toList());
        select("tableFrequencies", 0, 1);
        click("btnDeleteFreq");
        // Both chosen frequencies are deleted after the confirmation.
        answer(RavoRifeUtils.localizedOptions[0]);
        edt(() -> waitFor(Patogens.class));
        assertEquals(0, DB.loadFrequenciesForPatogen(id, conn, log).size());
    }

    @Test
    void bufferTakesPatogensAndInsertsThemBack() throws Exception {
        patogen("Buff", 1000, 1000, 0, 2000, 3000, 5);
        open();
        type(p, "txtFilter", "Buff");
        select("tablePatogens", 0);
        int before = main.batchBuffer.getRowCount();
        edt(() -> this.<JButton>fieldOf(p, "btnAddToCache").doClick());
        // The patogen takes one row of the buffer, however many frequencies it has, and the Cache
        // button shows the new count in parentheses.
        assertEquals(before + 1, main.batchBuffer.getRowCount());
        assertTrue(this.<JButton>fieldOf(p, "btnCache").getText().endsWith("(" + (before + 1) + ")"));
        click("btnCache");
        JTable list = all(waitFor(BufferFrame.class), JTable.class, new ArrayList<>()).get(0);
        // The new row was added at index before.
        edt(() -> list.setRowSelectionInterval(before, before));
        press(waitFor(BufferFrame.class), "btnInsertFromBuffer");
        press(waitFor(PatogenImportResolver.class), "btnOK");
        edt(() -> waitFor(Patogens.class));
        // The inserted copy's long name starts with "Buff (r. 001", and it keeps both frequencies.
        List<DBPatogenRecord> copies = DB.loadAllPatogensFlt(conn, -1, "Buff (r. 001", log);
        assertEquals(1, copies.size());
        assertEquals(2, DB.loadFrequenciesForPatogen(copies.get(0).IDPatogen, conn, log).size());
    }

    /** Writes memory records (text = header, else frequency) as a .fzam file. */
    static File fzam(Object... records) throws Exception {
        File file = File.createTempFile("memory", ".fzam");
        // Each record is 24 bytes, the packet's content without its first 3 bytes, so the file
        // holds 24 times the number of records.
        byte[] data = new byte[24 * records.length];
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(record(i, records[i]).getContent(), 3, data, 24 * i, 24);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    static PacketCmdWriteZapperMemory record(int address, Object r) {
        // A string makes a header record, null uses the address-only constructor, and anything
        // else must be a frequency packet.
        return r instanceof String ? new PacketCmdWriteZapperMemory(address, (String) r)
                : r == null ? new PacketCmdWriteZapperMemory(address)
                : new PacketCmdWriteZapperMemory(address, (PacketCmdRunCure) r);
    }

    /** Imports the file through the chooser and returns the resolver. */
    PatogenImportResolver importFile(File file) throws Exception {
        click("btnImportFzam");
        // The import button opens the file chooser, whose approval is done on the event thread.
        JFileChooser chooser = waitFor(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        return waitFor(PatogenImportResolver.class);
    }

    @Test
    void memoryFileBecomesPatogensAndMissingHeaderIsRefused() throws Exception {
        PacketCmdRunCure constant = new PacketCmdRunCure("", 728, 728, (byte) 0, 0, 0, 3, 0);
        open();
        // Two headers come before each frequency, and their texts are joined into the long name,
        // so "Borrelia" and "Burgdorferi" make "BorreliaBurgdorferi"; the result message reports 2
        // and 0.
        press(importFile(fzam("Borrelia", "Burgdorferi", constant, "Borrelia", "", constant)), "btnOK");
        assertTrue(answer(0).endsWith(tr("MSG_IMPORT_RESULT", 2, 0)));
        assertEquals(1, DB.loadAllPatogensFlt(conn, -1, "BorreliaBurgdorferi", log).size());
        long count = DB.getNumberOfPatogens(conn, log);
        // "Ascaris" is followed by a frequency instead of a second header, so the resolver's OK is
        // never enabled and nothing is saved.
        PatogenImportResolver refused = importFile(fzam("Ascaris", constant, "x"));
        assertFalse(all(refused, JButton.class, new ArrayList<>()).stream()
                .anyMatch(b -> b.isEnabled() && b.getText().equals(Languages.getTranslation("btnOK"))));
        edt(refused::dispose);
        assertTrue(answer(0).startsWith(Languages.getTranslation("MSG_ZAPPER_FRAM_MISSING_SECOND_HEADER")));
        assertEquals(count, DB.getNumberOfPatogens(conn, log));
    }

    @Test
    void headerPairsNameTheFrequenciesAfterThem() throws Exception {
        PacketCmdRunCure f = new PacketCmdRunCure("", 100, 100, (byte) 0, 0, 0, 1, 0);
        PacketCmdRunCure g = new PacketCmdRunCure("", 1000, 2000, (byte) 0, 10, 1, 15, 0);
        List<PacketReqReadZapperMemory> packets = new ArrayList<>();
        // PairOne owns f, while the null record adds no frequency; PairTwo owns the six records
        // after its headers.
        Object[] records = {"Pair", "One", f, null, "Pair", "Two", g, f, g, f, g, f};
        for (int i = 0; i < records.length; i++) {
            // Each write packet is padded to 29 bytes and given the PACKET_0B type byte, so it can
            // be read as a memory reply.
            byte[] reply = Arrays.copyOf(record(i, records[i]).getContent(), 29);
            reply[0] = EPacketTypes.PACKET_0B.getTypeByte();
            packets.add(new PacketReqReadZapperMemory(reply));
        }
        open();
        // convertPacketsToPatogens is called directly here, so the private importOK flag is set by
        // hand first.
        Field importOK = Patogens.class.getDeclaredField("importOK");
        importOK.setAccessible(true);
        importOK.set(p, true);
        SwingUtilities.invokeLater(() -> p.convertPacketsToPatogens(packets));
        PatogenImportResolver resolver = waitFor(PatogenImportResolver.class);
        JTable table = all(resolver, JTable.class, new ArrayList<>()).get(0);
        // Column 2 holds the joined name and column 3 the number of frequencies: PairOne 1,
        // PairTwo 6.
        assertEquals(List.of("PairOne", 1, "PairTwo", 6), List.of(table.getValueAt(0, 2),
                table.getValueAt(0, 3), table.getValueAt(1, 2), table.getValueAt(1, 3)));
        assertEquals(2, table.getRowCount());
        press(resolver, "btnOK");
        edt(() -> waitFor(Patogens.class));
        // The frequencies are read back by freqTo, so the sweep g shows 2000 and the constant f
        // shows 100.
        long id = DB.loadAllPatogensFlt(conn, -1, "PairTwo", log).get(0).IDPatogen;
        // the file's order, and 75 minutes as 1:15
        assertEquals(List.of("2000 1:15", "100 0:1", "2000 1:15", "100 0:1", "2000 1:15", "100 0:1"),
                DB.loadFrequenciesForPatogen(id, conn, log).stream()
                        .map(r -> r.freqTo + " " + r.lenHours + ":" + r.lenMinutes).toList());
    }
}
