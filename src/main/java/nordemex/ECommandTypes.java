package nordemex;

/**
 * Commands the controller knows, as {@link RifeCommands#getCommandType(byte[])} classifies a
 * queued frame by its type byte.
 */
public enum ECommandTypes {
    /** Memory read (0x08). */
    COMMAND_P1,
    /** Memory write (0x10). */
    COMMAND_P2,
    /** Print to the display (0x20). */
    COMMAND_P3,
    /** Run a cure (0x40). */
    COMMAND_P4,
    /** Stop the cure (0x80). */
    COMMAND_P5,
    /** Read the actual frequency (0x38). */
    COMMAND_P6,
    /** Read the firmware version (0x98). */
    COMMAND_P7,
    /** Control haloo (0x04). */
    COMMAND_P8,
    /** EPROM read (0x48). */
    COMMAND_P9,
    /** EPROM write (0x50). */
    COMMAND_P10,
    /** Beep (0x28). */
    COMMAND_P11,
    /** Any other type byte, or no content. */
    COMMAND_UNKNOWN
}
