package nordemex;

import nordemex.controler.ERifeControlerStates;

/**
 * A state change of a device: the controller state and a message for the user.
 */
public class RifeEvent {

    private final ERifeControlerStates state;
    private final String message;

    /**
     * @param state the controller state
     * @param message text for the user
     */
    public RifeEvent(ERifeControlerStates state, String message) {
        this.state = state;
        this.message = message;
    }

    /** @return the controller state */
    public ERifeControlerStates getState() {
        return state;
    }

    /** @return the text for the user */
    public String getMessage() {
        return message;
    }
}
