package nordemex.instrument;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jd2xx.JD2XX;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.commandstack.RifeCommandStack;
import nordemex.controler.RifeControler;
import nordemex.cureRunner.RifeCurePacketStack;
import nordemex.devices.ARifeDevice;
import nordemex.devices.FtdiRifeDevice;
import nordemex.gui.ARifeGUI;
import nordemex.gui.EmptyGUI;
import nordemex.gui.GuiStatusBar;
import nordemex.gui.GuiToolbar;
import nordemex.gui.Main;
import nordemex.gui.PanelFram;
import nordemex.gui.PanelOnline;
import nordemex.gui.RifeGUI;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.PacketCmdFirmware;
import nordemex.packets.PacketReqFirmware;

import ravo_zapper.epromReader.EpromReadPacketStack;
import ravo_zapper.epromWriter.EpromWritePacketStack;
import ravo_zapper.gui.BatchUpload;
import ravo_zapper.gui.EPromContent;
import ravo_zapper.gui.MemoryContent;

/**
 * One device: its connection, command stack, packet stacks, controller (run on its own thread)
 * and GUI. The GUI is a wait message until communication is ready, then the device GUI.
 */
public class RifeInstrument {

    private final JD2XX.DeviceInfo deviceInfo;
    private final IRifeLogger logger;
    private final Languages languages;
    private Connection dbConnection;
    private volatile float scale;
    private final boolean zapper;
    private boolean offlineOrigin;
    private volatile boolean connected;
    private volatile String extraMessage = "";
    private volatile String emptyGuiMessage = "WAIT_FOR_DEVICE_READY";
    private final ARifeDevice rifeDevice;
    private final RifeControler controler;
    private final RifeCommandStack commandStack = new RifeCommandStack();
    private final nordemex.framReader.FramReadPacketStack framReadPacketStack =
            new nordemex.framReader.FramReadPacketStack();
    private final nordemex.framWriter.FramWritePacketStack framWritePacketStack =
            new nordemex.framWriter.FramWritePacketStack();
    private final ravo_zapper.framReader.FramReadPacketStack zapperReadPacketStack =
            new ravo_zapper.framReader.FramReadPacketStack();
    private final ravo_zapper.framWriter.FramWritePacketStack zapperWritePacketStack =
            new ravo_zapper.framWriter.FramWritePacketStack();
    private final EpromReadPacketStack epromReadPacketStack = new EpromReadPacketStack();
    private final EpromWritePacketStack epromWritePacketStack = new EpromWritePacketStack();
    private final RifeCurePacketStack curePacketStack = new RifeCurePacketStack();
    private Main parentWindow;
    private Thread automatonThread;
    private boolean automatonWanted;
    private boolean ready;
    private boolean firmwareKnown;
    private volatile ARifeGUI gui;
    private GuiToolbar toolbar;
    private GuiStatusBar statusBar;
    private volatile int activeGUI = 1;
    /** Content panels already built, by number (EDT only). */
    private final Map<Integer, JPanel> panels = new HashMap<>();

    /**
     * Creates the device, its stacks and its controller; startAutomaton connects it.
     * @param deviceInfo FTDI description of the device
     * @param logger the program's log
     * @param languages the texts
     * @param dbConnection database connection (may be null)
     * @param scale font scale
     * @param isZapper whether the device is a zapper
     * @param offlineOrigin whether the device is only remembered, not plugged in
     */
    public RifeInstrument(JD2XX.DeviceInfo deviceInfo, IRifeLogger logger, Languages languages,
            Connection dbConnection, float scale, boolean isZapper, boolean offlineOrigin) {
        this.deviceInfo = deviceInfo;
        this.logger = logger;
        this.languages = languages;
        this.dbConnection = dbConnection;
        this.scale = scale;
        this.zapper = isZapper;
        this.offlineOrigin = offlineOrigin;
        rifeDevice = new FtdiRifeDevice(deviceInfo, logger);
        controler = new RifeControler(commandStack, rifeDevice, logger, languages);
        controler.setRifeInstrument(this);
        controler.setFramReadPacketStack(framReadPacketStack);
        controler.setFramWritePacketStack(framWritePacketStack);
        controler.setFramReadPacketStackZapperMemory(zapperReadPacketStack);
        controler.setFramWritePacketStackZapperMemory(zapperWritePacketStack);
        controler.setEpromReadPacketStack(epromReadPacketStack);
        controler.setEpromWritePacketStack(epromWritePacketStack);
        controler.setCurePacketStack(curePacketStack);
        controler.setFontScale(scale);
    }

    /**
     * Runs the controller on its own thread, once. A remembered (offline) device starts when it
     * is seen plugged in (setOfflineOrigin(false)).
     */
    public synchronized void startAutomaton() {
        automatonWanted = true;
        if (offlineOrigin || automatonThread != null) {
            return;
        }
        automatonThread = new Thread(controler, "RifeControler " + getGUIDeviceName());
        automatonThread.setDaemon(true);
        automatonThread.start();
    }

    /** Stops the controller; it closes the device after its current step. */
    public void stopAutomaton() {
        controler.stopAutomaton();
    }

    /** Marks the device as only remembered (true) or plugged in (false). */
    public synchronized void setOfflineOrigin(boolean offlineOrigin) {
        this.offlineOrigin = offlineOrigin;
        if (!offlineOrigin && automatonWanted) {
            startAutomaton();
        }
    }

    /** @return whether the device is plugged in (a remembered device is not) */
    public synchronized boolean getConnected() {
        return connected && !offlineOrigin;
    }

    /** Sets whether the seeker found the device. */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Called by the controller on every pass through the ready state. The first call queues the
     * firmware request and shows the device GUI; the call after the reply refreshes the toolbar.
     */
    public void communicationReady() {
        if (!ready) {
            ready = true;
            commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                    new PacketCmdFirmware().getContent()));
            SwingUtilities.invokeLater(this::showDeviceGui);
        } else if (!firmwareKnown && controler.getFirmwarePacket() != null) {
            firmwareKnown = true;
            resetGuiToolbars();
        }
    }

    /** Replaces the wait message by the device GUI in the same holder. */
    private void showDeviceGui() {
        ARifeGUI old = getGUI();
        gui = new RifeGUI(this, toolbar, panel(activeGUI), statusBar);
        Toolkit.getDefaultToolkit().removeAWTEventListener(old);
        Container holder = old.getParent();
        if (holder != null) {
            holder.remove(old);
            holder.add(gui);
            holder.revalidate();
            holder.repaint();
        }
        toolbar.resetToolbar();
        scaleFonts(gui, scale);
    }

    /** @return the GUI of the device: the wait message until communication is ready (EDT) */
    public ARifeGUI getGUI() {
        if (gui == null) {
            toolbar = new GuiToolbar(this);
            statusBar = new GuiStatusBar();
            gui = new EmptyGUI(this, toolbar, null, statusBar);
            gui.setWaitMessage(emptyGuiMessage);
            scaleFonts(gui, scale);
        }
        return gui;
    }

    /** @return the content panel with that number, built on first use */
    private JPanel panel(int number) {
        JPanel panel = panels.get(number);
        if (panel == null) {
            switch (number) {
                case 2 -> panel = new PanelFram(this);
                case 4 -> panel = new MemoryContent(this);
                case 5 -> panel = new EPromContent(this);
                case 6 -> panel = new BatchUpload(this);
                default -> panel = new PanelOnline(this);
            }
            panels.put(number, panel);
        }
        return panel;
    }

    /** @return the number of the active content panel */
    public int getActiveGUI() {
        return activeGUI;
    }

    /**
     * Switches the content panel (EDT): 1 PanelOnline, 2 PanelFram, 4 MemoryContent,
     * 5 EPromContent, 6 BatchUpload.
     */
    public void setActiveGUI(int activeGUI) {
        this.activeGUI = activeGUI;
        if (gui instanceof RifeGUI rifeGui) {
            rifeGui.setContentPanel(panel(activeGUI));
            scaleFonts(rifeGui, scale);
        }
        if (toolbar != null) {
            toolbar.resetToolbar();
        }
    }

    /** Shows the batch upload panel (true) or the FRAM panel (false). */
    public void showBatchUpload(boolean batchUpload) {
        setActiveGUI(batchUpload ? 6 : 2);
    }

    /**
     * Sets the wait message of the GUI; "" only translates the current one again.
     * @param key language key of the message
     */
    public void setEmptyGuiMessage(String key) {
        if (!key.isEmpty()) {
            emptyGuiMessage = key;
        }
        SwingUtilities.invokeLater(() -> getGUI().setWaitMessage(key));
    }

    /** @return the language key of the extra message, "" when there is none */
    public String getExtraMessage() {
        return extraMessage;
    }

    /** Sets the language key of the extra message ("" for none). */
    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    /** Shows the toolbar buttons that suit the device. */
    public void resetGuiToolbars() {
        SwingUtilities.invokeLater(() -> getGUI().resetToolbar());
    }

    /** Translates the GUI; content panels not shown are built again when chosen (EDT). */
    public void languageChanged() {
        JPanel active = panels.get(activeGUI);
        panels.values().removeIf(panel -> panel != active);
        getGUI().changeLanguage();
    }

    /** Scales the fonts of the GUI. */
    public void fontSizeChanged(float scale) {
        this.scale = scale;
        controler.setFontScale(scale);
        SwingUtilities.invokeLater(() -> scaleFonts(getGUI(), scale));
    }

    /** Sets every font below the component to its first size times the scale. */
    private static void scaleFonts(Component component, float scale) {
        if (component instanceof JComponent c && c.getFont() != null) {
            Object base = c.getClientProperty("baseFontSize");
            if (base == null) {
                base = c.getFont().getSize2D();
                c.putClientProperty("baseFontSize", base);
            }
            c.setFont(c.getFont().deriveFont((Float) base * scale));
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                scaleFonts(child, scale);
            }
        }
    }

    /** Sets the mouse cursor of the GUI. */
    public void setCursor(Cursor cursor) {
        SwingUtilities.invokeLater(() -> getGUI().setCursor(cursor));
    }

    /** Enables or disables the batch chooser of the online panel. */
    public void setBatchChooseEnabled(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            if (panels.get(1) instanceof PanelOnline online) {
                online.setBatchChooseEnabled(enabled);
            }
        });
    }

    /** @return the tab title: description and serial */
    public String getGUIDeviceName() {
        return deviceInfo.description + " " + ARifeDevice.getSerial(deviceInfo);
    }

    /** @return whether the device has firmware 2 or later (false until the reply comes) */
    public boolean isNewFirmwareVersion() {
        PacketReqFirmware firmware = controler.getFirmwarePacket();
        return firmware != null && firmware.isNewVersion();
    }

    /** Sets the main window; the controller reports to it too. */
    public void setParentWindow(Main parentWindow) {
        this.parentWindow = parentWindow;
        controler.setMainWindow(parentWindow);
    }

    /** @return the main window (null until the device is shown) */
    public Main getParentWindow() {
        return parentWindow;
    }

    /** @return the FTDI description of the device */
    public JD2XX.DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** @return whether the device is a zapper */
    public boolean isZapper() {
        return zapper;
    }

    /** @return the database connection (may be null) */
    public Connection getDbConnection() {
        return dbConnection;
    }

    /** Sets the database connection. */
    public void setDbConnection(Connection dbConnection) {
        this.dbConnection = dbConnection;
    }

    /** @return the font scale */
    public float getScale() {
        return scale;
    }

    /** @return the program's log */
    public IRifeLogger getLogger() {
        return logger;
    }

    /** @return the texts */
    public Languages getLanguages() {
        return languages;
    }

    /** @return the controller */
    public RifeControler getControler() {
        return controler;
    }

    /** @return the command stack the controller sends from */
    public RifeCommandStack getCommandStack() {
        return commandStack;
    }

    /** @return the device */
    public ARifeDevice getRifeDevice() {
        return rifeDevice;
    }

    /** @return FRAM read replies (Ravo Rife, old firmware) */
    public nordemex.framReader.FramReadPacketStack getFramReadPacketStack() {
        return framReadPacketStack;
    }

    /** @return FRAM write replies (Ravo Rife, old firmware) */
    public nordemex.framWriter.FramWritePacketStack getFramWritePacketStack() {
        return framWritePacketStack;
    }

    /** @return zapper-memory read replies */
    public ravo_zapper.framReader.FramReadPacketStack getZapperReadPacketStack() {
        return zapperReadPacketStack;
    }

    /** @return zapper-memory write replies */
    public ravo_zapper.framWriter.FramWritePacketStack getZapperWritePacketStack() {
        return zapperWritePacketStack;
    }

    /** @return EPROM read replies */
    public EpromReadPacketStack getEpromReadPacketStack() {
        return epromReadPacketStack;
    }

    /** @return EPROM write replies */
    public EpromWritePacketStack getEpromWritePacketStack() {
        return epromWritePacketStack;
    }

    /** @return cure replies */
    public RifeCurePacketStack getCurePacketStack() {
        return curePacketStack;
    }
}
