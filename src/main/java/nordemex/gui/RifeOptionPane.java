package nordemex.gui;

import javax.swing.JOptionPane;

/**
 * The program's option pane; its dialogs are those of JOptionPane, given translated options by
 * the callers.
 */
public class RifeOptionPane extends JOptionPane {
}
