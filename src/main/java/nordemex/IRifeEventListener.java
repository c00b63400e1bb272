package nordemex;

/**
 * Receives the state changes of a device.
 */
public interface IRifeEventListener {

    /**
     * Called when the device or its automaton changes state.
     * @param rifeEvent the new state and a message
     */
    void rifeStateAction(RifeEvent rifeEvent);
}
