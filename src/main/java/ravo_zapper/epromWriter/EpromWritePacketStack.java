package ravo_zapper.epromWriter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nordemex.packets.PacketReqWriteEprom;

/**
 * Thread-safe FIFO of EPROM write replies (0x53).
 * The controller stores them from its thread; the reader polls.
 */
public class EpromWritePacketStack {

    private final Queue<PacketReqWriteEprom> packets = new ConcurrentLinkedQueue<>();

    /** Appends a reply at the end of the queue. */
    public void storeEpromPacket(PacketReqWriteEprom packet) {
        packets.add(packet);
    }

    /** @return the oldest reply, removed from the queue, or null when there is none */
    public PacketReqWriteEprom retrieveEpromPacketIfExists() {
        return packets.poll();
    }

    /** Drops every stored reply. */
    public void clear() {
        packets.clear();
    }
}
