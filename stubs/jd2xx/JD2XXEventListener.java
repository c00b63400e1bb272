/*
 * Stand-in for the listener interface of FTDI's D2XX Java wrapper (jd2xx), which no registry
 * serves and which needs a USB device. It only declares what the project implements.
 */
package jd2xx;

/** Receives events of a device. */
public interface JD2XXEventListener {

    /** Called for an event of the device. */
    void jd2xxEvent(JD2XXEvent event);
}
