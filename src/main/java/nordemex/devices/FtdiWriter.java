/*
 * Writes the byte range content[start, end) to a JD2XX device in pieces of at most
 * APacket.COMMAND_LENGTH bytes, and is meant to run on its own thread. The first failed write ends
 * the loop and is reported through the given IRifeLogger with the device handle. If looking up
 * that handle also fails, the error goes to java.util.logging instead.
 */
package nordemex.devices;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jd2xx.JD2XX;

import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.APacket;

public class FtdiWriter implements Runnable {
    
    JD2XX device;
    byte [] content;
    /**
     * start is inclusive and end is exclusive; when start >= end the loop body never runs and
     * nothing is written.
     */
    int start, end;
    
    IRifeLogger logger;
    
    public FtdiWriter (JD2XX device, byte [] content, int start, int end, IRifeLogger logger) {
        this.device = device;
        this.content = content;
        this.start = start;
        this.end = end;
        this.logger = logger;
    }
    
    @Override
    public void run() {
    
        try {
            int batchSize = APacket.COMMAND_LENGTH;
            int from = start;
            int to = end;
            while (from < to) {
                // Full batches go out while at least one still fits, and the rest is sent in one
                // shorter write, so a range of two and a half batches becomes two full writes and
                // one half-size write.
                if (to - from >= batchSize) {
                    device.write(content, from, batchSize);
                    from += batchSize;
                } else {
                    device.write(content, from, to - from);
                    from = to;
                }
            }
        } catch (IOException ex) {
            try {
                // log error
                logger.logDevice(getClass().getName(), device.getDeviceInfo().handle, 
                        Languages.getTranslation("ERR_WRITE_QUEUE") + ex.toString());
            } catch (IOException ex1) {
                Logger.getLogger(FtdiWriter.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }
}
