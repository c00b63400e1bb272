/*
 * Stand-in for FTDI's D2XX Java wrapper (jd2xx), which no registry serves and which needs a USB
 * device. It has only the members the project calls and loads no native library.
 * It also plays the devices on the far side of the cable. The text file named by the system
 * property "jd2xx.devices" lists them, one "description/serial[/flag,...]" a line (flags: fw2 =
 * firmware 2.0, nosync = never answers the synchronization); it is read again on every
 * createDeviceInfoList. An opened device takes the 27-byte commands written to it and queues
 * the 29-byte replies for reading, as the project's protocol defines them.
 */
package jd2xx;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A connection to one FTDI device. */
public class JD2XX {

    /** Purge mask bit: the bytes received from the device. */
    public static final int PURGE_RX = 1;
    /** Purge mask bit: the bytes written but not yet taken by the device. */
    public static final int PURGE_TX = 2;

    /** The simulated devices by serial; they live as long as the JVM, so memory survives reconnects. */
    private static final Map<String, Device> DEVICES = new HashMap<>();

    private List<DeviceInfo> infos = new ArrayList<>();
    private DeviceInfo openInfo;
    private volatile Device device;
    private int readTimeout;

    /** The description of one device. */
    public static class DeviceInfo {
        /** Position in the list, flags, type, id and location (1-based line of the devices file). */
        public int index, flags, type, id, location;
        /** Serial number and description. */
        public String serial, description;
        /** Handle of the device (the stand-in uses the line number). */
        public int handle;
    }

    /** Reads the devices file again and returns the number of devices. */
    public int createDeviceInfoList() {
        infos = readDevicesFile();
        return infos.size();
    }

    /** Returns the device at the given index of the last list. */
    public DeviceInfo getDeviceInfoDetail(int index) throws IOException {
        if (index < 0 || index >= infos.size()) {
            throw new IOException("No device at index " + index);
        }
        return infos.get(index);
    }

    /** Returns the description of the open device. */
    public DeviceInfo getDeviceInfo() throws IOException {
        device();
        return openInfo;
    }

    /** Opens the listed device with this serial. */
    public void openBySerialNumber(String serial) throws IOException {
        open(serial, null);
    }

    /** Opens the first listed device with this description. */
    public void openByDescription(String description) throws IOException {
        open(null, description);
    }

    private void open(String serial, String description) throws IOException {
        for (DeviceInfo info : readDevicesFile()) {
            if (info.serial.equals(serial) || info.description.equals(description)) {
                openInfo = info;
                synchronized (DEVICES) {
                    device = DEVICES.get(info.serial);
                }
                return;
            }
        }
        throw new IOException("Device not found");
    }

    /** Closes the device. */
    public void close() throws IOException {
        device = null;
    }

    /** Sets the baud rate (the stand-in only checks that the device is open). */
    public void setBaudRate(int baudRate) throws IOException {
        device();
    }

    /** Sets the read and write timeouts in milliseconds (the stand-in's writes never wait). */
    public void setTimeouts(int read, int write) throws IOException {
        device();
        readTimeout = read;
    }

    /** Returns {bytes waiting to be read, bytes waiting to be sent}. */
    public int[] getStatus() throws IOException {
        Device d = device();
        synchronized (d) {
            return new int[] {d.rx.size(), 0};
        }
    }

    /** Reads up to len bytes, waiting up to the read timeout for all of them; returns the count read. */
    public int read(byte[] bytes, int off, int len) throws IOException {
        Device d = device();
        synchronized (d) {
            long end = System.currentTimeMillis() + readTimeout;
            try {
                for (long left = readTimeout; d.rx.size() < len && left > 0;
                        left = end - System.currentTimeMillis()) {
                    d.wait(left);
                }
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
            int n = Math.min(len, d.rx.size());
            for (int i = 0; i < n; i++) {
                bytes[off + i] = d.rx.poll();
            }
            return n;
        }
    }

    /** Writes len bytes to the device; returns the count written. */
    public int write(byte[] bytes, int off, int len) throws IOException {
        device().take(bytes, off, len);
        return len;
    }

    /** Empties the queues named by the mask (PURGE_RX, PURGE_TX). */
    public void purge(int mask) throws IOException {
        Device d = device();
        synchronized (d) {
            if ((mask & PURGE_RX) != 0) {
                d.rx.clear();
            }
            if ((mask & PURGE_TX) != 0) {
                d.pending = new byte[0];
            }
        }
    }

    /** Restarts the device, which then sends the synchronization. */
    public void resetDevice() throws IOException {
        device().restart();
    }

    /** Cycles the USB port; the device restarts as with resetDevice. */
    public void cyclePort() throws IOException {
        device().restart();
    }

    private Device device() throws IOException {
        if (device == null) {
            throw new IOException("Device not open");
        }
        return device;
    }

    /** Reads the devices file; creates the simulated device of each new serial. */
    private static List<DeviceInfo> readDevicesFile() {
        List<DeviceInfo> list = new ArrayList<>();
        String file = System.getProperty("jd2xx.devices");
        List<String> lines;
        try {
            lines = file == null ? List.of() : Files.readAllLines(Paths.get(file));
        } catch (IOException ex) {
            return list;
        }
        for (int n = 0; n < lines.size(); n++) {
            String[] part = lines.get(n).trim().split("\\s*/\\s*");
            if (part.length < 2) {
                continue;
            }
            DeviceInfo info = new DeviceInfo();
            info.index = list.size();
            info.location = n + 1;
            info.handle = n + 1;
            info.description = part[0];
            info.serial = part[1];
            List<String> flags = part.length > 2 ? Arrays.asList(part[2].split("\\s*,\\s*")) : List.of();
            synchronized (DEVICES) {
                DEVICES.computeIfAbsent(info.serial, s -> new Device(info.description, flags)).flags = flags;
            }
            list.add(info);
        }
        return list;
    }

    /** The device on the far side of the cable. */
    private static final class Device {
        private static final int FRAME = 27;
        /** Bytes 19..26 of a free-space FRAM record. */
        private static final byte[] FREE = {1, (byte) 0xF4, 1, (byte) 0xF4, 1, 1, 0, 1};

        volatile List<String> flags;
        final boolean zapper;
        /** Records: bytes 3..26 of each frame. */
        final byte[][] memory = new byte[128][24];
        final byte[][] eprom = new byte[16][24];
        final ArrayDeque<Byte> rx = new ArrayDeque<>();
        /** The bytes of a command not yet complete. */
        byte[] pending = new byte[0];
        /** Start of the running cure, or -1 when none runs. */
        long cureStart = -1;
        long lower, upper, shift;

        Device(String description, List<String> flags) {
            this.flags = flags;
            zapper = !"Ravo Rife".equals(description);
            for (byte[] record : memory) {
                if (zapper || flags.contains("fw2")) {
                    record[0] = (byte) 0xFF;
                } else {
                    Arrays.fill(record, 0, 16, (byte) ' ');
                    System.arraycopy(FREE, 0, record, 16, 8);
                }
            }
        }

        synchronized void restart() {
            cureStart = -1;
            pending = new byte[0];
            if (!flags.contains("nosync")) {
                for (int i = 0; i < 53; i++) {
                    rx.add((byte) 0xFF);
                }
                rx.add((byte) 0);
            }
            notifyAll();
        }

        /** Adds written bytes and answers each complete 27-byte command. */
        synchronized void take(byte[] bytes, int off, int len) {
            byte[] all = Arrays.copyOf(pending, pending.length + len);
            System.arraycopy(bytes, off, all, pending.length, len);
            int p = 0;
            for (; all.length - p >= FRAME; p += FRAME) {
                answer(Arrays.copyOfRange(all, p, p + FRAME));
            }
            pending = Arrays.copyOfRange(all, p, all.length);
            notifyAll();
        }

        private void answer(byte[] c) {
            int type = c[0] & 0xFF;
            switch (type) {
                case 0x04, 0x06 -> reply(c, type + 1, 0);
                case 0x08, 0x10 -> record(c, memory, type == 0x10);
                case 0x48, 0x50 -> record(c, eprom, type == 0x50);
                case 0x20 -> reply(c, 0x23, 0);
                case 0x28 -> { } // beep: no reply
                case 0x38 -> frequency(c);
                case 0x40 -> runCure(c);
                case 0x80 -> {
                    cureStart = -1;
                    reply(c, 0x83, 0);
                }
                case 0x98 -> {
                    c[3] = (byte) (zapper || flags.contains("fw2") ? 2 : 1);
                    c[4] = 0;
                    reply(c, 0x9B, 0);
                }
                default -> hardwareError(1);
            }
        }

        /** Memory or EPROM read (write = false) or write; address past the end gives code 4. */
        private void record(byte[] c, byte[][] store, boolean write) {
            int address = (int) number(c, 1, 2);
            int code = 0;
            if (address >= store.length) {
                Arrays.fill(c, 3, FRAME, (byte) 0);
                code = 4;
            } else if (write) {
                System.arraycopy(c, 3, store[address], 0, 24);
            } else {
                System.arraycopy(store[address], 0, c, 3, 24);
            }
            reply(c, (c[0] & 0xFF) + 3, code);
        }

        /** Starts a cure unless a bound is 0 (lower) or above 1 000 000 Hz (code 6). */
        private void runCure(byte[] c) {
            long low = number(c, 19, 3);
            long up = number(c, 22, 3);
            boolean refused = low == 0 || low > 1_000_000 || up > 1_000_000;
            if (!refused) {
                lower = low;
                upper = up;
                shift = c[26] & 0xFF;
                cureStart = System.currentTimeMillis();
            }
            reply(c, 0x43, refused ? 6 : 0);
        }

        /** The actual frequency: the lower bound, rising by shift Hz a second, back to lower after upper. */
        private void frequency(byte[] c) {
            if (cureStart < 0) {
                hardwareError(2);
                return;
            }
            long f = lower;
            if (shift > 0 && upper > lower) {
                long seconds = (System.currentTimeMillis() - cureStart) / 1000;
                f += shift * seconds % (upper - lower + 1);
            }
            for (int i = 0; i < 3; i++) {
                c[5 - i] = (byte) (f >> (8 * i));
            }
            reply(c, 0x3B, 0);
        }

        private void hardwareError(int number) {
            byte[] c = new byte[FRAME];
            c[3] = (byte) number;
            reply(c, 0x5B, 0);
        }

        /** Queues the 29-byte reply: the frame with the given type, then the code, high byte first. */
        private void reply(byte[] frame, int type, int code) {
            byte[] r = Arrays.copyOf(frame, FRAME + 2);
            r[0] = (byte) type;
            r[FRAME] = (byte) (code >> 8);
            r[FRAME + 1] = (byte) code;
            for (byte b : r) {
                rx.add(b);
            }
        }

        /** The unsigned number in count bytes from index from, high byte first. */
        private static long number(byte[] c, int from, int count) {
            long n = 0;
            for (int i = from; i < from + count; i++) {
                n = (n << 8) | (c[i] & 0xFF);
            }
            return n;
        }
    }
}
