package nordemex.cureRunner;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nordemex.packets.APacket;

/**
 * Thread-safe FIFOs of the replies a running cure gets: run and stop replies (0x43, 0x83) in one,
 * frequency and print replies (0x3B, 0x23) in the other. The controller stores them from its
 * thread; the cure runner polls.
 */
public class RifeCurePacketStack {

    private final Queue<APacket> curePackets = new ConcurrentLinkedQueue<>();
    private final Queue<APacket> frequencyPackets = new ConcurrentLinkedQueue<>();
    private volatile boolean validPacket;

    /**
     * While false, the retrieve methods return null and keep the stored replies; the controller
     * sets it true with each reply it stores.
     */
    public void setValidPacket(boolean validPacket) {
        this.validPacket = validPacket;
    }

    /** Appends a run or stop reply. */
    public void storeReqCurePacket(APacket packet) {
        curePackets.add(packet);
    }

    /** Appends a frequency or print reply. */
    public void storeReqFrequencyPacket(APacket packet) {
        frequencyPackets.add(packet);
    }

    /** @return the oldest run or stop reply, removed, or null when there is none */
    public APacket retrieveReqCurePacketIfExists() {
        return validPacket ? curePackets.poll() : null;
    }

    /** @return the oldest frequency or print reply, removed, or null when there is none */
    public APacket retrieveReqFrequencyPacketIfExists() {
        return validPacket ? frequencyPackets.poll() : null;
    }

    /** Drops every stored reply. */
    public void clear() {
        curePackets.clear();
        frequencyPackets.clear();
    }
}
