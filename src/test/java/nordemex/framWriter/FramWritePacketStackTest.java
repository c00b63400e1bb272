/*
 * Checks the handoff between FramWritePacketStack and FramWriter, whose monitor is the lock both
 * sides share. storeFramPacket must notify on the writer registered with setWriterToNotify. The
 * woken thread then takes the packet with retrieveFramPacketIfExists, which leaves the stack
 * empty.
 */
package nordemex.framWriter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import nordemex.packets.PacketReqWriteFRAM;

class FramWritePacketStackTest {

    @Test
    void storingWakesTheWaitingWriterWhichTakesThePacket() throws Exception {
        FramWritePacketStack stack = new FramWritePacketStack();
        FramWriter writer = new FramWriter(null, List.of(), null);
        stack.setWriterToNotify(writer);
        // The latch opens only once the waiter holds the writer's monitor, so the store below
        // cannot notify before the wait has begun.
        CountDownLatch waiting = new CountDownLatch(1);
        AtomicReference<PacketReqWriteFRAM> taken = new AtomicReference<>();

        Thread waiter = new Thread(() -> {
            synchronized (writer) {
                waiting.countDown();
                try {
                    // Only a notify ends this wait, so the test fails if storeFramPacket sends none.
                    while (taken.get() == null) {
                        writer.wait();
                        taken.set(stack.retrieveFramPacketIfExists());
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // A daemon, so a waiter left hanging by a missing notify does not keep the JVM running;
        // join bounds the wait at 5 s.
        waiter.setDaemon(true);
        waiter.start();
        waiting.await();

        PacketReqWriteFRAM reply = new PacketReqWriteFRAM(new byte[29]);
        // The store notifies only once the waiter has released the monitor inside wait().
        stack.storeFramPacket(reply);
        waiter.join(5000);

        assertFalse(waiter.isAlive());
        assertSame(reply, taken.get());
        // Retrieving removes the packet, so a second call returns null.
        assertNull(stack.retrieveFramPacketIfExists());
    }
}
