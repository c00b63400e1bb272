package nordemex.gui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base of the program's dialogs owned by a frame.
 */
public abstract class ARifeDialog extends JDialog {

    /**
     * Creates the dialog without showing it.
     */
    public ARifeDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Shows a message box.
     * @param type a JOptionPane message type
     */
    public static void showMessageDialog(Component parent, Object message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    /**
     * Gives the dialog its default size and places it.
     */
    public abstract void setDefaultSizeAndLocation();
}
