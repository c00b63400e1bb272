package nordemex.framWriter;

import java.util.List;

import nordemex.EInputEventTypes;
import nordemex.RavoRifeUtils;
import nordemex.RifeInputEvent;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.packets.APacket;
import nordemex.packets.PacketCmdWriteFRAM;
import nordemex.packets.PacketReqWriteFRAM;

import ravo_zapper.gui.BatchUpload;

/**
 * Writes FRAM records as P2 commands and waits for the device's confirmation of each one. The
 * {@link FramWritePacketStack} of the instrument notifies this object when a reply arrives.
 */
public class FramWriter implements Runnable {

    private final RifeInstrument instrument;
    private final List<PacketCmdWriteFRAM> packets;
    private final BatchUpload panel;

    /**
     * @param instrument the device written to
     * @param packets the records, each with its address
     * @param panel receives progress and the result
     */
    public FramWriter(RifeInstrument instrument, List<PacketCmdWriteFRAM> packets, BatchUpload panel) {
        this.instrument = instrument;
        this.packets = packets;
        this.panel = panel;
    }

    @Override
    public void run() {
        FramWritePacketStack stack = instrument.getFramWritePacketStack();
        // The stack notifies the writer for each reply, so it must know it before the first one.
        stack.setWriterToNotify(this);
        while (stack.retrieveFramPacketIfExists() != null) {
            // drop replies left over from an earlier write
        }
        queueCommands(instrument, packets);
        int written = 0;
        String error = null;
        while (written < packets.size()) {
            PacketReqWriteFRAM reply = waitForReply(stack);
            if (reply == null || reply.getErrorCode() != 0) {
                error = errorMessage(reply);
                break;
            }
            written++;
            panel.updateStatusBar(String.format(Languages.getTranslation("MEM_WRITING"), written, packets.size()),
                    true, written * 100 / packets.size());
        }
        panel.writeFinished(written, error);
    }

    /**
     * Puts the commands on the instrument's command stack in one go, so that the controller takes
     * them all in one P2 (or P1) pass.
     * @param instrument the device
     * @param commands the packets whose content is queued
     */
    public static void queueCommands(RifeInstrument instrument, List<? extends APacket> commands) {
        // The controller sizes its buffer by the queue length, so it must not see a half-filled
        // queue; the stack's methods lock on the stack itself.
        synchronized (instrument.getCommandStack()) {
            for (APacket command : commands) {
                instrument.getCommandStack().putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND,
                        command.getContent()));
            }
        }
    }

    /**
     * Translates a failed reply (null = no reply in time) into a message.
     * @param reply the reply with a non-zero error code, or null
     * @return the message for the user
     */
    public static String errorMessage(APacket reply) {
        if (reply == null) {
            return Languages.getTranslation("MEM_NO_ANSWER");
        }
        return reply.getErrorCode() == APacket.UNEXPECTED_ERROR ? Languages.getErrorMessage(APacket.UNEXPECTED_ERROR)
                : String.format(Languages.getTranslation("MEM_DEVICE_ERROR"), reply.getErrorCode());
    }

    /** Waits until the stack holds a reply; null after RavoRifeUtils.REPLY_TIMEOUT without one. */
    private PacketReqWriteFRAM waitForReply(FramWritePacketStack stack) {
        long end = System.currentTimeMillis() + RavoRifeUtils.REPLY_TIMEOUT;
        PacketReqWriteFRAM reply;
        while ((reply = stack.retrieveFramPacketIfExists()) == null && System.currentTimeMillis() < end) {
            // The stack's notify may come before this wait starts, so the wait is short.
            // Retrieving inside the lock would deadlock with the stack's own lock.
            try {
                synchronized (this) {
                    wait(100);
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
        return reply;
    }
}
