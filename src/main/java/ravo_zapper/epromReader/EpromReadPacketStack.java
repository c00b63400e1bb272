package ravo_zapper.epromReader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nordemex.packets.PacketReqReadEprom;

/**
 * Thread-safe FIFO of EPROM read replies (0x4B).
 * The controller stores them from its thread; the reader polls.
 */
public class EpromReadPacketStack {

    private final Queue<PacketReqReadEprom> packets = new ConcurrentLinkedQueue<>();

    /** Appends a reply at the end of the queue. */
    public void storeEpromPacket(PacketReqReadEprom packet) {
        packets.add(packet);
    }

    /** @return the oldest reply, removed from the queue, or null when there is none */
    public PacketReqReadEprom retrieveEpromPacketIfExists() {
        return packets.poll();
    }

    /** Drops every stored reply. */
    public void clear() {
        packets.clear();
    }
}
