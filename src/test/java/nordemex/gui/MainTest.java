/*
 * Starts the whole program with Main.start in a temporary home folder and drives it as a user
 * would, through menus and Swing events. The driver lists devices from devices.txt in that folder,
 * and tests rewrite that file while the program runs to plug devices in and take them out. start
 * shortens the seeker's delay to 200 ms and wakes it, so discovery follows each change quickly.
 * await polls until the windows catch up, and tearDown shuts the window and returns to English so
 * each test starts in the same state.
 */
package nordemex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.db.gui.Patogens;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.packets.PacketCmdFrequency;

/** The program as it starts: Main, the seeker, the devices of the stand-in and the menus. */
class MainTest {

    @TempDir
    Path home;
    private Main main;

    @BeforeEach
    void setUp() {
        // Both properties must be set before Main.start reads them; each test gets a new folder,
        // so what one test saves is not seen by the next.
        System.setProperty("nordemex.home", home.toString());
        System.setProperty("jd2xx.devices", home.resolve("devices.txt").toString());
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(main::shutdown);
        // The language is static in Languages and outlives the window, so it is reset here.
        Languages.setLanguage("en");
    }

    private void devices(String... lines) throws Exception {
        Files.write(home.resolve("devices.txt"), List.of(lines));
    }

    private void start(String... args) throws Exception {
        main = Main.start(args);
        main.seeker.setDelayBetweenSeeks(200);
        // notify needs the seeker's monitor held; it wakes a seeker waiting on it, so the shorter
        // delay applies without waiting out the current pause.
        synchronized (main.seeker) {
            main.seeker.notify();
        }
    }

    /**
     * The same home folder is kept, so the new window shows what the old one saved.
     */
    private void restart() throws Exception {
        SwingUtilities.invokeAndWait(main::shutdown);
        Languages.setLanguage("en");
        start();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 60 s and fails with "timed out" after that.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /** Waits until the device of tab i shows its device GUI and has its firmware version. */
    private RifeInstrument connected(int i) throws InterruptedException {
        // A device counts as connected only when its tab exists, its GUI has become a RifeGUI and
        // its firmware packet has arrived.
        await(() -> main.instruments.size() > i && main.instruments.get(i).getGUI() instanceof RifeGUI
                && main.instruments.get(i).getControler().getFirmwarePacket() != null);
        return main.instruments.get(i);
    }

    /**
     * Searches depth first by component name and returns the first match, or null if there is
     * none.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            Component found = name.equals(child.getName()) ? child
                    : child instanceof Container ct ? find(ct, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(String menu, int item) throws Exception {
        // invokeAndWait, so what the click does on the event thread is done when this returns.
        SwingUtilities.invokeAndWait(() -> ((JMenu) main.getMenu(menu)).getItem(item).doClick());
    }

    /** Clicks a menu item that opens a window of the main window; returns that window. */
    private Window open(String menu, Class<?> type) throws Exception {
        // invokeLater, because a modal window would block invokeAndWait until closed; the window
        // is then found as a showing window of the type owned by the main window.
        SwingUtilities.invokeLater(() -> main.getMenu(menu).doClick());
        Window[] w = new Window[1];
        await(() -> (w[0] = Arrays.stream(Window.getWindows()).filter(x -> type.isInstance(x)
                && x.isShowing() && x.getOwner() == main).findFirst().orElse(null)) != null);
        return w[0];
    }

    private static String labels(Container c) {
        StringBuilder text = new StringBuilder();
        for (Component child : c.getComponents()) {
            // Joins the texts of all labels, depth first, looking inside other containers.
            text.append(child instanceof JLabel l ? l.getText() : child instanceof Container ct ? labels(ct) : "");
        }
        return text.toString();
    }

    private String dialogText(String menu) throws Exception {
        JDialog dialog = (JDialog) open(menu, JDialog.class);
        String text = labels(dialog.getContentPane());
        SwingUtilities.invokeAndWait(dialog::dispose);
        return text;
    }

    @Test
    void startShowsOneTabPerDevice() throws Exception {
        devices("Ravo Rife/RR3001", "Ravo Zapper/RZ3001");
        start();
        await(() -> main.tabs.getTabCount() == 2);
        assertEquals("Ravo Rife RR3001", main.tabs.getTitleAt(0));
        assertEquals("Ravo Zapper RZ000001", main.tabs.getTitleAt(1));
        assertEquals("Ravo Rife 1.0", main.getTitle());
        for (String name : new String[] {"mnuDatabase", "mnupatogenslist", "mnuSettings", "mnuLanguages",
                "mnuFont", "mnuHelp", "mnuHelpContents", "mnuHelpAbout"}) {
            assertTrue(main.getMenu(name).isVisible() && main.getMenu(name).isEnabled(), name);
        }
    }

    @Test
    void discoveryFollowsTheDevicesFile() throws Exception {
        // Two remembered devices, one marked as a zapper, are missing from devices.txt, so they
        // appear as extra gray tabs beside the one listed device: three tabs.
        Files.writeString(home.resolve("RavoRife.ini"), "CheckedDevices=RR3109,RZ000001\nIs_zapper.RZ000001=true\n");
        devices("Ravo Rife/RR3101");
        start();
        await(() -> main.tabs.getTabCount() == 3 && Color.GRAY.equals(main.tabs.getForegroundAt(1))
                && Color.GRAY.equals(main.tabs.getForegroundAt(2)));
        assertEquals("Ravo Rife RR3109", main.tabs.getTitleAt(1));
        devices("Ravo Rife/RR3101", "Ravo Rife/RR3102");
        // A new line in the file gives a fourth tab.
        await(() -> main.tabs.getTabCount() == 4);
        devices("Ravo Rife/RR3102");
        // Dropping the first device from the file grays its tab and marks it disconnected, without
        // removing the tab.
        await(() -> Color.GRAY.equals(main.tabs.getForegroundAt(0)) && !main.instruments.get(0).getConnected());
        devices("Ravo Rife/RR3101", "Ravo Rife/RR3102", "Ravo Rife/RR3109", "Ravo Zapper/RZ000001");
        await(() -> !Color.GRAY.equals(main.tabs.getForegroundAt(0)) && main.instruments.get(0).getConnected());
        // the remembered devices, the zapper too, connect once they are plugged in
        connected(1);
        connected(2);
    }

    @Test
    void seekingRestartsAfterPause() throws Exception {
        // Threads that exist before start, so seeker threads left by earlier windows are not
        // counted.
        Set<Thread> others = Thread.getAllStackTraces().keySet();
        start();
        main.seeker.pause();
        // restart must return within 5 s after pause; the preemptive assert runs it on another
        // thread and fails if it blocks.
        assertTimeoutPreemptively(Duration.ofSeconds(5), main.seeker::restart);
        devices("Ravo Rife/RR3151");
        // The device added after restart gets a tab, so seeking has resumed.
        await(() -> main.tabs.getTabCount() == 1);
        // the paused cycle has ended: one seeking thread of this window is left
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("RifeSeeker") && !others.contains(t)).count() == 1);
    }

    @Test
    void connectionShowsDeviceGuiAfterFirmware() throws Exception {
        // The fw2 flag makes the second device report the newer firmware, which shows btnMemory in
        // place of btnFram.
        devices("Ravo Rife/RR3201", "Ravo Rife/RR3202/fw2");
        start();
        RifeInstrument oldFirmware = connected(0);
        RifeInstrument newFirmware = connected(1);
        assertFalse(oldFirmware.isNewFirmwareVersion());
        assertTrue(newFirmware.isNewFirmwareVersion());
        await(() -> find(oldFirmware.getGUI(), "btnFram").isVisible()
                && find(newFirmware.getGUI(), "btnMemory").isVisible()
                && !find(newFirmware.getGUI(), "btnFram").isVisible());
    }

    @Test
    void silentDeviceShowsCannotConnect() throws Exception {
        // The nosync device never synchronizes, so its empty GUI first shows the wait text and
        // then the cannot-connect text.
        devices("Ravo Rife/RR3301/nosync");
        start();
        await(() -> main.instruments.size() == 1);
        JLabel label = (JLabel) ((EmptyGUI) main.instruments.get(0).getGUI()).getEmptyPanel().getComponent(0);
        await(() -> label.getText().equals(Languages.getTranslation("WAIT_FOR_DEVICE_READY")));
        await(() -> label.getText().equals(Languages.getTranslation("CANNOT_CONNECT_THIS_VERSION")));
    }

    @Test
    void languageRetranslatesAndPersists() throws Exception {
        devices("Ravo Rife/RR3401", "Ravo Rife/RR3402/nosync");
        start();
        RifeInstrument device = connected(0);
        await(() -> main.instruments.size() == 2);
        // Item 1 of the languages menu sets Czech, which the "cs" check after the restart
        // confirms.
        click("mnuLanguages", 1);
        assertEquals("Nastavení", main.getMenu("mnuSettings").getText());
        JLabel wait = (JLabel) ((EmptyGUI) main.instruments.get(1).getGUI()).getEmptyPanel().getComponent(0);
        // Besides the menus, both the connected device's GUI and the waiting device's text are
        // translated again.
        await(() -> "Paměť".equals(((AbstractButton) find(device.getGUI(), "btnFram")).getText())
                && "Čekám na přístroj...".equals(wait.getText()));
        restart();
        assertEquals("cs", Languages.getLanguage());
        assertEquals("Nápověda", main.getMenu("mnuHelp").getText());
        // Both property files must have the same keys, so no text is missing in either language.
        Properties en = new Properties();
        Properties cs = new Properties();
        en.load(new InputStreamReader(Languages.class.getResourceAsStream("en.properties"), StandardCharsets.UTF_8));
        cs.load(new InputStreamReader(Languages.class.getResourceAsStream("cs.properties"), StandardCharsets.UTF_8));
        assertEquals(en.keySet(), cs.keySet());
    }

    @Test
    void fontSizeRescalesAndPersists() throws Exception {
        devices("Ravo Rife/RR3501");
        start();
        Component button = find(connected(0).getGUI(), "btnOnline");
        float size = button.getFont().getSize2D();
        // Item 2 of the font menu is the 1.5 scale, so fonts grow to 1.5 times their size.
        click("mnuFont", 2);
        await(() -> button.getFont().getSize2D() == size * 1.5f);
        Patogens patogens = (Patogens) open("mnupatogenslist", Patogens.class);
        // 781 times 1.5 is 1171.5, which becomes 1172 after rounding.
        assertEquals(1172, patogens.getWidth()); // its packed width 781 times 1.5
        SwingUtilities.invokeAndWait(() -> patogens.setVisible(false));
        restart();
        assertEquals(1.5f, main.getScale());
        // The scale and the menu item selected for it both survive the restart.
        assertTrue(((JMenu) main.getMenu("mnuFont")).getItem(2).isSelected());
    }

    @Test
    void contextHelpFollowsTheMouse() throws Exception {
        devices("Ravo Rife/RR3601");
        start();
        Component gui = connected(0).getGUI();
        SwingUtilities.invokeAndWait(() -> {
            Point p = gui.getLocationOnScreen();
            // A mouse entering the device GUI at (5, 5) must choose that GUI's help page, which
            // Help Contents then shows.
            gui.dispatchEvent(new MouseEvent(gui, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, p.x + 5, p.y + 5, 0,
                    false, MouseEvent.NOBUTTON));
        });
        assertEquals("onlinegui", main.getHelper().getComponentName());
        assertTrue(dialogText("mnuHelpContents").contains(Languages.getTranslation("HELP_onlinegui")));
        assertTrue(dialogText("mnuHelpAbout").contains("Ravo Rife, version 1.0"));
    }

    @Test
    void deviceGuiWorksInOtherContainers() throws Exception {
        devices("Ravo Rife/RR3651");
        start();
        // The device GUI is moved into containers that are not the main window's: a plain tabbed
        // pane, then an internal frame of a subclass; adding it to the frame takes it out of the
        // holder.
        ARifeGUI gui = connected(0).getGUI();
        JFrame window = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            // a plain tabbed pane is not the main window's, so there is no tab to select
            JPanel holder = new JPanel(new BorderLayout());
            holder.add(gui);
            new JTabbedPane().addTab("x", holder);
            gui.bringToFront();
            // an internal frame of a subclass: entering the device GUI still chooses its help page
            JInternalFrame frame = new JInternalFrame() {
            };
            frame.getContentPane().add(gui);
            JDesktopPane desktop = new JDesktopPane();
            desktop.add(frame);
            frame.setBounds(0, 0, 300, 200);
            frame.setVisible(true);
            window.add(desktop);
            window.setSize(400, 300);
            window.setVisible(true);
        });
        // Set to "main" first, so the check below proves the mouse event chose the page.
        main.getHelper().setComponentName("main");
        SwingUtilities.invokeAndWait(() -> {
            Point p = gui.getLocationOnScreen();
            gui.mouseMoved(new MouseEvent(gui, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, p.x + 5, p.y + 5, 0,
                    false, MouseEvent.NOBUTTON));
            window.dispose();
        });
        assertEquals("onlinegui", main.getHelper().getComponentName());
    }

    @Test
    void variantSpShowsItsMenusWithoutDatabase() throws Exception {
        devices("Ravo Rife/RR3701");
        // The "SP" argument starts the variant with its own title, without the database menu or
        // help contents, and without a database connection or file.
        start("SP");
        assertEquals("Biotrohn 1.01", main.getTitle());
        assertFalse(main.getMenu("mnuDatabase").isVisible() || main.getMenu("mnuHelpContents").isVisible());
        assertTrue(main.getMenu("mnuHelp").isVisible() && main.getMenu("mnuFont").isVisible());
        assertNull(main.getDbConnection());
        assertFalse(Files.exists(home.resolve("nordemex.mv.db")));
        Container gui = connected(0).getGUI();
        // The variant also hides the memory buttons of the device GUI.
        assertFalse(find(gui, "btnFram").isVisible() || find(gui, "btnEprom").isVisible());
    }

    @Test
    void logReceivesAutomatonDeviceAndPrintedLines() throws Exception {
        devices("Ravo Rife/RR3801");
        start();
        RifeInstrument device = connected(0);
        // Lines printed to System.out must also reach the log file.
        System.out.println("printed line");
        // unplugged, then asked for the frequency while no cure runs: the device answers with a
        // hardware error, and the reconnect fails
        devices();
        // The frequency request goes onto the device's command stack as a command event holding
        // the packet's bytes.
        device.getCommandStack().putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                new PacketCmdFrequency().getContent()));
        Path log = home.resolve("rifelogger.log");
        await(() -> read(log).contains(Languages.getTranslation("HW_ERR_2")) && read(log).contains("FtdiRifeDevice"));
        // The connection earlier logged RCS_FIRMWARE_VER, and the printed line is there too.
        assertTrue(read(log).contains("RCS_FIRMWARE_VER") && read(log).contains("printed line"));
    }

    private static String read(Path file) {
        // Returns an empty string while the log does not exist yet, so await keeps polling instead
        // of failing.
        try {
            return Files.readString(file);
        } catch (Exception ex) {
            return "";
        }
    }
}
