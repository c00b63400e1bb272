/*
 * Drives a serial device through a state machine that runs on one thread: run or resetAutomaton
 * opens the device and then stays in startAutomaton, which switches on the volatile state field
 * until process turns false. Each pass does one of three things: it moves the handshake on (sync,
 * then a Haloo exchange until PACKET_07 arrives), it takes one input from the device or the shared
 * RifeCommandStack and writes it, or it collects the replies to commands already written. Replies
 * go to whichever FRAM, zapper memory, EPROM or cure packet stack has been set. Communication
 * errors pass through RCS_COMM_ERR, which clears the command stack, and hardware errors pass
 * through RCS_HW_ERR; both lead back to RCS_START to reconnect. Other threads watch progress
 * through getState, getActualState, isReady, waitForReady and canStartReadWriteFRAM, and end the
 * loop with stopAutomaton.
 */
package nordemex.controler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import jd2xx.JD2XXEvent;
import jd2xx.JD2XXEventListener;

import nordemex.EInputEventTypes;
import nordemex.RifeCommands;
import nordemex.RifeInputEvent;
import nordemex.commandstack.RifeCommandStack;
import nordemex.cureRunner.RifeCurePacketStack;
import nordemex.devices.ARifeDevice;
import nordemex.devices.FtdiWriter;
import nordemex.framReader.FramReadPacketStack;
import nordemex.framWriter.FramWritePacketStack;
import nordemex.gui.Main;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.loggers.RifeLogger;
import nordemex.packets.APacket;
import nordemex.packets.EPacketTypes;
import nordemex.packets.PacketAnsHalooToRIFE;
import nordemex.packets.PacketAskHalooFromPC;
import nordemex.packets.PacketCmdBeep;
import nordemex.packets.PacketCmdFrequency;
import nordemex.packets.PacketCmdPrint;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketCmdWriteFRAM;
import nordemex.packets.PacketCmdWriteZapperMemory;
import nordemex.packets.PacketReqFirmware;
import nordemex.packets.PacketReqFrequency;
import nordemex.packets.PacketReqPrint;
import nordemex.packets.PacketReqReadEprom;
import nordemex.packets.PacketReqReadFRAM;
import nordemex.packets.PacketReqReadZapperMemory;
import nordemex.packets.PacketReqRunCure;
import nordemex.packets.PacketReqStopCure;
import nordemex.packets.PacketReqWriteEprom;
import nordemex.packets.PacketReqWriteFRAM;
import nordemex.packets.RifePackets;

import ravo_zapper.epromReader.EpromReadPacketStack;
import ravo_zapper.epromWriter.EpromWritePacketStack;

/**
 * Implements Runnable so the automaton can be given a thread of its own. As a JD2XXEventListener
 * it receives device events in jd2xxEvent, but that body is empty, so all device traffic goes
 * through the polling reads inside the loop.
 */
public class RifeControler implements Runnable, JD2XXEventListener {

    /**
     * Current automaton state, null until initAutomaton first runs, which waitForReady and isReady
     * check for. The loop thread writes it on every transition, while other threads read it
     * through getState, getActualState, waitForReady, isReady and canStartReadWriteFRAM. Being
     * volatile, each new state is visible to them without locking.
     */
    private volatile ERifeControlerStates state;
    /**
     * Loop flag for startAutomaton: initAutomaton sets it true and stopAutomaton sets it false. It
     * is tested only at the top of each pass. A pass that is blocked in readPacket therefore
     * finishes first, after up to millisecondsWaitNext, before the loop ends and closes the
     * device.
     */
    private volatile boolean process;
    /** The thread that runs the automaton loop; null when no loop runs. */
    private volatile Thread automatonThread;
    /**
     * Shared queue of pending commands. readInput takes at most one command per pass in the ready
     * and cure states. The multi-packet commands P1, P2, P9 and P10 drain everything still queued
     * after their first packet within the same pass.
     */
    private RifeCommandStack commandStack;
    /**
     * Device used for every open, read, write and close in the loop. It is public, and it is also
     * replaced through setRifeDevice, which first stops a running loop and waits for it to end.
     */
    public ARifeDevice rifeDevice;
    private IRifeLogger logger;
    private Languages languages;
    /**
     * Destinations for the replies collected in RCS_READ_FRAM and RCS_WRITE_FRAM. The nordemex
     * pair serves instruments that are neither zappers nor on new firmware; the ravo_zapper pair
     * serves all others. Any of them may be null, in which case replies are still counted toward
     * numberOfSentCommands but are not stored.
     */
    private nordemex.framReader.FramReadPacketStack framReadPacketStack;
    private nordemex.framWriter.FramWritePacketStack framWritePacketStack;
    private ravo_zapper.framReader.FramReadPacketStack framReadPacketStackZapperMemory;
    private ravo_zapper.framWriter.FramWritePacketStack framWritePacketStackZapperMemory;
    /**
     * Destinations for the replies in RCS_READ_EPROM and RCS_WRITE_EPROM. As with the FRAM stacks,
     * null means each reply is counted but dropped.
     */
    private EpromReadPacketStack epromReadPacketStack;
    private EpromWritePacketStack epromWritePacketStack;
    /**
     * Receives the cure start, stop, frequency and print replies. Every store is preceded by
     * setValidPacket(true). When this is null the stores are skipped, but the state transitions
     * are unchanged.
     */
    private RifeCurePacketStack curePacketStack;
    private PacketCmdWriteFRAM lastCmdPacketWriteFRAM;
    private PacketReqWriteFRAM lastReqPacketWriteFRAM;
    private PacketCmdWriteZapperMemory lastCmdPacketWriteZapperMemory;
    /**
     * Print command kept by COMMAND_P3 so that RCS_WRITE_DISPLAY can compare the device's
     * PACKET_23 echo with it. It is overwritten by each new print command outside a cure.
     */
    private PacketCmdPrint lastCmdPacketPrint;
    private PacketReqPrint lastReqPacketPrint;
    private PacketCmdBeep lastCmdPacketBeep;
    /**
     * Run-cure command kept by COMMAND_P4. RCS_START_CURE compares the PACKET_43 reply with it by
     * calling contentsEqual with the argument 3.
     */
    private PacketCmdRunCure lastCmdPacketRunCure;
    private PacketReqRunCure lastReqPacketRunCure;
    private PacketCmdFrequency packetCmdFrequency;
    /**
     * Last firmware reply. It is set in RCS_FIRMWARE_VER and handed out by getFirmwarePacket, and
     * it stays null until a PACKET_9B reply has arrived.
     */
    private PacketReqFirmware lastReqPacketFirmware;
    //de tijd in milli seconden die wordt gewacht op een packet
    private long millisecondsWaitFirst;
    //de tijd in milliseconden die wordt gewacht op een antwoordpacket
    private long millisecondsWaitNext;
    //de tijd in milliseconden die checkPacket op een packet wacht
    private long millisecondsWaitCheck;
    //de tijd in milliseconden die wordt gewacht op inkomende commands als er geen communicatie is
    private long millisecondsWithoutCommunication;
    // de laatste keer dat er met de apparaat is gecomminiceerd
    private long lastCommunication;
    // het aantal commands dat naar de apparaat is gestuurd
    private int numberOfSentCommands;
    // het aantal responses dat op verzonden commands is ontvangen
    private int numberOfResponses;
    private PacketCmdPrint packetCmdPrintClearDisplay;
    /**
     * Only stored and returned by the two accessors; this class does not use it otherwise. It
     * reads 0 until setFontScale is called.
     */
    private float fontScale;
    /**
     * Window that hosts the connection error dialog and receives zapperReady. RCS_COMM_READY
     * checks it for null before calling zapperReady.
     */
    private Main mainWindow;
    /**
     * Instrument whose connection state and firmware kind steer the loop. RCS_COMM_READY, the FRAM
     * read and write states and the repeated sync-failure branch all call it, so it has to be set
     * before the loop reaches any of them.
     */
    private RifeInstrument instrument;
    /**
     * Sentinel that canStartReadWriteFRAM returns when nothing blocks a transfer. Every other
     * return value of that method is a translated reason text, so callers compare the result
     * against this constant.
     */
    public static final String READ_FRAM_CAN_START = "READ_FRAM_CAN_START";
    // number of failed syncs after which the device is reported as not connectable
    private static final int MAX_FAILED_SYNC = 2;

    /**
     *  Constructs a new RifeControler
     */
    public RifeControler(RifeCommandStack commandStack,
            ARifeDevice rifeDevice,
            IRifeLogger logger,
            Languages languages) {
        // Neither instrument nor mainWindow is set here, and the packet stacks start as null; all
        // of them are wired later through their setters.
        this.commandStack = commandStack;
        this.rifeDevice = rifeDevice;
        this.logger = logger;
        this.languages = languages;
        framReadPacketStack = null;
        framWritePacketStack = null;
        framReadPacketStackZapperMemory = null;
        framWritePacketStackZapperMemory = null;
        // Passed as the second argument of every writePacket call in the loop.
        // setMillisecondsToWaitForPacket replaces it, and the change takes effect from the next
        // write on.
        millisecondsWaitFirst = 450L;
        // Timeout for readPacket and readSynchronization. A silent device holds a waiting state
        // for up to 8 seconds per read before a timeout event or a failed sync comes back.
        millisecondsWaitNext = 8000L;
        // Shorter timeout used by checkPacket just before a print or beep is written, so a quiet
        // device delays those commands by at most a quarter second.
        millisecondsWaitCheck = 250L;
        // Pause in RCS_COMM_READY when neither the device nor the command stack had input. This
        // keeps the idle loop from spinning at full speed.
        millisecondsWithoutCommunication = 500;
        // -1 marks that no read has happened yet. readPacket and checkPacket overwrite it with the
        // time of each read, including reads that ended in a timeout.
        lastCommunication = -1;
        packetCmdFrequency = new PacketCmdFrequency();
        lastReqPacketFirmware = null;
        fontScale = 0;
    }

    public void enableOutput(boolean enable) {
        // Passes the switch straight to the logger. The FRAM read error paths in the loop turn
        // output back on themselves, whatever was set here.
        logger.enableOutput(enable);
    }

    /**
     *  Stelt de verwijzing naar het ftdi device in
     */
    public void setRifeDevice(ARifeDevice rifeDevice) {
        // The running loop reads the rifeDevice field on every use. It is stopped first, and its
        // end awaited, so that it closes its own device before the next device is used.
        stopAndWaitForEnd();
        this.rifeDevice = rifeDevice;
    }

    public void setRifeInstrument(RifeInstrument instrument) {
        this.instrument = instrument;
    }

    /**
     *  Stelt de schaal van het lettertype in
     */
    public void setFontScale(float newScale) {
        this.fontScale = newScale;
    }

    public float getFontScale() {
        return this.fontScale;
    }

    /**
     *  Stelt de verwijzing naar het hoofdvenster in
     */
    public void setMainWindow(Main mainWindow) {
        this.mainWindow = mainWindow;
    }

    public Main getMainWindow() {
        return this.mainWindow;
    }

    /**
     * The main program for the RifeControler class
     */
    public void run() {
        // initAutomaton opens the device, then startAutomaton loops on the calling thread until
        // stopAutomaton is called. run therefore returns only after the device has been closed and
        // the state is RCS_STOPPED.
        initAutomaton();
        startAutomaton();
    }

    /**
     *  Stop het automaat
     */
    public void stopAutomaton() {
        // Only clears the flag and returns at once. The loop notices it at the start of its next
        // pass, then removes the listener, closes the device and sets RCS_STOPPED. Callers that
        // must wait for that use stopAndWaitForEnd.
        process = false;
    }

    /**
     * Stops the automaton and waits until a loop running on another thread has closed its device
     * and ended.
     */
    private void stopAndWaitForEnd() {
        stopAutomaton();
        // Snapshot of the loop thread. A null value means no loop is running, so the wait is
        // skipped entirely.
        Thread loop = automatonThread;
        // The current-thread check keeps the loop thread from waiting on itself, which would never
        // end, when setRifeDevice or resetAutomaton is called from inside the loop. The wait polls
        // liveness every 10 ms rather than joining the thread.
        while (loop != null && loop != Thread.currentThread() && loop.isAlive()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // On interruption the flag is restored for the caller, and the method returns even
                // though the loop may still be running.
                Thread.currentThread().interrupt();
                return;
            }
            // Reread because the loop clears the field as its very last step. If a new loop has
            // started meanwhile, the wait continues on that thread as well.
            loop = automatonThread;
        }
    }

    /**
     *  Geeft aan hoeveel milli seconden er op een packet wordt gewacht
     *
     *@param  milliseconds  het aantal milli seconden
     */
    public void setMillisecondsToWaitForPacket(long milliseconds) {
        // Sets the write timeout for the writePacket calls that follow; the read timeouts
        // millisecondsWaitNext and millisecondsWaitCheck are not affected.
        millisecondsWaitFirst = milliseconds;
    }

    /**
     *  Stelt de verwijzing naar de FramReadPacketStack in
     */
    public void setFramReadPacketStack(FramReadPacketStack framReadPacketStack) {
        // The loop reads this field each time a FRAM reply arrives. Setting null makes later
        // replies count without being stored.
        this.framReadPacketStack = framReadPacketStack;
    }

    /**
     *  Stelt de verwijzing naar de FramWritePacketStack in
     */
    public void setFramWritePacketStack(FramWritePacketStack framWritePacketStack) {
        this.framWritePacketStack = framWritePacketStack;
    }

    /**
     *  Stelt de verwijzing naar de ravo_zapper.FramReadPacketStack in
     */
    public void setFramReadPacketStackZapperMemory(ravo_zapper.framReader.FramReadPacketStack framReadPacketStack) {
        this.framReadPacketStackZapperMemory = framReadPacketStack;
    }

    /**
     *  Stelt de verwijzing naar de ravo_zapper.FramWritePacketStack in
     */
    public void setFramWritePacketStackZapperMemory(ravo_zapper.framWriter.FramWritePacketStack framWritePacketStack) {
        this.framWritePacketStackZapperMemory = framWritePacketStack;
    }

    /**
     *  Set EPROM read packet stack
     *
     */
    public void setEpromReadPacketStack(EpromReadPacketStack epromReadPacketStack) {
        // Used for every PACKET_4B reply in RCS_READ_EPROM. Null makes those replies count without
        // being stored.
        this.epromReadPacketStack = epromReadPacketStack;
    }

    /**
     *  Set EPROM write packet stack
     *
     */
    public void setEpromWritePacketStack(EpromWritePacketStack epromWritePacketStack) {
        this.epromWritePacketStack = epromWritePacketStack;
    }

    /**
     *  Stelt de verwijzing naar de CurePacketStack in
     */
    public void setCurePacketStack(RifeCurePacketStack cureRunnerPacketStack) {
        this.curePacketStack = cureRunnerPacketStack;
    }

    public void closeDevice() {
        // Closes the device directly without stopping the loop. A running loop reopens it on its
        // next pass through RCS_START.
        rifeDevice.closeDevice();
    }

    public void resetAutomaton() {
        // A loop running on another thread is stopped and awaited first. The caller's thread then
        // runs the loop, so resetAutomaton blocks until the automaton is stopped again.
        stopAndWaitForEnd();
        initAutomaton();
        startAutomaton();
    }

    public void initAutomaton() {
        // start automaat
        state = ERifeControlerStates.RCS_START;
        // Set before the loop starts so the while test in startAutomaton passes. Any earlier
        // stopAutomaton call is undone here.
        process = true;
        // The device is opened here and then closed and reopened again in RCS_START. Either way,
        // the first pass works on a freshly opened device.
        rifeDevice.openDevice();
        rifeDevice.setupDevice();
    }

    public ERifeControlerStates getState() {
        return state;
    }

    public ERifeControlerStates getActualState() {
        // Counter that bounds the spin below to 100 reads. The bound is a number of reads, not a
        // span of time.
        int i = 0;
        ERifeControlerStates actualState = state;
        // Vraag de status maximaal 100 keer op tot een stabiele status is bereikt
        while (!actualState.equals(ERifeControlerStates.RCS_START) && !actualState.equals(ERifeControlerStates.RCS_COMM_READY) && !actualState.equals(ERifeControlerStates.RCS_CURE_RUNNING) && i < 100) {
            actualState = state;
            i++;
        }
        // Reads the field once more for the result, so a transition that happened after the last
        // check is included.
        return state;
    }

    public void waitForReady() {
        // Spins without pausing and without a timeout. It first waits until initAutomaton has set
        // any state, then waits until RCS_COMM_READY is seen. During a cure or a long transfer the
        // caller stays blocked.
        ERifeControlerStates actualState = state;
        // Is initiazatie al gebeurt
        while (actualState == null) {
            actualState = state;
        }
        // Wacht tot de communicatie gereed is
        while (!actualState.equals(ERifeControlerStates.RCS_COMM_READY)) {
            actualState = state;
        }
    }

    public boolean isReady() {
        boolean is = false;
        ERifeControlerStates actualState = state;
        // A single read of the volatile field. Null before initAutomaton counts as not ready, so
        // this method never blocks.
        if (actualState != null && actualState.equals(ERifeControlerStates.RCS_COMM_READY)) {
            is = true;
        }
        return is;
    }

    /**
     *  Voer het automaat uit
     */
    public void startAutomaton() {
        // Holds the last event, so later log calls, including the one in RCS_COMM_ERR, can show
        // what led to a transition. It is null until the first read.
        RifeInputEvent inputEvent = null;
        boolean writeOk;
        String hardwareError;

        // The two handshake packets are built once and resent as often as the device sends
        // PACKET_05 in any state.
        PacketAskHalooFromPC packetAskHalooFromPC = new PacketAskHalooFromPC();
        PacketAnsHalooToRIFE packetAnsHalooToRIFE = new PacketAnsHalooToRIFE();
        automatonThread = Thread.currentThread();

        // teller voor aantal maal sync failed
        int numberOfFailedSync = 0;
        // Each pass runs the case for the current state once. The FRAM and EPROM collecting states
        // gather all of their replies inside that single pass, so the process flag is not tested
        // until they finish.
        while (process) {
            switch (state) {
                case RCS_START:
                    // Verwijder de oude eventlistener, als deze nog geinstalleerd is
                    rifeDevice.removeEventListener();
                    // Opstarten communicatie eerste deel
                    rifeDevice.purgeQueues();
                    rifeDevice.closeDevice();
                    rifeDevice.openDevice();
                    rifeDevice.setupDevice();
                    // Opstarten communicatie tweede deel
                    rifeDevice.purgeQueues();
                    // The sync goes out only after the second purge. The next pass waits for its
                    // answer in RCS_SYNC_SENT.
                    rifeDevice.sendSynchronization();
                    state = ERifeControlerStates.RCS_SYNC_SENT;
                    break;
                case RCS_SYNC_SENT:
                    // Waits up to millisecondsWaitNext for the sync answer. On success the PC
                    // starts the Haloo handshake by writing its question packet and moving to
                    // RCS_HALOO_SENT.
                    if (readSynchronization()) {
                        numberOfFailedSync = 0;
                        rifeDevice.writePacket(packetAskHalooFromPC.getContent(), millisecondsWaitFirst);
                        state = ERifeControlerStates.RCS_HALOO_SENT;
                    } else {
                        // Laat in de log zien dat writeSynchronization is mislukt
                        System.out.println(System.currentTimeMillis() + ": Error read synchronization");
                        logger.logAutomaton(state, inputEvent, null);
                        // A successful sync resets the counter, so only failures in a row take
                        // the not-connectable branch.
                        numberOfFailedSync++;
                        // With MAX_FAILED_SYNC at 2, the first failure in a row (count 1) just
                        // reconnects. The second (count 2) and each further failure in a row (3, 4
                        // and so on) take the branch below. Both branches still end in
                        // RCS_COMM_ERR, so the retries go on.
                        if (numberOfFailedSync < MAX_FAILED_SYNC) {
                            state = ERifeControlerStates.RCS_COMM_ERR;
                        } else {
                            // sync failed too often, device cannot be accessed
                            if (instrument.getConnected()) {
                                // The dialog appears only while the instrument carries no extra
                                // message. The lines below set that message, so it is shown once,
                                // and RCS_COMM_READY clears it again once a connection succeeds.
                                if (instrument.getExtraMessage().equals("")) {
                                    // The dialog title and text come from the language tables,
                                    // looked up by the same two keys that are stored on the
                                    // instrument below.
                                    mainWindow.showMessageDialog(mainWindow, Languages.getTranslation("CANNOT_CONNECT_THIS_VERSION"), Languages.getTranslation("CANNOT_CONNECT_DEVICE"), JOptionPane.ERROR_MESSAGE);
                                }
                                instrument.setExtraMessage("CANNOT_CONNECT_DEVICE");
                                instrument.setEmptyGuiMessage("CANNOT_CONNECT_THIS_VERSION");
                            }
                            state = ERifeControlerStates.RCS_COMM_ERR;
                        }
                    }
                    break;
                case RCS_HALOO_SENT:
                    // Reads one packet with the long timeout. The handshake stays in this state
                    // until PACKET_07 arrives or an error ends it.
                    inputEvent = readPacket();

                    // Afhankelijk van het type inputEvent wordt er vervolgactie verricht.
                    switch (inputEvent.getType()) {
                        case TYPE_PACKET:
                            switch (RifePackets.getPacketType(inputEvent.getContent())) {
                                case PACKET_05:
                                    //Initieel packet van het apparaat gekregen, packet heen sturen
                                    rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                    break;
                                case PACKET_07:
                                    // Klaar voor het bedienen van communicatie
                                    state = ERifeControlerStates.RCS_COMM_READY;
                                    break;
                                case PACKET_5B:
                                    //Beschrijving opzoeken en in log laten zien
                                    hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                    logger.logAutomaton(state, inputEvent, hardwareError);
                                    state = ERifeControlerStates.RCS_HW_ERR;
                                    break;
                                default:
                                    //In log laten zien dat een verkeerd packet ontvangen is
                                    logger.logAutomaton(state, inputEvent, null);
                                    state = ERifeControlerStates.RCS_COMM_ERR;
                                    break;
                            }
                            break;
                        // Both timeout kinds reconnect through RCS_COMM_ERR. Event types without a
                        // case here leave the state unchanged, so the next pass reads again.
                        case TYPE_TIME_OUT_1:
                            //In log laten zien dat gewenst packet
                            //niet voor time out binnen is gekomen
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                        case TYPE_TIME_OUT_2:
                            //In log laten zien dat gewenst packet
                            //niet voor time out volledig binnen is gekomen
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_COMM_READY:
                    // Reset extra message voor gui
                    instrument.setExtraMessage("");
                    if (instrument != null) {
                        instrument.communicationReady();
                    }
                    if (mainWindow != null) {
                        mainWindow.zapperReady(true);
                    }
                    // Device packets take priority over queued commands. readInput returns a
                    // TYPE_NO_INPUT event when neither has anything.
                    inputEvent = readInput();
                    // Er is geen invoer, wacht nu even
                    if (inputEvent.getType().equals(EInputEventTypes.TYPE_NO_INPUT)) {
                        try {
                            synchronized (this) {
                                // Waits on this object's monitor, so a notify on the controller
                                // would end the pause early. The idle event then matches no case
                                // below, and the next pass polls again.
                                this.wait(millisecondsWithoutCommunication);
                            }
                        } catch (InterruptedException ex) {
                            //In log laten zien dat de wait mislukt is
                            logger.logAutomaton(state, null, ex.toString());
                        }
                    }

                    // afhandelen van het invoerevent
                    switch (inputEvent.getType()) {
                        case TYPE_PACKET:
                            switch (RifePackets.getPacketType(inputEvent.getContent())) {
                                // A late PACKET_05 is answered without leaving the ready state.
                                case PACKET_05:
                                    // Initieel packet, verstuur hetzelfde packet weer
                                    rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                    break;
                                case PACKET_5B:
                                    //Beschrijving opzoeken en in log laten zien
                                    hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                    logger.logAutomaton(state, inputEvent, hardwareError);
                                    state = ERifeControlerStates.RCS_HW_ERR;
                                    break;
                                default:
                                    //In log laten zien dat de input niet te verwerken was
                                    logger.logAutomaton(state, inputEvent, null);
                                    state = ERifeControlerStates.RCS_COMM_ERR;
                                    break;
                            }
                            break;
                        case TYPE_COMMAND:
                            switch (RifeCommands.getCommandType(inputEvent.getContent())) {
                                case COMMAND_P1:
                                    // Verstuur het FRAM lees commando
                                    rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    numberOfSentCommands = 1;
                                    // Verstuur de resterende commando's
                                    while (!commandStack.isOutputQueueEmpty()) {
                                        // With more than one command left, the rest goes out in
                                        // batches of up to nine commands per write. A single
                                        // leftover command is written on its own.
                                        if (commandStack.getAllCommands().size() > 1) {
                                            // Trek de leesopdrachten aanmekaar om ze in batches
                                            // naar de interface te sturen
                                            int cnt = 0;

                                            // size counts the command already written plus those
                                            // getAllCommands reports. Example with 20 reported:
                                            // size is 21 and the counter is 1. Batches of 9 (since
                                            // 21-1=20), 9 (21-10=11) and 2 (21-19=2) are written,
                                            // leaving the counter at 21, which RCS_READ_FRAM then
                                            // waits for.
                                            int size = commandStack.getAllCommands().size() + 1;

                                            int batchSize = 9;
                                            while (numberOfSentCommands < size) {
                                                byte[] batchContent;
                                                // Te versturen gegevens
                                                if ((size - numberOfSentCommands) >= batchSize) {
                                                    // The buffer holds whole commands only,
                                                    // COMMAND_LENGTH bytes each. It is sized either to a
                                                    // full batch or to the remainder still expected.
                                                    batchContent = new byte[batchSize * APacket.COMMAND_LENGTH];
                                                } else {
                                                    batchContent = new byte[(size - numberOfSentCommands) * APacket.COMMAND_LENGTH];
                                                }
                                                cnt = 0;
                                                // Fills the buffer command by command. cnt is a byte
                                                // offset, so cnt / COMMAND_LENGTH is the number of
                                                // commands already placed in this batch.
                                                while (!commandStack.isOutputQueueEmpty() && (cnt / APacket.COMMAND_LENGTH) < batchSize) {
                                                    RifeInputEvent ie = commandStack.getCommand();
                                                    byte[] cmd = ie.getContent();

                                                    // Packet naar batch overzetten
                                                    for (int i = 0; i < APacket.COMMAND_LENGTH; i++) {
                                                        // Only the first COMMAND_LENGTH bytes of each queued
                                                        // command are copied, so every command must carry at
                                                        // least that many bytes.
                                                        batchContent[cnt + i] = cmd[i];
                                                    }
                                                    cnt = cnt + APacket.COMMAND_LENGTH;
                                                    numberOfSentCommands++;
                                                }
                                                // One write per batch. The enclosing while then
                                                // repeats for any commands that were queued while
                                                // the batches went out.
                                                rifeDevice.writePacket(batchContent, millisecondsWaitFirst);
                                            }
                                        } else {
                                            // Stuur de enkele leesopdracht naar de interface
                                            rifeDevice.writePacket(commandStack.getCommand().getContent(), millisecondsWaitFirst);
                                            numberOfSentCommands++;
                                        }  // einde else
                                    }  // einde while
                                    // De pakketten worden lokaal verwerkt
                                    state = ERifeControlerStates.RCS_READ_FRAM;
                                    // Replies are collected from the next pass on. Resetting the
                                    // counter here makes the count start at 0 against
                                    // numberOfSentCommands.
                                    numberOfResponses = 0;
                                    break;
                                // End of P1
                                case COMMAND_P2:
                                    // The first write-FRAM packet is written synchronously. The
                                    // remaining commands are drained and sent only when that write
                                    // succeeds.
                                    writeOk = rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    // Start de communicatie af te handelen
                                    if (writeOk) {
                                        numberOfSentCommands = 1;
                                        // Hier verpakken we het commando als array van bytes zodat we het kunnen meegeven
                                        // aan de ftdiwriter, die voert het vervolgens uit!
                                        byte[] content = new byte[commandStack.getAllCommands().size() * APacket.COMMAND_LENGTH];
                                        int pos = 0;  // positie voor het respectieve argument.
                                        while (!commandStack.isOutputQueueEmpty()) {
                                            byte[] cmdContent = commandStack.getCommand().getContent();
                                            for (int i = 0; i < APacket.COMMAND_LENGTH; i++) {
                                                content[pos] = cmdContent[i];
                                                pos++;
                                            }
                                            numberOfSentCommands++;
                                        }
                                        // FtdiWriter writes the buffer on a new thread that is not
                                        // joined. This thread moves straight on to RCS_WRITE_FRAM
                                        // and reads acknowledgements while the data may still be
                                        // going out.
                                        FtdiWriter writer = new FtdiWriter(rifeDevice.getJD2XX(), content, 0, content.length, logger);
                                        Thread writeThread = new Thread(writer);
                                        writeThread.start();
                                    } // End of if
                                    // De pakketten worden lokaal verwerkt
                                    state = ERifeControlerStates.RCS_WRITE_FRAM;
                                    // Whatever the outcome of the first write, the next pass waits
                                    // for numberOfSentCommands PACKET_13 replies, starting from a
                                    // count of 0.
                                    numberOfResponses = 0;
                                    break;
                                case COMMAND_P3:
                                    // The print command is kept for the later echo comparison.
                                    // checkPacket then looks for up to millisecondsWaitCheck for a
                                    // packet the device sent on its own, so that packet is handled
                                    // before the print goes out.
                                    lastCmdPacketPrint = new PacketCmdPrint(inputEvent.getContent());
                                    inputEvent = checkPacket();

                                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                                        case PACKET_05:
                                            // Initieel packet, verstuur hetzelfde packet weer
                                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                            state = ERifeControlerStates.RCS_COMM_READY;
                                            break;
                                        case PACKET_07:
                                            // A PACKET_07 found by the look-ahead is logged, and
                                            // the print still goes out.
                                            logger.logAutomaton(state, inputEvent, null);

                                            state = ERifeControlerStates.RCS_COMM_READY;
                                            break;
                                        case PACKET_5B:
                                            //Beschrijving opzoeken en in log laten zien
                                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                            logger.logAutomaton(state, inputEvent, hardwareError);
                                            state = ERifeControlerStates.RCS_HW_ERR;
                                            break;
                                        default:
                                            // No packet before the timeout is the usual case, and
                                            // the command goes out
                                            if (!inputEvent.getType().equals(EInputEventTypes.TYPE_TIME_OUT_1)) {
                                                //In log laten zien dat de input niet te verwerken was
                                                logger.logAutomaton(state, inputEvent, null);
                                                state = ERifeControlerStates.RCS_COMM_ERR;
                                            }
                                            break;
                                    }
                                    // An error found by the check leads to the reconnect, and the
                                    // print is not sent
                                    if (state.equals(ERifeControlerStates.RCS_COMM_READY)) {
                                        // Verzenden van commando
                                        rifeDevice.writePacket(lastCmdPacketPrint.getContent(), millisecondsWaitFirst);
                                        // De ontvangst afhandelen
                                        state = ERifeControlerStates.RCS_WRITE_DISPLAY;
                                    }
                                    break;
                                case COMMAND_P4:
                                    // Kept for the PACKET_43 comparison in RCS_START_CURE. Unlike
                                    // print and beep, no checkPacket look-ahead comes before this
                                    // write.
                                    lastCmdPacketRunCure = new PacketCmdRunCure(inputEvent.getContent());
                                    // Verzenden van commando
                                    rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    // De ontvangst afhandelen
                                    state = ERifeControlerStates.RCS_START_CURE;
                                    break;
                                // A stop request outside a cure is only logged with a translated
                                // message, and nothing is written to the device.
                                case COMMAND_P5:
                                    // Kan commando niet stoppen
                                    logger.logAutomaton(state, inputEvent, languages.getCanNotStopCureNotRunningMessage());
                                    break;
                                // Frequency, firmware and Haloo control requests share one
                                // pattern: write the request, then let the matching state read
                                // exactly one reply on the next pass.
                                case COMMAND_P6:
                                    writeOk = rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    state = ERifeControlerStates.RCS_ACTUAL_FREQ;
                                    break;
                                case COMMAND_P7:
                                    writeOk = rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    state = ERifeControlerStates.RCS_FIRMWARE_VER;
                                    break;
                                // RCS_CONTROL_HALOO checks the handshake again without closing or
                                // reopening the device.
                                case COMMAND_P8:
                                    writeOk = rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    state = ERifeControlerStates.RCS_CONTROL_HALOO;
                                    break;
                                case COMMAND_P9:
                                    // Verstuur het EPROM lees commando en de resterende commando's
                                    rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    // Unlike the FRAM read, EPROM read commands are written with
                                    // one writePacket call each. The counter again includes the
                                    // first command.
                                    numberOfSentCommands = 1;
                                    while (!commandStack.isOutputQueueEmpty()) {
                                        rifeDevice.writePacket(commandStack.getCommand().getContent(), millisecondsWaitFirst);
                                        numberOfSentCommands++;
                                    }
                                    state = ERifeControlerStates.RCS_READ_EPROM;
                                    numberOfResponses = 0;
                                    break;
                                // Follows the same sequence as COMMAND_P2. The replies are
                                // PACKET_53 acknowledgements, collected in RCS_WRITE_EPROM into
                                // the EPROM write stack.
                                case COMMAND_P10:
                                    writeOk = rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);

                                    // Start de communicatie af te handelen
                                    if (writeOk) {
                                        numberOfSentCommands = 1;

                                        // Hier verpakken we het commando als array van bytes zodat we het kunnen meegeven
                                        // aan de ftdiwriter, die voert het vervolgens uit!
                                        byte[] content = new byte[commandStack.getAllCommands().size() * APacket.COMMAND_LENGTH];
                                        int pos = 0;  // positie voor het respectieve argument.
                                        while (!commandStack.isOutputQueueEmpty()) {
                                            byte[] cmdContent = commandStack.getCommand().getContent();
                                            for (int i = 0; i < APacket.COMMAND_LENGTH; i++) {
                                                content[pos] = cmdContent[i];
                                                pos++;
                                            }
                                            numberOfSentCommands++;
                                        }
                                        FtdiWriter writer = new FtdiWriter(rifeDevice.getJD2XX(), content, 0, content.length, logger);
                                        Thread writeThread = new Thread(writer);
                                        writeThread.start();
                                    }
                                    // De pakketten worden lokaal verwerkt

                                    state = ERifeControlerStates.RCS_WRITE_EPROM;
                                    numberOfResponses = 0;
                                    break;
                                case COMMAND_P11:
                                    // The beep follows the print pattern: it is kept, checkPacket
                                    // looks ahead, and then it is written only if the check left
                                    // the state ready.
                                    lastCmdPacketBeep = new PacketCmdBeep(inputEvent.getContent());
                                    inputEvent = checkPacket();

                                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                                        case PACKET_05:
                                            // Initieel packet, verstuur hetzelfde packet weer
                                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                            state = ERifeControlerStates.RCS_COMM_READY;
                                            break;
                                        case PACKET_07:
                                            logger.logAutomaton(state, inputEvent, null);

                                            state = ERifeControlerStates.RCS_COMM_READY;
                                            break;
                                        case PACKET_5B:
                                            //Beschrijving opzoeken en in log laten zien
                                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                            logger.logAutomaton(state, inputEvent, hardwareError);
                                            state = ERifeControlerStates.RCS_HW_ERR;
                                            break;
                                        default:
                                            // No packet before the timeout is the usual case, and
                                            // the command goes out
                                            if (!inputEvent.getType().equals(EInputEventTypes.TYPE_TIME_OUT_1)) {
                                                //In log laten zien dat de input niet te verwerken was
                                                logger.logAutomaton(state, inputEvent, null);
                                                state = ERifeControlerStates.RCS_COMM_ERR;
                                            }
                                            break;
                                    }
                                    // As for P3, an error found by the check leads to the
                                    // reconnect, and the beep is not sent. No reply is awaited
                                    // for the beep, so the automaton stays ready.
                                    if (state.equals(ERifeControlerStates.RCS_COMM_READY)) {
                                        // Write beep
                                        rifeDevice.writePacket(lastCmdPacketBeep.getContent(), millisecondsWaitFirst);
                                    }
                                    break;
                                // An unrecognised command is logged with the invalid-command text
                                // and dropped, and the automaton stays ready.
                                case COMMAND_UNKNOWN:
                                    logger.logAutomaton(state, inputEvent, languages.getInvalidCommandMessage());
                                    break;
                            }
                            break;
                        // A read error from the device is treated as a communication error and
                        // leads to a reconnect.
                        case TYPE_ERROR_READ:
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_HW_ERR:
                    // Opnieuw proberen te connecten
                    state = ERifeControlerStates.RCS_START;
                    break;
                case RCS_READ_FRAM:

                    // Collects one reply per sent command within this single pass. Each readPacket
                    // can wait up to millisecondsWaitNext, and the loop ends early as soon as a
                    // case moves the state away.
                    while ((numberOfResponses < numberOfSentCommands) && (state.equals(ERifeControlerStates.RCS_READ_FRAM))) {
                        inputEvent = readPacket();
                        // afhandelen van het invoerevent
                        switch (RifePackets.getPacketType(inputEvent.getContent())) {
                            // PACKET_05 is answered but not counted, so the loop reads another
                            // packet for the same reply slot.
                            case PACKET_05:
                                // Initieel packet, verstuur hetzelfde packet weer
                                rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                break;
                            case PACKET_5B:
                                //Beschrijving opzoeken en in log laten zien
                                hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                // Logger output is forced on before the error is logged, so the
                                // error shows even when output had been switched off for the
                                // transfer.
                                logger.enableOutput(true);
                                logger.logAutomaton(state, inputEvent, hardwareError);
                                state = ERifeControlerStates.RCS_HW_ERR;
                                break;
                            case PACKET_0B:
                                // Pakket ontvangen, sla het op in de FRAM of in de ZAPPER geheugen lijst
                                if (!instrument.isNewFirmwareVersion() && !instrument.isZapper()) {
                                    // Samengesteld packet
                                    if (framReadPacketStack != null) {
                                        framReadPacketStack.storeFramPacket(new PacketReqReadFRAM(inputEvent.getContent()));
                                    }
                                } else {
                                    // Samengesteld packet
                                    if (framReadPacketStackZapperMemory != null) {
                                        framReadPacketStackZapperMemory.storeFramPacket(new PacketReqReadZapperMemory(inputEvent.getContent()));
                                    }
                                }
                                // Counted whether or not a stack was set, so the expected total is
                                // reached either way.
                                numberOfResponses++;
                                break;
                            default:
                                System.out.println("this.numberOfResponses: " + this.numberOfResponses + ", this.numberOfSentCommands: " + this.numberOfSentCommands);
                                //In log laten zien dat de input niet te verwerken was
                                logger.enableOutput(true);
                                logger.logAutomaton(state, inputEvent, null);
                                // An entry built from ERROR_CONTENT is stored in the same stack a
                                // reply would have gone to, so that stack also records the
                                // failure. The state change then ends the collecting loop.
                                if (!instrument.isNewFirmwareVersion() && !instrument.isZapper()) {
                                    if (framReadPacketStack != null) {
                                        // Send in error packet
                                        // Samengesteld packet
                                        framReadPacketStack.storeFramPacket(new PacketReqReadFRAM(PacketReqReadFRAM.ERROR_CONTENT));
                                    }
                                } else {
                                    if (framReadPacketStackZapperMemory != null) {
                                        framReadPacketStackZapperMemory.storeFramPacket(new PacketReqReadZapperMemory(PacketReqReadZapperMemory.ERROR_CONTENT));
                                    }
                                }
                                state = ERifeControlerStates.RCS_COMM_ERR;
                                break;
                        }
                    }
                    // Only a loop that ended by reaching the count returns to ready; an error
                    // state set inside the loop is kept. For example, with 21 sent and 21
                    // PACKET_0B received, the test 21 < 21 fails and the state becomes
                    // RCS_COMM_READY.
                    if (state.equals(ERifeControlerStates.RCS_READ_FRAM)) {
                        state = ERifeControlerStates.RCS_COMM_READY;
                    }
                    break;
                case RCS_WRITE_FRAM:
                    // Write acknowledgements are collected the same way as FRAM reads, with
                    // PACKET_13 as the reply that is counted.
                    while ((numberOfResponses < numberOfSentCommands) && (state.equals(ERifeControlerStates.RCS_WRITE_FRAM))) {
                        inputEvent = readPacket();
                        // afhandelen van het invoerevent
                        switch (RifePackets.getPacketType(inputEvent.getContent())) {
                            case PACKET_05:
                                // Initieel packet, verstuur hetzelfde packet weer
                                rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                break;
                            case PACKET_5B:
                                //Beschrijving opzoeken en in log laten zien
                                hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                logger.logAutomaton(state, inputEvent, hardwareError);
                                state = ERifeControlerStates.RCS_HW_ERR;
                                break;
                            case PACKET_13:
                                // Both branches wrap the reply as PacketReqWriteFRAM; only the
                                // destination stack differs.
                                if (!instrument.isNewFirmwareVersion() && !instrument.isZapper()) {
                                    if (framWritePacketStack != null) {
                                        framWritePacketStack.storeFramPacket(new PacketReqWriteFRAM(inputEvent.getContent()));
                                    }
                                } else if (framWritePacketStackZapperMemory != null) {
                                    framWritePacketStackZapperMemory.storeFramPacket(new PacketReqWriteFRAM(inputEvent.getContent()));
                                }
                                numberOfResponses++;
                                break;
                            default: {
                                //In log laten zien dat de input niet te verwerken was
                                logger.logAutomaton(state, inputEvent, null);
                                // As in the read case, an ERROR_CONTENT entry is stored in the
                                // stack chosen by firmware kind before the reconnect.
                                if (!instrument.isNewFirmwareVersion() && !instrument.isZapper()) {
                                    // Send error packet
                                    if (framWritePacketStack != null) {
                                        // Samengesteld packet
                                        framWritePacketStack.storeFramPacket(new PacketReqWriteFRAM(PacketReqWriteFRAM.ERROR_CONTENT));
                                    }
                                } else {
                                    if (framWritePacketStackZapperMemory != null) {
                                        framWritePacketStackZapperMemory.storeFramPacket(new PacketReqWriteFRAM(PacketReqWriteFRAM.ERROR_CONTENT));
                                    }
                                }
                                state = ERifeControlerStates.RCS_COMM_ERR;
                                break;
                            }
                        }
                    }
                    // Returns to ready only when every acknowledgement arrived without an error
                    // case changing the state.
                    if (state.equals(ERifeControlerStates.RCS_WRITE_FRAM)) {
                        state = ERifeControlerStates.RCS_COMM_READY;
                    }
                    break;
                case RCS_WRITE_DISPLAY:
                    // Reads the single reply to the print command written from RCS_COMM_READY.
                    inputEvent = readPacket();
                    // afhandelen van het invoerevent
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        case PACKET_23:
                            String packetCompareDescription;
                            lastReqPacketPrint = new PacketReqPrint(inputEvent.getContent());
                            // Test of de gegevens overeen komen
                            if (lastCmdPacketPrint.contentsEqual(lastReqPacketPrint)) {
                                // Beide packetten hebben dezelfde gegevens
                                packetCompareDescription = languages.getPacketsCompareOK();
                            } else {
                                // Beide packetten hebben verschillende gegevens
                                packetCompareDescription = languages.getPacketsCompareFail();
                            }
                            // A match or a mismatch only changes the log text; both outcomes
                            // return the automaton to ready.
                            logger.logAutomaton(state, inputEvent, packetCompareDescription);
                            state = ERifeControlerStates.RCS_COMM_READY;
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_START_CURE:
                    // Waits for the reply to the run-cure command written by COMMAND_P4.
                    inputEvent = readPacket();
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        case PACKET_43:
                            String packetCompareDescription;
                            // The reply is compared with the command kept by COMMAND_P4. As with
                            // the print echo, the result only chooses the log text.
                            lastReqPacketRunCure = new PacketReqRunCure(inputEvent.getContent());
                            // Test of de gegevens overeen komen
                            if (lastCmdPacketRunCure.contentsEqual(lastReqPacketRunCure, 3)) {
                                // Beide packetten hebben dezelfde gegevens
                                packetCompareDescription = languages.getPacketsCompareOK();
                            } else {
                                // Beide packetten hebben verschillende gegevens
                                packetCompareDescription = languages.getPacketsCompareFail();
                            }
                            // Then the reply's error code decides: 0 enters RCS_CURE_RUNNING, and
                            // any other value returns to RCS_COMM_READY.
                            logger.logAutomaton(state, inputEvent, packetCompareDescription);
                            // Test of de cure gestart is
                            if (lastReqPacketRunCure.getErrorCode() == 0) {
                                state = ERifeControlerStates.RCS_CURE_RUNNING;
                            } else {
                                state = ERifeControlerStates.RCS_COMM_READY;
                            }
                            // The reply is stored in both outcomes, so the cure stack also
                            // receives failed starts.
                            if (curePacketStack != null) {
                                curePacketStack.setValidPacket(true);
                                curePacketStack.storeReqCurePacket(lastReqPacketRunCure);
                            }
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_ACTUAL_FREQ:
                    // Outside a cure, the PACKET_3B frequency reply is only logged, not stored.
                    // RCS_CURE_ACTUAL_FREQ is the state that stores it.
                    inputEvent = readPacket();
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        case PACKET_3B:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_READY;
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_FIRMWARE_VER:
                    inputEvent = readPacket();
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        case PACKET_9B:
                            // The reply replaces lastReqPacketFirmware, which getFirmwarePacket
                            // returns to other threads.
                            logger.logAutomaton(state, inputEvent, null);
                            // Slaat antwoord op
                            lastReqPacketFirmware = new PacketReqFirmware(inputEvent.getContent());
                            state = ERifeControlerStates.RCS_COMM_READY;
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_CONTROL_HALOO:
                    inputEvent = readPacket();
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            //Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            // PACKET_05 keeps the automaton here until PACKET_07 confirms the
                            // handshake, as in RCS_HALOO_SENT.
                            state = ERifeControlerStates.RCS_CONTROL_HALOO;
                            break;
                        case PACKET_07:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_READY;
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_CURE_RUNNING:

                    // Laat de ZAPPER even ademhalen
                    synchronized (this) {
                        try {
                            // Waits 500 ms on every pass of a running cure, so commands and device
                            // packets are picked up at most about twice a second. An interruption
                            // just ends the pause early.
                            this.wait(500);
                        } catch (InterruptedException ie) {
                        }
                    }

                    // Uses the same priority as the ready state: a device packet first, a queued
                    // command only when the device had nothing.
                    inputEvent = readInput();

                    switch (inputEvent.getType()) {
                        case TYPE_PACKET:
                            switch (RifePackets.getPacketType(inputEvent.getContent())) {
                                case PACKET_05:
                                    rifeDevice.writePacket(new PacketAnsHalooToRIFE().getContent(), millisecondsWaitFirst);
                                    break;
                                case PACKET_5B:
                                    //Beschrijving opzoeken en in log laten zien
                                    hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                    logger.logAutomaton(state, inputEvent, hardwareError);
                                    state = ERifeControlerStates.RCS_HW_ERR;
                                    break;
                                default:
                                    //In log laten zien dat de input niet te verwerken was
                                    logger.logAutomaton(state, inputEvent, null);
                                    state = ERifeControlerStates.RCS_COMM_ERR;
                                    break;
                            }
                            break;
                        case TYPE_COMMAND:
                            // Continue de cure
                            switch (RifeCommands.getCommandType(inputEvent.getContent())) {
                                // Commands for FRAM transfers, another cure or a firmware read are
                                // logged as refused. They are still removed from the stack,
                                // because readInput has already taken them.
                                case COMMAND_P1:
                                    //In log opnemen dat de uitvoer van het commando geskipt is
                                    logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
                                    break;
                                case COMMAND_P2:
                                    //In log opnemen dat de uitvoer van het commando geskipt is
                                    logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
                                    break;
                                case COMMAND_P3:
                                    // During a cure the print is written without the look-ahead,
                                    // and its reply is read in RCS_CURE_WRITE_DISPLAY, which
                                    // returns to the cure state.
                                    rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    state = ERifeControlerStates.RCS_CURE_WRITE_DISPLAY;
                                    break;
                                case COMMAND_P4:
                                    // Kan commando niet uitvoeren want er loopt al een cure
                                    logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
                                    break;
                                case COMMAND_P5:
                                    // The stop request is written, and RCS_CURE_STOPPING then
                                    // waits for PACKET_83.
                                    rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    state = ERifeControlerStates.RCS_CURE_STOPPING;
                                    break;
                                case COMMAND_P6:
                                    // The frequency request during a cure is answered in
                                    // RCS_CURE_ACTUAL_FREQ, which stores the reply in the cure
                                    // stack.
                                    rifeDevice.writePacket(inputEvent.getContent(), millisecondsWaitFirst);
                                    state = ERifeControlerStates.RCS_CURE_ACTUAL_FREQ;
                                    break;
                                case COMMAND_P7:
                                    //In log opnemen dat de uitvoer van het commando geskipt is
                                    logger.logAutomaton(state, inputEvent, languages.getCanNotProceedCureRunningMessage());
                                    break;
                                // Command types without a case here, such as P8 to P11, are taken
                                // from the stack and ignored, and the cure keeps running.
                                case COMMAND_UNKNOWN:
                                    logger.logAutomaton(state, inputEvent, languages.getInvalidCommandMessage());
                                    break;
                            }
                            break;
                    }
                    break;
                case RCS_CURE_ACTUAL_FREQ:
                    // Reads the frequency reply requested during the cure.
                    inputEvent = readPacket();
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        case PACKET_3B:
                            logger.logAutomaton(state, inputEvent, null);
                            // The PACKET_3B reply is decoded. An error code of 0 keeps the cure
                            // running; any other value is treated as a hardware error and leads to
                            // a reconnect. The reply is stored in both cases.
                            PacketReqFrequency actualFrequency = new PacketReqFrequency(inputEvent.getContent());
                            // Test of de frequentie zonder fout is gelezen
                            if (actualFrequency.getErrorCode() == 0) {
                                state = ERifeControlerStates.RCS_CURE_RUNNING;
                            } else {
                                state = ERifeControlerStates.RCS_HW_ERR;
                            }
                            if (curePacketStack != null) {
                                curePacketStack.setValidPacket(true);
                                curePacketStack.storeReqFrequencyPacket(actualFrequency);
                            }
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_CURE_WRITE_DISPLAY:
                    // Reads the print reply requested during the cure.
                    inputEvent = readPacket();
                    // afhandelen van het invoerevent
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        // The print reply during a cure is not compared with any command. It is
                        // logged, stored through storeReqFrequencyPacket, and the cure continues.
                        case PACKET_23:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_CURE_RUNNING;
                            // Gegevens zijn verstuurd op het scherm
                            PacketReqPrint print = new PacketReqPrint(inputEvent.getContent());
                            if (curePacketStack != null) {
                                curePacketStack.setValidPacket(true);
                                curePacketStack.storeReqFrequencyPacket(print);
                            }
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_CURE_STOPPING:
                    // Reads the reply to the stop request.
                    inputEvent = readPacket();
                    switch (RifePackets.getPacketType(inputEvent.getContent())) {
                        case PACKET_05:
                            // Initieel packet, verstuur hetzelfde packet weer
                            rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                            break;
                        case PACKET_5B:
                            //Beschrijving opzoeken en in log laten zien
                            hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                            logger.logAutomaton(state, inputEvent, hardwareError);
                            state = ERifeControlerStates.RCS_HW_ERR;
                            break;
                        case PACKET_83:
                            // PACKET_83 ends the cure and returns to ready. The reply is stored as
                            // a PacketReqStopCure in the cure stack.
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_READY;
                            if (curePacketStack != null) {
                                curePacketStack.setValidPacket(true);
                                curePacketStack.storeReqCurePacket(new PacketReqStopCure(inputEvent.getContent()));
                            }
                            break;
                        default:
                            logger.logAutomaton(state, inputEvent, null);
                            state = ERifeControlerStates.RCS_COMM_ERR;
                            break;
                    }
                    break;
                case RCS_COMM_ERR:
                    // afhandelen, leegmaken en opnieuw starten
                    logger.logAutomaton(state, inputEvent, null);
                    // Queued commands are dropped, so none left over from the failed exchange is
                    // sent after reconnecting.
                    commandStack.clear();
                    state = ERifeControlerStates.RCS_START;
                    break;
                case RCS_READ_EPROM:
                    // Collects EPROM read replies in a single pass. PACKET_4B is the reply that is
                    // counted, and PACKET_05 is answered without being counted.
                    while ((numberOfResponses < numberOfSentCommands) && (state.equals(ERifeControlerStates.RCS_READ_EPROM))) {
                        // Lees EPROM packet
                        inputEvent = this.readPacket();
                        // afhandelen van het invoerevent
                        switch (RifePackets.getPacketType(inputEvent.getContent())) {
                            case PACKET_05:
                                // Initieel packet, verstuur hetzelfde packet weer
                                rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                break;
                            case PACKET_5B:
                                // Beschrijving opzoeken en in log tonen
                                hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                logger.logAutomaton(state, inputEvent, hardwareError);
                                state = ERifeControlerStates.RCS_HW_ERR;
                                break;
                            case PACKET_4B:
                                // Uitlezing haalt parameters op, sla ze op
                                if (epromReadPacketStack != null) {
                                    epromReadPacketStack.storeEpromPacket(new PacketReqReadEprom(inputEvent.getContent()));
                                }
                                // Telt het aantal gelukte ReadPackets op
                                numberOfResponses++;
                                break;
                            default:
                                logger.logAutomaton(state, inputEvent, null);
                                // An ERROR_CONTENT entry records the failed read in the EPROM
                                // stack before the reconnect.
                                if (epromReadPacketStack != null) {
                                    // Send in error packet
                                    // Samengesteld packet
                                    epromReadPacketStack.storeEpromPacket(new PacketReqReadEprom(PacketReqReadEprom.ERROR_CONTENT));
                                }
                                state = ERifeControlerStates.RCS_COMM_ERR;
                                break;
                        }
                    }
                    // Totaal aantal inkomende packets gehad, zet terug naar ready state
                    if (state.equals(ERifeControlerStates.RCS_READ_EPROM)) {
                        state = ERifeControlerStates.RCS_COMM_READY;
                    }

                    break;
                case RCS_WRITE_EPROM:
                    // Collects EPROM write acknowledgements. PACKET_53 is the reply that is
                    // counted, in the same pattern as the FRAM write.
                    while ((numberOfResponses < numberOfSentCommands) && (state.equals(ERifeControlerStates.RCS_WRITE_EPROM))) {
                        inputEvent = readPacket();
                        // afhandelen van het invoerevent
                        switch (RifePackets.getPacketType(inputEvent.getContent())) {
                            case PACKET_05:
                                // Initieel packet, verstuur hetzelfde packet weer
                                rifeDevice.writePacket(packetAnsHalooToRIFE.getContent(), millisecondsWaitFirst);
                                break;
                            case PACKET_5B:
                                //Beschrijving opzoeken en in log laten zien
                                hardwareError = RifeLogger.translateHWError(inputEvent.getContent());
                                logger.logAutomaton(state, inputEvent, hardwareError);
                                state = ERifeControlerStates.RCS_HW_ERR;
                                break;
                            case PACKET_53:
                                if (epromWritePacketStack != null) {
                                    epromWritePacketStack.storeEpromPacket(new PacketReqWriteEprom(inputEvent.getContent()));
                                }
                                numberOfResponses++;
                                break;
                            default: {
                                //In log laten zien dat de input niet te verwerken was
                                logger.logAutomaton(state, inputEvent, null);
                                // An ERROR_CONTENT entry records the failed write in the EPROM
                                // write stack before the reconnect.
                                if (epromWritePacketStack != null) {
                                    // Samengesteld packet
                                    epromWritePacketStack.storeEpromPacket(new PacketReqWriteEprom(PacketReqWriteEprom.ERROR_CONTENT));
                                }
                                state = ERifeControlerStates.RCS_COMM_ERR;
                                break;
                            }
                        }
                    }
                    if (state.equals(ERifeControlerStates.RCS_WRITE_EPROM)) {
                        state = ERifeControlerStates.RCS_COMM_READY;
                    }
                    break;
            }
        }
        // verwijder de eventlistener, als deze nog geinstalleerd is
        rifeDevice.removeEventListener();
        rifeDevice.closeDevice();
        // RCS_STOPPED is none of the states getActualState treats as settled, so that method
        // spends its 100 reads on it.
        state = ERifeControlerStates.RCS_STOPPED;
        // Clearing the thread as the last step is what lets stopAndWaitForEnd return.
        automatonThread = null;
        System.out.println("RifeControler: automaton stopped");
    }

    private RifeInputEvent readPacket() {
        // Reads in the reply-waiting states use the long timeout. The time stamp is taken after
        // the read returns, whatever its result.
        RifeInputEvent input = rifeDevice.readPacket(millisecondsWaitNext);
        lastCommunication = System.currentTimeMillis();
        return input;
    }

    /**
     * Leest een packet met de korte check time out,
     * gebruikt voor PacketCmdBeep en PacketCmdPrint
     */
    private RifeInputEvent checkPacket() {
        // Same as readPacket but with millisecondsWaitCheck, so the look-ahead before a print or
        // beep stays short.
        RifeInputEvent input = rifeDevice.readPacket(millisecondsWaitCheck);
        lastCommunication = System.currentTimeMillis();
        return input;
    }

    private boolean readSynchronization() {
        // Waits up to millisecondsWaitNext for the answer to the sync sent in RCS_START.
        return rifeDevice.readSynchronization(millisecondsWaitNext);
    }

    /**
     *  Leest een command event in
     */
    private RifeInputEvent readCommand() {
        // The default is an idle event with empty content, replaced by the next queued command if
        // there is one. Unlike readInput, it never looks at the device.
        RifeInputEvent input = new RifeInputEvent(EInputEventTypes.TYPE_NO_INPUT, new byte[0]);
        if (!commandStack.isOutputQueueEmpty()) {
            input = commandStack.getCommand();
        }
        return input;
    }

    /**
     *  Leest een input event in
     */
    private RifeInputEvent readInput() {
        RifeInputEvent input = null;
        boolean firmwarePacketWaits = false;
        List<RifeInputEvent> allCommands = commandStack.getAllCommands();
        // Inspects the head of the queue through getAllCommands without removing it. Only when
        // that command's content is of type PACKET_98 is the device read skipped and the command
        // taken at once.
        if ((allCommands.size() > 0) && (allCommands.get(0) != null) && RifePackets.getPacketType(allCommands.get(0).getContent()).equals(EPacketTypes.PACKET_98)) {
            firmwarePacketWaits = true;
        }
        if (!firmwarePacketWaits) {
            // niet wachten, zodat een wachtend commando niet samen met een ander commando wordt verstuurd
            input = rifeDevice.readPacket(0);
            if (input.getType().equals(EInputEventTypes.TYPE_NO_INPUT)) {
                // A command is taken only when the device returned TYPE_NO_INPUT. Any other device
                // event, errors included, is returned ahead of the queue.
                if (!commandStack.isOutputQueueEmpty()) {
                    input = commandStack.getCommand();
                }
            }
        } else {
            input = commandStack.getCommand();
        }
        // getCommand may return null here. That case is turned into an idle event, so callers can
        // always call getType on the result.
        if (input == null) {
            input = new RifeInputEvent(EInputEventTypes.TYPE_NO_INPUT, new byte[0]);
        }
        return input;
    }

    public String getNotReadyReason(ERifeControlerStates state) {
        // Describes the state passed in, not the field. RCS_START and RCS_CURE_RUNNING get
        // translated texts; every other state, including RCS_COMM_READY, gets its own description.
        String notReadyReason = "";
        switch (state) {
            case RCS_START:
                notReadyReason = Languages.getTranslation("START_COMM");
                break;
            case RCS_CURE_RUNNING:
                notReadyReason = Languages.getTranslation("BATCH_RUNNING");
                break;
            default:
                notReadyReason = state.getDescription();
                break;
        }
        return notReadyReason;
    }

    /*
     * Method that gets called when the jd2xx class generates an event.
     */
    public void jd2xxEvent(JD2XXEvent event) {
        // Nothing to do at the moment...
    }

    public String canStartReadWriteFRAM() {
        String reason = READ_FRAM_CAN_START;
        // Uses getActualState, so a state that is briefly in transition is given up to 100 reads
        // to settle before it is judged.
        ERifeControlerStates actualState = getActualState();
        switch (actualState) {
            // The state checks, in order: a handshake in progress blocks the transfer, a ready
            // state with queued commands counts as busy so the transfer is not mixed into them,
            // and a running cure blocks it. Any other state returns READ_FRAM_CAN_START.
            case RCS_START:
                reason = Languages.getTranslation("SYNCH_RUN");
                break;
            case RCS_COMM_READY:
                if (!commandStack.isOutputQueueEmpty()) {
                    reason = Languages.getTranslation("COMM_EX");
                }
                break;
            case RCS_CURE_RUNNING:
                reason = Languages.getTranslation("CURE_RUNNING");
                break;
        }
        return reason;
    }

    public void languageChanged() {
    }

    public RifeCommandStack getCommandStack() {
        return commandStack;
    }

    public PacketReqFirmware getFirmwarePacket() {
        // Null until a PACKET_9B reply has been received in RCS_FIRMWARE_VER.
        return lastReqPacketFirmware;
    }

    public void reset() {
        try {
            // Blocks the calling thread for six seconds, then cycles the USB port through the
            // JD2XX handle. The loop is neither stopped nor restarted here.
            TimeUnit.SECONDS.sleep(6);
        } catch (InterruptedException ex) {
            // An interrupted sleep is logged, and the port is still cycled afterwards.
            Logger.getLogger(RifeControler.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            rifeDevice.getJD2XX().cyclePort();
        } catch (IOException ex) {
            // An IOException from the port cycle is printed and not passed on.
            System.out.println("resetPort exception: " + ex);
        }
    }

}
// End of RifeControler class
