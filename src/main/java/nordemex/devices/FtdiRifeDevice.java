package nordemex.devices;

import java.io.IOException;

import jd2xx.JD2XX;
import jd2xx.JD2XXEventListener;

import nordemex.EInputEventTypes;
import nordemex.RifeInputEvent;
import nordemex.controler.RifeControler;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.APacket;

/**
 * A Ravo Rife device or zapper reached through the FTDI bridge (jd2xx). The device is polled:
 * every device packet is 29 bytes and is read whole by readPacket.
 */
public class FtdiRifeDevice extends ARifeDevice {

    /** Timeouts set by setupDevice, and the write timeout used while reading, in milliseconds. */
    private static final int DEFAULT_TIMEOUT = 450;
    /** Time the rest of a packet may take once its first byte is waiting, in milliseconds. */
    private static final int REST_OF_PACKET_TIMEOUT = 250;

    private final JD2XX jd2xx = new JD2XX();
    private final JD2XX.DeviceInfo info;
    private final IRifeLogger logger;
    private JD2XXEventListener listener;
    private RifeControler controler;

    /**
     * Creates the device; it is opened by openDevice.
     * @param info the FTDI description of the device
     * @param logger where communication errors are logged
     */
    public FtdiRifeDevice(JD2XX.DeviceInfo info, IRifeLogger logger) {
        this.info = info;
        this.logger = logger;
    }

    @Override
    public JD2XX getDevice() {
        return jd2xx;
    }

    @Override
    public JD2XX getJD2XX() {
        return jd2xx;
    }

    @Override
    public String getSerialNumber() {
        return getSerial(info);
    }

    /** Opens the device by serial, or by description for a zapper (its serial comes from Info). */
    @Override
    public boolean openDevice() {
        try {
            String serial = getSerial(info);
            if (serial != null && serial.equals(info.serial)) {
                jd2xx.openBySerialNumber(serial);
            } else {
                jd2xx.openByDescription(info.description);
            }
            return true;
        } catch (IOException ex) {
            log(ex);
            return false;
        }
    }

    @Override
    public void closeDevice() {
        try {
            jd2xx.close();
        } catch (IOException ex) {
            log(ex);
        }
    }

    /** Restarts the device; it then sends the synchronization. */
    @Override
    public void reset() {
        try {
            jd2xx.resetDevice();
        } catch (IOException ex) {
            log(ex);
        }
    }

    /** Sets the baud rate and the default timeouts. */
    @Override
    public void setupDevice() {
        try {
            jd2xx.setBaudRate(baudRate);
            jd2xx.setTimeouts(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
        } catch (IOException ex) {
            log(ex);
        }
    }

    /** Nothing to set up: the device is polled, no events are used. */
    @Override
    public void setupEvent() {
    }

    /** Keeps the listener; no events are raised, since the device is polled. */
    @Override
    public void addEventListener(JD2XXEventListener listener) {
        this.listener = listener;
    }

    /** Keeps the controller that waits for this device. */
    @Override
    public void addObjectToNotify(RifeControler controler) {
        this.controler = controler;
    }

    @Override
    public void removeEventListener() {
        listener = null;
    }

    /** Empties the receive and transmit queues. */
    @Override
    public void purgeQueues() {
        try {
            jd2xx.purge(JD2XX.PURGE_RX | JD2XX.PURGE_TX);
        } catch (IOException ex) {
            log(ex);
        }
    }

    /** Restarts the device (one jd2xx call), which then sends 53 x 0xFF and 0x00. */
    @Override
    public void sendSynchronization() {
        reset();
    }

    /**
     * Reads one whole packet. Never returns null: with timeout 0 and no byte waiting the type is
     * TYPE_NO_INPUT, with no byte before the timeout TYPE_TIME_OUT_1, with part of a packet
     * TYPE_TIME_OUT_2, on a read error TYPE_ERROR_READ (these carry an empty array).
     */
    @Override
    public RifeInputEvent readPacket(long timeoutMilis) {
        EInputEventTypes type;
        try {
            if (timeoutMilis == 0 && jd2xx.getStatus()[0] == 0) {
                type = EInputEventTypes.TYPE_NO_INPUT;
            } else {
                byte[] packet = new byte[APacket.REPLY_LENGTH];
                jd2xx.setTimeouts(timeoutMilis > 0 ? (int) timeoutMilis : REST_OF_PACKET_TIMEOUT, DEFAULT_TIMEOUT);
                int count = jd2xx.read(packet, 0, APacket.REPLY_LENGTH);
                if (count == APacket.REPLY_LENGTH) {
                    return new RifeInputEvent(EInputEventTypes.TYPE_PACKET, packet);
                }
                type = count == 0 ? EInputEventTypes.TYPE_TIME_OUT_1 : EInputEventTypes.TYPE_TIME_OUT_2;
            }
        } catch (IOException ex) {
            log(ex);
            type = EInputEventTypes.TYPE_ERROR_READ;
        }
        return new RifeInputEvent(type, new byte[0]);
    }

    /**
     * Reads one byte; null when none comes before the timeout or the read fails. A failed read
     * (the device is gone) takes the timeout too, so the synchronization does not retry it in a
     * tight loop.
     */
    @Override
    public Byte readByte(long timeoutMilis) {
        byte[] one = new byte[1];
        try {
            jd2xx.setTimeouts((int) timeoutMilis, DEFAULT_TIMEOUT);
            return jd2xx.read(one, 0, 1) == 1 ? one[0] : null;
        } catch (IOException ex) {
            log(ex);
            try {
                Thread.sleep(timeoutMilis);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /** Writes the packet; true when all of it was written. */
    @Override
    public boolean writePacket(byte[] packet, long timeoutMilis) {
        try {
            jd2xx.setTimeouts(DEFAULT_TIMEOUT, (int) timeoutMilis);
            return jd2xx.write(packet, 0, packet.length) == packet.length;
        } catch (IOException ex) {
            log(ex);
            return false;
        }
    }

    /** Waits up to the timeout until every written byte has been sent; true when it has. */
    @Override
    public boolean isOutputQueueEmpty(long timeoutMilis) {
        long start = System.currentTimeMillis();
        try {
            while (jd2xx.getStatus()[1] > 0) {
                if (isTimeOut(start, timeoutMilis)) {
                    return false;
                }
                Thread.sleep(1);
            }
            return true;
        } catch (IOException | InterruptedException ex) {
            return false;
        }
    }

    private void log(IOException ex) {
        logger.logDevice(getClass().getName(), info.handle, Languages.getTranslation("ERR_DEVICE_IO") + ex);
    }
}
