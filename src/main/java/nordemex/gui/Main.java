package nordemex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.core.config.Configurator;

import nordemex.RavoRifeProperties;
import nordemex.clipboard.BatchBufferModel;
import nordemex.db.gui.Patogens;
import nordemex.db.proc.DBCreator;
import nordemex.framWriter.RRTabbedPane;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.loggers.RifeLogger;
import nordemex.seeker.RifeSeeker;

/**
 * The main window: one tab per device, the menus, and the program's start.
 */
public class Main extends JFrame implements IRifeDeviceViewer {

    /** The clipboard of batches shared by the patogen list and the device panels. */
    public BatchBufferModel batchBuffer = new BatchBufferModel();
    private final IConfig config;
    private final Connection dbConnection;
    private final IRifeLogger logger;
    private final ContextHelp helper = new ContextHelp();
    private volatile float scale = Float.parseFloat(RavoRifeProperties.getString("FontScale", "1"));
    private final List<AbstractButton> menus = new ArrayList<>();
    /** The devices in tab order. */
    final List<RifeInstrument> instruments = new CopyOnWriteArrayList<>();
    final RRTabbedPane tabs = new RRTabbedPane();
    RifeSeeker seeker;

    /**
     * Starts the program; the argument "SP" selects the ConfigSP variant.
     */
    public static void main(String[] args) throws Exception {
        start(args);
    }

    /** Starts the program and returns its window (the JVM keeps running). */
    static Main start(String[] args) throws Exception {
        IConfig config = args.length > 0 && "SP".equals(args[0]) ? new ConfigSP() : new ConfigRR();
        RavoRifeProperties.load(config.getIniFileName());
        // log4j2.xml writes to ${sys:nordemex.home}
        System.setProperty("nordemex.home", RavoRifeProperties.getHomeFolder().getPath());
        Configurator.reconfigure();
        PrintStream log = new PrintStream(new CustomOutputStream(), true);
        System.setOut(log);
        System.setErr(log);
        Languages.setLanguage(RavoRifeProperties.getString("Language", "en"));
        IRifeLogger logger = new RifeLogger();
        Connection conn = config.useDatabase() ? DBCreator.getCreator().openConnection(logger) : null;
        // Patogens reads the group it shows first from the system property Group
        String group = RavoRifeProperties.getString("LastGroup", "");
        if (group.isEmpty() && conn != null) {
            group = String.valueOf(DBCreator.getCreator().getFirstGroupId(conn, logger));
        }
        System.setProperty("Group", group);
        Main[] main = new Main[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new Main(config, conn, logger);
            main[0].setVisible(true);
        });
        main[0].seeker = new RifeSeeker(main[0], logger, new Languages(), conn, main[0].scale);
        Thread seekerThread = new Thread(main[0].seeker, "RifeSeeker");
        seekerThread.setDaemon(true);
        seekerThread.start();
        return main[0];
    }

    private Main(IConfig config, Connection dbConnection, IRifeLogger logger) {
        super(String.format(config.getVersionText(), config.getVersionNumber()));
        this.config = config;
        this.dbConnection = dbConnection;
        this.logger = logger;
        // ARifeGUI expects its GUI in a holder panel, in the tabbed pane, in a panel, in the
        // content pane
        JPanel tabsPanel = new JPanel(new BorderLayout());
        tabsPanel.add(tabs);
        getContentPane().add(tabsPanel);
        setJMenuBar(createMenus());
        translateMenus();
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                shutdown();
                System.exit(0);
            }
        });
        setSize(900, 600);
        setLocationRelativeTo(null);
    }

    private JMenuBar createMenus() {
        JMenu mnuDatabase = newMenu("mnuDatabase");
        JMenu mnuSettings = newMenu("mnuSettings");
        JMenu mnuLanguages = newMenu("mnuLanguages");
        JMenu mnuFont = newMenu("mnuFont");
        JMenu mnuHelp = newMenu("mnuHelp");
        JMenuItem mnuPatogens = newItem(mnuDatabase, "mnupatogenslist", this::showPatogens);
        mnuSettings.add(mnuLanguages);
        mnuSettings.add(mnuFont);
        newItem(mnuHelp, "mnuHelpContents", () -> showMessageDialog(this,
                "<html><body width='400'>" + helper.getHelpText(),
                Languages.getTranslation("mnuHelpContents"), JOptionPane.INFORMATION_MESSAGE));
        newItem(mnuHelp, "mnuHelpAbout", () -> showMessageDialog(this,
                String.format(Languages.getTranslation("ABOUT_TEXT"), config.getProgramName(),
                        config.getVersionNumber()),
                Languages.getTranslation("mnuHelpAbout"), JOptionPane.INFORMATION_MESSAGE));
        ButtonGroup languages = new ButtonGroup();
        newChoice(mnuLanguages, languages, "English", "en".equals(Languages.getLanguage()),
                () -> changeLanguage("en"));
        newChoice(mnuLanguages, languages, "Čeština", "cs".equals(Languages.getLanguage()),
                () -> changeLanguage("cs"));
        ButtonGroup fonts = new ButtonGroup();
        for (float size : new float[] {1f, 1.25f, 1.5f}) {
            newChoice(mnuFont, fonts, Math.round(size * 100) + " %", size == scale,
                    () -> changeFontSize(size));
        }
        for (AbstractButton menu : menus) {
            config.activateComponent(menu, menu.getName());
        }
        mnuPatogens.setEnabled(mnuPatogens.isEnabled() && dbConnection != null);
        JMenuBar bar = new JMenuBar();
        bar.add(mnuDatabase);
        bar.add(mnuSettings);
        bar.add(mnuHelp);
        return bar;
    }

    private JMenu newMenu(String name) {
        JMenu menu = new JMenu();
        menu.setName(name);
        menus.add(menu);
        return menu;
    }

    private JMenuItem newItem(JMenu parent, String name, Runnable action) {
        JMenuItem item = new JMenuItem();
        item.setName(name);
        item.addActionListener(e -> action.run());
        parent.add(item);
        menus.add(item);
        return item;
    }

    private void newChoice(JMenu parent, ButtonGroup group, String text, boolean selected, Runnable action) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(text, selected);
        item.addActionListener(e -> action.run());
        group.add(item);
        parent.add(item);
    }

    /** @return the menu or menu item with that name, or null */
    AbstractButton getMenu(String name) {
        return menus.stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }

    /** Menu texts: the language key of a menu is its name. */
    private void translateMenus() {
        for (AbstractButton menu : menus) {
            menu.setText(Languages.getTranslation(menu.getName()));
        }
    }

    private void showPatogens() {
        helper.setComponentName("mnupatogenslist");
        Patogens patogens = new Patogens(this, true, dbConnection, logger, false);
        // The packed size shows every control; setDefaultSizeAndLocation would cut it to 700 x 500.
        patogens.reScale(scale);
        patogens.setLocationRelativeTo(this);
        patogens.setVisible(true);
    }

    private void changeLanguage(String code) {
        Languages.setLanguage(code);
        RavoRifeProperties.setString("Language", code);
        translateMenus();
        seeker.languageChanged();
    }

    private void changeFontSize(float size) {
        scale = size;
        RavoRifeProperties.setString("FontScale", String.valueOf(size));
        seeker.fontSizeChanged(size);
        for (Window window : getOwnedWindows()) {
            if (window instanceof Patogens patogens && patogens.isShowing()) {
                patogens.reScale(size);
            }
        }
    }

    /** Stops the seeker and the devices, saves the group shown last and closes the database. */
    void shutdown() {
        seeker.stop();
        RavoRifeProperties.setString("LastGroup", System.getProperty("Group", ""));
        if (dbConnection != null) {
            try {
                dbConnection.close();
            } catch (SQLException ex) {
                logger.logError(getClass().getName(), ex);
            }
        }
        dispose();
    }

    /** Shows the device in a new tab titled with its name. */
    @Override
    public void addDevice(RifeInstrument instrument) {
        instrument.setParentWindow(this);
        SwingUtilities.invokeLater(() -> {
            JPanel holder = new JPanel(new BorderLayout());
            holder.add(instrument.getGUI());
            instruments.add(instrument);
            tabs.addTab(instrument.getGUIDeviceName(), holder);
            repaint();
        });
    }

    /** Repaints the window and greys the tabs of devices that are not connected. */
    @Override
    public void repaint() {
        super.repaint();
        SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < instruments.size() && i < tabs.getTabCount(); i++) {
                tabs.setForegroundAt(i, instruments.get(i).getConnected() ? null : Color.GRAY);
            }
        });
    }

    /**
     * Shows a message box; from another thread it is shown later on the event thread, unless the
     * window has been closed by then.
     */
    public void showMessageDialog(Component parent, Object message, String title, int messageType) {
        if (SwingUtilities.isEventDispatchThread()) {
            JOptionPane.showMessageDialog(parent, message, title, messageType);
        } else {
            SwingUtilities.invokeLater(() -> {
                if (isDisplayable()) {
                    JOptionPane.showMessageDialog(parent, message, title, messageType);
                }
            });
        }
    }

    /**
     * Called by a device's controller on every pass through its ready state. Nothing to do: each
     * tab shows its own device's state.
     */
    public void zapperReady(boolean ready) {
    }

    /** @return the context help (the help page last picked) */
    public ContextHelp getHelper() {
        return helper;
    }

    /** @return the database connection, null without a database */
    public Connection getDbConnection() {
        return dbConnection;
    }

    /** @return the program's log */
    public IRifeLogger getLogger() {
        return logger;
    }

    /** @return the font scale (1, 1.25 or 1.5) */
    public float getScale() {
        return scale;
    }

    /** @return the program variant */
    public IConfig getConfig() {
        return config;
    }
}
