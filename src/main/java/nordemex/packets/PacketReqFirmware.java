package nordemex.packets;

/**
 * Reply to the firmware request (0x9B): major version in byte 3, minor in byte 4.
 */
public class PacketReqFirmware extends APacket {

    /** The first major version with zapper-memory records. */
    private static final int NEW_VERSION_MAJOR = 2;

    /**
     * @param content the reply bytes
     */
    public PacketReqFirmware(byte[] content) {
        super(content);
    }

    /** @return the major version */
    public int getMajor() {
        return (int) getInt(3, 1);
    }

    /** @return true for new firmware (major 2 or more), which keeps zapper-memory records */
    public boolean isNewVersion() {
        return getMajor() >= NEW_VERSION_MAJOR;
    }
}
