/*
 * Checks RifeCommandStack as a first-in, first-out queue of command events. getAllCommands returns
 * a copy of what is still queued, getCommand removes and returns the head, and clear empties the
 * queue.
 */
package nordemex.commandstack;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;

class RifeCommandStackTest {

    private static RifeInputEvent command() {
        // Each call builds a new event, so assertSame can tell the three apart even though their
        // contents are equal.
        return new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, new byte[27]);
    }

    @Test
    void commandsLeaveInOrderAndOnlyQueuedOnesAreCounted() {
        RifeCommandStack stack = new RifeCommandStack();
        RifeInputEvent first = command();
        RifeInputEvent second = command();
        RifeInputEvent third = command();
        stack.putCommand(first);
        stack.putCommand(second);
        stack.putCommand(third);

        List<RifeInputEvent> all = stack.getAllCommands();
        assertEquals(List.of(first, second, third), all);
        all.clear();
        // Clearing the returned list leaves all three entries on the stack.
        assertEquals(3, stack.getAllCommands().size(), "the list is a copy");

        assertSame(first, stack.getCommand());
        // Only the commands still queued are listed after the head is taken.
        assertEquals(List.of(second, third), stack.getAllCommands());
        assertSame(second, stack.getCommand());
        assertFalse(stack.isOutputQueueEmpty());

        stack.clear();
        assertTrue(stack.isOutputQueueEmpty());
        assertTrue(stack.getAllCommands().isEmpty());
        // An empty stack yields null rather than throwing.
        assertNull(stack.getCommand());
    }
}
