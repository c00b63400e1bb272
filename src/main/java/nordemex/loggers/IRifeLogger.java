package nordemex.loggers;

import java.awt.Window;

import nordemex.RifeInputEvent;
import nordemex.controler.ERifeControlerStates;

/**
 * The program's log.
 */
public interface IRifeLogger {

    /** Switches the automaton lines on or off. */
    void enableOutput(boolean enable);

    /**
     * Logs a step of the controller's automaton.
     * @param state the state; event and text may be null
     */
    void logAutomaton(ERifeControlerStates state, RifeInputEvent event, String text);

    /** Logs a device message; id is the device handle or index. */
    void logDevice(String source, long id, String msg);

    /** Sets the window the logger belongs to. */
    void setParentWindow(Window parent);

    /** Logs an error of the database or the user interface. */
    void logError(String source, Throwable ex);

    /** Logs an information line. */
    void logInfo(String source, String msg);
}
