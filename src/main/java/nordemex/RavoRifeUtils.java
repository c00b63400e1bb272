package nordemex;

/**
 * Static helpers shared by the packets and the GUI.
 */
public class RavoRifeUtils {

    /**
     * Returns the unsigned value of a byte, so (byte) 300 comes back as 44 and (byte) 0xFF as 255.
     * @param b the byte
     * @return value 0 to 255
     */
    public static long getUnsigned(byte b) {
        return b & 0xFF;
    }
}
