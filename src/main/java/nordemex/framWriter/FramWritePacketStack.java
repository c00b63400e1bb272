/*
 * Holds write-FRAM response packets passed from the thread that stores them to a FramWriter that
 * takes them, oldest first. A one-permit semaphore lets only one store or retrieve run at a time.
 * Each store wakes the registered writer, so setWriterToNotify must be called before the first
 * store.
 */
package nordemex.framWriter;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import nordemex.packets.PacketReqWriteFRAM;

public class FramWritePacketStack {
    
    /**
     * Tracks whether framPackets has entries, and retrieve checks only this flag, so
     * setValidFramPacket(false) hides queued packets until the next store sets it again.
     */
    private boolean validFramPacket = false;
    private String message = "";
    private List<PacketReqWriteFRAM> framPackets = new Vector<PacketReqWriteFRAM>();
    private FramWriter writerToNotify;
    private Semaphore semaphore = new Semaphore(1);
    
    public void setWriterToNotify(FramWriter writerToNotify) {
        this.writerToNotify = writerToNotify;
    }
    
    public void storeFramPacket(PacketReqWriteFRAM framPacket){
        try {
            semaphore.acquire();
            // store the message
            framPackets.add(framPacket);
            validFramPacket = true;
            // notify the other thread to start sending next packet
            synchronized (writerToNotify) {
                writerToNotify.notify();
            }
            semaphore.release();
        } catch (InterruptedException e) {
          System.out.println("Chyba při uzamykání zásobníku paketů (store): " + e);
        }
    }
    
    public PacketReqWriteFRAM retrieveFramPacketIfExists() {
        PacketReqWriteFRAM packet = null;
        try {
            semaphore.acquire();
            if (validFramPacket) {
                // store reference of the content
                packet = framPackets.get(0);
                // clear from the vector
                framPackets.remove(0);
                // With two packets queued, the first retrieve returns the older one and the flag
                // stays true; the second empties the list and clears the flag.
                validFramPacket = framPackets.size() > 0; // platný, pokud v seznamu zbývají další pakety
            }
            semaphore.release();
        } catch (InterruptedException e) {
          // If interrupted here, null is returned just as when the queue is empty.
          System.out.println("Chyba při uzamykání zásobníku paketů (retrieve): " + e);
        }

        return packet;
    }
    
    public void setValidFramPacket(boolean valid) {
        this.validFramPacket = valid;
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    
}
