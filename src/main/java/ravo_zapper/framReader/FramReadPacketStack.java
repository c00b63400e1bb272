package ravo_zapper.framReader;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nordemex.packets.PacketReqReadZapperMemory;

/**
 * Thread-safe FIFO of zapper-memory read replies (0x0B from a zapper or new firmware).
 * The controller stores them from its thread; the reader polls.
 */
public class FramReadPacketStack {

    private final Queue<PacketReqReadZapperMemory> packets = new ConcurrentLinkedQueue<>();

    /** Appends a reply at the end of the queue. */
    public void storeFramPacket(PacketReqReadZapperMemory packet) {
        packets.add(packet);
    }

    /** @return the oldest reply, removed from the queue, or null when there is none */
    public PacketReqReadZapperMemory retrieveFramPacketIfExists() {
        return packets.poll();
    }

    /** Drops every stored reply. */
    public void clear() {
        packets.clear();
    }
}
