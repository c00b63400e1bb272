package nordemex.framReader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nordemex.packets.PacketReqReadFRAM;

/**
 * Thread-safe FIFO of FRAM read replies (0x0B from a Ravo Rife with old firmware).
 * The controller stores them from its thread; the reader polls.
 */
public class FramReadPacketStack {

    private final Queue<PacketReqReadFRAM> packets = new ConcurrentLinkedQueue<>();

    /** Appends a reply at the end of the queue. */
    public void storeFramPacket(PacketReqReadFRAM packet) {
        packets.add(packet);
    }

    /** @return the oldest reply, removed from the queue, or null when there is none */
    public PacketReqReadFRAM retrieveFramPacketIfExists() {
        return packets.poll();
    }

    /** Drops every stored reply. */
    public void clear() {
        packets.clear();
    }
}
