package nordemex.gui;

import nordemex.instrument.RifeInstrument;

/**
 * Shows the devices the seeker finds.
 */
public interface IRifeDeviceViewer {

    /** Shows a newly found device. */
    void addDevice(RifeInstrument instrument);

    /** Refreshes the shown state (connected or not) of the devices. */
    void repaint();
}
