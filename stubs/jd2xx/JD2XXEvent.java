/*
 * Stand-in for the event class of FTDI's D2XX Java wrapper (jd2xx), which no registry serves and
 * which needs a USB device. The project only names this type in JD2XXEventListener; the stand-in
 * never raises events, because the project polls the device.
 */
package jd2xx;

/** An event of a device (never raised by the stand-in). */
public class JD2XXEvent {
}
