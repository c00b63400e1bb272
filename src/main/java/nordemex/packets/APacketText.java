package nordemex.packets;

/**
 * Base of commands with a text field in bytes 3-18 (16 ASCII characters, space padded).
 */
public abstract class APacketText extends APacket {

    /** First byte of the text. */
    protected static final int TEXT_FROM = 3;

    /**
     * @param content packet bytes, kept as given
     */
    public APacketText(byte[] content) {
        super(content);
    }

    /**
     * Creates a 27-byte frame holding the text; the subclass writes the type.
     *
     * @param text text, cut to 16 characters
     */
    public APacketText(String text) {
        super(new byte[COMMAND_LENGTH]);
        writeString(content, codeString(text), TEXT_FROM);
    }
}
