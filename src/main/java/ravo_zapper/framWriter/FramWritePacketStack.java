package ravo_zapper.framWriter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nordemex.packets.PacketReqWriteFRAM;

/**
 * Thread-safe FIFO of zapper-memory write replies (0x13 from a zapper or new firmware).
 * The controller stores them from its thread; the reader polls.
 */
public class FramWritePacketStack {

    private final Queue<PacketReqWriteFRAM> packets = new ConcurrentLinkedQueue<>();

    /** Appends a reply at the end of the queue. */
    public void storeFramPacket(PacketReqWriteFRAM packet) {
        packets.add(packet);
    }

    /** @return the oldest reply, removed from the queue, or null when there is none */
    public PacketReqWriteFRAM retrieveFramPacketIfExists() {
        return packets.poll();
    }

    /** Drops every stored reply. */
    public void clear() {
        packets.clear();
    }
}
