package nordemex.devices;

/**
 * States of {@link ARifeDevice#readSynchronization(long)}, which waits for the 53 bytes 0xFF and
 * the 0x00 the device sends after a restart.
 */
public enum ESynchronizationStates {
    /** Start or restart the search for the 0xFF header. */
    SS_START,
    /** Count the 0xFF bytes of the header. */
    SS_READ_FF,
    /** Header complete; wait for 0x00. */
    SS_WAIT_FOR_00,
    /** The time ran out. */
    SS_UNABLE_START_COM,
    /** The sequence was received. */
    SS_COMM_READY
}
