package nordemex.seeker;

import java.awt.Cursor;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jd2xx.JD2XX;

import nordemex.Util;
import nordemex.controler.ERifeControlerStates;
import nordemex.devices.ARifeDevice;
import nordemex.gui.IRifeDeviceViewer;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;

/**
 * The class operates in anothre thread and looks for USB device Ravo Rife. It is run as a thread.
 */
public abstract class ARifeSeeker implements Runnable {

    /** Delay between seeks */
    private long delayBetweenSeeks = 2000;
    /** Whenever it process seeking for devices or not */
    private volatile boolean process;
    /** Number of the newest seek cycle; an older cycle ends at its next check. */
    private volatile int cycle;
    /** Last seek */
    private long lastSeek;
    /** List of all Rife Instruments. */
    protected List<RifeInstrument> rifeInstruments = new CopyOnWriteArrayList<RifeInstrument>();
    /** List of all last found instruments */
    private List<RifeInstrument> lastFoundInstruments;
    /** Rife device viewer */
    private IRifeDeviceViewer deviceViewer;
    /** FTDI driver/object */
    protected JD2XX driver = new JD2XX();
    /** Access to general logger */
    protected IRifeLogger logger;
    /** Current language settings */
    protected Languages languages;
    /** Database connection instance */
    protected Connection dbConnection;
    /** Found device info for a zapper */
    protected JD2XX.DeviceInfo foundZapperDeviceInfo;
    /** Do seek */
    protected boolean doSeek;

    /**
     * Contructs the object.
     * 
     * @param deviceViewer
     *            Access to device viewer
     * @param logger
     *            Access to general logger
     * @param languages
     *            Current language settings
     * @param dbConnection
     *            Database connection instance
     */
    public ARifeSeeker(IRifeDeviceViewer deviceViewer, IRifeLogger logger, Languages languages,
	    Connection dbConnection) {
	this.deviceViewer = deviceViewer;
	this.logger = logger;
	this.languages = languages;
	this.dbConnection = dbConnection;
	// Registers this instance globally; a later seeker replaces it.
	Util.seeker = this;
	doSeek = true;
    }

    /**
     * Main thread method for searching devices.
     */
    public void run() {
	process = true;
	// runSeekCycle blocks the calling thread until pause or stop clears process, or until a
	// restart after pause starts a newer cycle.
	runSeekCycle();
    }

    /**
     * Stops the application
     */
    public void stop() {
	// The loop ends only after the current wait has elapsed, at most delayBetweenSeeks later,
	// unless the seeker is notified.
	process = false;
	for (int i = 0; i < rifeInstruments.size(); i++) {
	    rifeInstruments.get(i).stopAutomaton();
	}
    }

    /**
     * Pauses the application
     */
    public void pause() {
	// Unlike stop, the automatons of the instruments keep running.
	process = false;
    }

    /**
     * Restarts the application
     */
    public void restart() {
	process = true;
	// The cycle runs on a thread of its own, so the call returns at once. A paused cycle still in
	// its wait is woken by the new cycle, sees that it is no longer the newest and ends.
	Thread seekThread = new Thread(this::runSeekCycle, "RifeSeeker");
	seekThread.setDaemon(true);
	seekThread.start();
    }

    /**
     * Stores a new database instance into all managed Rife Instruments.
     * 
     * @param dbConnection
     *            New database connection
     */
    public void setNewDbConnection(Connection dbConnection) {
	this.dbConnection = dbConnection;
	for (int i = 0; i < rifeInstruments.size(); i++) {
	    rifeInstruments.get(i).setDbConnection(dbConnection);
	}
    }

    /**
     * Sets the mouse cursor how shape to use of all managed Rife Instruments.
     * 
     * @param cursor
     *            The cursor
     */
    public void setCursor(Cursor cursor) {
	for (int i = 0; i < rifeInstruments.size(); i++) {
	    rifeInstruments.get(i).setCursor(cursor);
	}
    }

    /**
     * Sets whether Batch Choose is enabled in Batch control on all managed Rife
     * Instruments.
     * 
     * @param enabled
     *            Whether Batch Choose should be enabled on all Rife Instruments
     */
    public void setBatchChooseEnabled(boolean enabled) {
	for (int i = 0; i < rifeInstruments.size(); i++) {
	    rifeInstruments.get(i).setBatchChooseEnabled(enabled);
	}
    }

    /**
     * Sets a delay between seeks.
     * 
     * @param milliseconds
     */
    public void setDelayBetweenSeeks(long milliseconds) {
	// Takes effect at the next wait. A value of 0 makes wait block until notify, and a negative
	// value makes wait throw IllegalArgumentException.
	delayBetweenSeeks = milliseconds;
    }

    /**
     * Main method of the class. Run through thread loop again and agin and seeks
     * for devices. In case a device is found, it is added as a new Rife
     * Instrument and Batch.
     */
    private void runSeekCycle() {
	int ownCycle;
	synchronized (this) {
	    ownCycle = ++cycle;
	    notifyAll();
	}
	lastSeek = System.currentTimeMillis();
	while (process && ownCycle == cycle) {
	    // With seeking off, the loop keeps running but does not scan.
	    if (doSeek) {
		checkDevices();
	    }
	    synchronized (this) {
		try {
		    // Waiting on this monitor lets a notify on the seeker end the delay early. An
		    // interrupt is logged and the loop continues.
		    wait(delayBetweenSeeks);
		} catch (InterruptedException ex) {
		    logger.logAutomaton(ERifeControlerStates.RCS_START, null, ex.toString());
		}
	    }
	}
    }

    /**
     * Checks whether all necessary devices are connected.
     */
    private void checkDevices() {
	lastFoundInstruments = findDevices();

	// Any new device connected
	if (lastFoundInstruments != null) {
	    for (RifeInstrument rifeInstrument : lastFoundInstruments) {
		boolean found = false;
		if (rifeInstruments != null) {
		    for (int i = 0; i < rifeInstruments.size() && !found; i++) {
			// Zappers are matched by description only, other devices by serial. Two zappers with
			// the same description count as one.
			if (rifeInstrument.isZapper()) {
			    // It is zapper
			    if (rifeInstruments.get(i).isZapper() && rifeInstruments.get(i).getDeviceInfo().description
				    .equals(rifeInstrument.getDeviceInfo().description)) {
				// Found match. It is previously connected device.
				found = true;
			    }
			} else {
			    // RR device
			    if (ARifeDevice.getSerial(rifeInstruments.get(i).getDeviceInfo())
				    .equals(ARifeDevice.getSerial(rifeInstrument.getDeviceInfo()))) {
				// Found match. It is previously connected device.
				if (!rifeInstruments.get(i).getConnected()) {
				    // Device was offline and maybe in Engeneer status.
				    rifeInstruments.get(i).setOfflineOrigin(false);
				    // A device coming back after being offline has its offline state cleared and
				    // its toolbars rebuilt.
				    rifeInstruments.get(i).resetGuiToolbars();
				}
				found = true;
			    }
			}
		    }
		}
		// A new device has its automaton started before it is added to the list and shown.
		if (!found) {
		    // Found a new device.
		    rifeInstrument.startAutomaton();
		    rifeInstrument.setConnected(true);

		    rifeInstruments.add(rifeInstrument);
		    deviceViewer.addDevice(rifeInstrument);
		}
	    }
	}

	// Any device has been disconnected
	if (rifeInstruments != null) {
	    // Instruments are never removed; each is only marked connected or disconnected.
	    for (RifeInstrument rifeInstrument : rifeInstruments) {
		boolean found = false;
		if (lastFoundInstruments != null) {
		    for (int i = 0; i < lastFoundInstruments.size() && !found; i++) {
			if (rifeInstrument.isZapper()) {
			    // It can be also zapper.
			    if (lastFoundInstruments.get(i).isZapper() && rifeInstrument.getDeviceInfo().description
				    .equals(lastFoundInstruments.get(i).getDeviceInfo().description)) {
				found = true;
			    }
			} else {
			    // RR device
			    if ((ARifeDevice.getSerial(lastFoundInstruments.get(i).getDeviceInfo()) != null)
				    && ARifeDevice.getSerial(lastFoundInstruments.get(i).getDeviceInfo())
					    .equals(ARifeDevice.getSerial(rifeInstrument.getDeviceInfo()))) {
				found = true;
			    }
			}
		    }
		}
		// Store the found status
		boolean wasConnected = rifeInstrument.getConnected();
		rifeInstrument.setConnected(found);
		if (wasConnected != found) {
		    deviceViewer.repaint();
		}
	    }
	}
	// Repaints after every scan, even when nothing changed.
	deviceViewer.repaint();
    }

    /**
     * Creates GUI description for a device.
     * 
     * @param deviceInfo
     *            Device information.
     * @return Returns GUI description of a device.
     */
    protected String createGUIDescription(JD2XX.DeviceInfo deviceInfo) {
	return String.format("%s %s", deviceInfo.description, ARifeDevice.getSerial(deviceInfo));
    }

    /**
     * This method is responsible for finding all connected devices.
     * 
     * @return List of all found devices including previously connected ones.
     */
    abstract protected List<RifeInstrument> findDevices();

    /**
     * Starts operations after language is changed.
     */
    public void languageChanged() {
	for (int i = 0; i < rifeInstruments.size(); i++) {
	    rifeInstruments.get(i).languageChanged();
	}
    }

    /**
     * Starts operations after font size chaned by the user.
     * 
     * @param scale
     *            Scaling factor.
     */
    public void fontSizeChanged(float scale) {
	for (int i = 0; i < rifeInstruments.size(); i++) {
	    rifeInstruments.get(i).fontSizeChanged(scale);
	}
    }

    /**
     * Sets whether a thread seekes or not.
     * 
     * @param doSeek
     *            Do seek
     */
    public void setDoSeek(boolean doSeek) {
	this.doSeek = doSeek;
    }

}
