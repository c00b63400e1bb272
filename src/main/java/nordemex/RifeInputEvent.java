package nordemex;

/**
 * One input of the controller: its kind and its bytes. Events that carry no packet have an empty
 * array, never null, because the controller classifies every content.
 */
public class RifeInputEvent {

    private final EInputEventTypes type;
    private final byte[] content;

    /**
     * @param type    kind of the input
     * @param content bytes of the packet or command (an empty array when there are none)
     */
    public RifeInputEvent(EInputEventTypes type, byte[] content) {
        this.type = type;
        this.content = content;
    }

    /** @return kind of the input */
    public EInputEventTypes getType() {
        return type;
    }

    /** @return bytes of the packet or command */
    public byte[] getContent() {
        return content;
    }
}
