package ravo_zapper.gui;

import java.awt.Font;

import javax.swing.JTextField;

/**
 * Text field for a cure name as the device shows it: 16 characters in a fixed-width font.
 */
public class ZapperTextField extends JTextField {

    /**
     * Creates an empty field 16 characters wide.
     */
    public ZapperTextField() {
        super(16);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    }
}
