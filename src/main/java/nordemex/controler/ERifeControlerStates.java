package nordemex.controler;

import nordemex.languages.Languages;

/**
 * States of the controller's automaton.
 */
public enum ERifeControlerStates {
    RCS_START,
    RCS_SYNC_SENT,
    RCS_HALOO_SENT,
    RCS_COMM_READY,
    RCS_HW_ERR,
    RCS_COMM_ERR,
    RCS_READ_FRAM,
    RCS_WRITE_FRAM,
    RCS_WRITE_DISPLAY,
    RCS_START_CURE,
    RCS_ACTUAL_FREQ,
    RCS_FIRMWARE_VER,
    RCS_CONTROL_HALOO,
    RCS_CURE_RUNNING,
    RCS_CURE_ACTUAL_FREQ,
    RCS_CURE_WRITE_DISPLAY,
    RCS_CURE_STOPPING,
    RCS_READ_EPROM,
    RCS_WRITE_EPROM,
    RCS_STOPPED;

    /** @return the translated description of the state; its language key is the state's name */
    public String getDescription() {
        return Languages.getTranslation(name());
    }
}
