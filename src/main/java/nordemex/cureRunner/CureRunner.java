package nordemex.cureRunner;

import javax.swing.SwingUtilities;

import nordemex.EInputEventTypes;
import nordemex.RavoRifeUtils;
import nordemex.RifeInputEvent;
import nordemex.clipboard.BatchBufferData;
import nordemex.commandstack.RifeCommandStack;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.gui.PanelOnline;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.packets.APacket;
import nordemex.packets.PacketAskHalooFromPC;
import nordemex.packets.PacketCmdBeep;
import nordemex.packets.PacketCmdFrequency;
import nordemex.packets.PacketCmdPrint;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketCmdStopCure;
import nordemex.packets.PacketReqFrequency;

/**
 * Runs a batch on the device through its controller: a control haloo first, then for each
 * frequency run cure (P4), its name on the display (P3), the actual frequency about once a second
 * (P6) until its length has passed, and stop cure (P5); a beep (P11) ends the batch. The replies
 * are read from the instrument's {@link RifeCurePacketStack}.
 */
public class CureRunner implements Runnable {

    // the controller itself gives up on a reply after 8 s
    private static final long HALOO_TIMEOUT = 3000;
    private static final long POLL = 50;
    private static final byte BEEP = 5;

    private final RifeInstrument instrument;
    private final PanelOnline panel;
    private final BatchBufferData batch;
    private final RifeCommandStack commandStack;
    private volatile boolean stopped;

    /**
     * Creates a runner; start it on its own thread.
     * @param instrument the device
     * @param panel the panel that shows the cure
     * @param batch the batch to run, its name is the cure name
     */
    public CureRunner(RifeInstrument instrument, PanelOnline panel, BatchBufferData batch) {
        this.instrument = instrument;
        this.panel = panel;
        this.batch = batch;
        commandStack = instrument.getCommandStack();
    }

    /** Ends the running cure at once and skips the rest of the batch. */
    public void stop() {
        stopped = true;
    }

    /** Runs the batch; memory transfers and a second start are not offered meanwhile. */
    @Override
    public void run() {
        setControlsEnabled(false);
        String message = runBatch();
        setControlsEnabled(true);
        panel.cureFinished(message);
    }

    /** Offers or withdraws memory transfers and a new start, on the event thread. */
    private void setControlsEnabled(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            instrument.getGUI().setFRAMReadWriteEnabled(enabled);
            panel.setBatchChooseEnabled(enabled);
            panel.setCureStartEnabled(enabled);
        });
    }

    /** Returns the message that ends the batch. */
    private String runBatch() {
        RifeCurePacketStack stack = instrument.getCurePacketStack();
        String name = batch.getName();
        if (!haloo()) {
            return fail(Languages.getTranslation("HALOO_NO_ANSWER"));
        }
        for (DBFrequencyRecord record : batch.getFrequencies()) {
            if (stopped) {
                break;
            }
            stack.clear();
            PacketCmdRunCure cure = new PacketCmdRunCure(record);
            cure.setCureName(name);
            put(cure.getContent());
            APacket reply = RavoRifeUtils.waitFor(stack::retrieveReqCurePacketIfExists);
            if (reply == null) {
                return fail(Languages.getTranslation("DEVICE_NO_ANSWER"));
            }
            if (reply.getErrorCode() != 0) {
                return fail(String.format(Languages.getTranslation("CURE_REFUSED"), name, reply.getErrorCode()));
            }
            put(new PacketCmdPrint(name, 0).getContent());
            String error = runCure(stack, record);
            if (error != null) {
                return fail(error);
            }
        }
        if (stopped) {
            return String.format(Languages.getTranslation("BATCH_STOPPED"), name);
        }
        put(new PacketCmdBeep(BEEP).getContent());
        return String.format(Languages.getTranslation("BATCH_FINISHED"), name);
    }

    /**
     * Queues the control haloo; true when the controller is ready again in time, i.e. the device
     * answered.
     */
    private boolean haloo() {
        long end = System.currentTimeMillis() + HALOO_TIMEOUT;
        put(new PacketAskHalooFromPC().getContent());
        while (!commandStack.isOutputQueueEmpty() && System.currentTimeMillis() < end) {
            sleep(POLL);
        }
        // the controller is still ready between taking the haloo and sending it
        sleep(4 * POLL);
        while (!instrument.getControler().isReady() && System.currentTimeMillis() < end) {
            sleep(POLL);
        }
        return instrument.getControler().isReady();
    }

    /**
     * Shows the actual frequency until the record's length has passed or Stop was pressed, then
     * stops the cure. Returns an error message, or null.
     */
    private String runCure(RifeCurePacketStack stack, DBFrequencyRecord record) {
        long start = System.currentTimeMillis();
        long end = start + 1000 * (record.lenHours * 3600 + record.lenMinutes * 60 + record.lenSeconds);
        long lastReply = start;
        long nextPoll = start;
        for (long now = start; !stopped && now < end; now = System.currentTimeMillis()) {
            if (now >= nextPoll && commandStack.isOutputQueueEmpty()) {
                put(new PacketCmdFrequency().getContent());
                nextPoll = now + 1000;
            }
            // the print echo also arrives here and is skipped
            APacket packet = stack.retrieveReqFrequencyPacketIfExists();
            if (packet instanceof PacketReqFrequency) {
                if (packet.getErrorCode() != 0) {
                    return String.format(Languages.getTranslation("CURE_INTERRUPTED"), batch.getName(),
                            packet.getErrorCode());
                }
                lastReply = now;
                panel.showCure(batch.getName(), ((PacketReqFrequency) packet).getFrequency(), (end - now) / 1000);
            } else if (now - lastReply > RavoRifeUtils.REPLY_TIMEOUT) {
                return Languages.getTranslation("DEVICE_NO_ANSWER");
            }
            sleep(POLL);
        }
        put(new PacketCmdStopCure().getContent());
        return RavoRifeUtils.waitFor(stack::retrieveReqCurePacketIfExists) == null ? Languages.getTranslation("DEVICE_NO_ANSWER") : null;
    }

    /** Clears the commands not yet sent and returns the message. */
    private String fail(String message) {
        commandStack.clear();
        return message;
    }

    private void put(byte[] command) {
        commandStack.putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, command));
    }

    private static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
