package nordemex;

/**
 * Kinds of input the controller handles: a packet from the device, a queued command, or the
 * outcome of a read that brought no complete packet.
 */
public enum EInputEventTypes {
    /** A complete packet from the device; the content is its bytes. */
    TYPE_PACKET,
    /** A command taken from the command stack; the content is the 27-byte frame. */
    TYPE_COMMAND,
    /** Nothing is waiting, neither from the device nor in the command stack. */
    TYPE_NO_INPUT,
    /** No byte of the packet arrived before the timeout. */
    TYPE_TIME_OUT_1,
    /** The packet started but was not complete before the timeout. */
    TYPE_TIME_OUT_2,
    /** Reading from the device failed. */
    TYPE_ERROR_READ
}
