package nordemex.commandstack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import nordemex.RifeInputEvent;

/**
 * Thread-safe FIFO of commands waiting to be sent. Readers and panels put commands from their own
 * threads; the controller thread takes them.
 */
public class RifeCommandStack {

    private final Deque<RifeInputEvent> commands = new ArrayDeque<>();

    /** Appends a command at the end of the queue. */
    public synchronized void putCommand(RifeInputEvent command) {
        commands.addLast(command);
    }

    /**
     * Removes and returns the oldest command.
     *
     * @return the oldest command, or null when the queue is empty
     */
    public synchronized RifeInputEvent getCommand() {
        return commands.pollFirst();
    }

    /** @return a copy of the commands still queued, oldest first */
    public synchronized List<RifeInputEvent> getAllCommands() {
        return new ArrayList<>(commands);
    }

    /** @return true when no command is queued */
    public synchronized boolean isOutputQueueEmpty() {
        return commands.isEmpty();
    }

    /** Drops every queued command. */
    public synchronized void clear() {
        commands.clear();
    }
}
