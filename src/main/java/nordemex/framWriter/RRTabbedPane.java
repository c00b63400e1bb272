package nordemex.framWriter;

import javax.swing.JTabbedPane;

/**
 * The tabbed pane of the main window; one tab per device, titled with the device name.
 */
public class RRTabbedPane extends JTabbedPane {
}
