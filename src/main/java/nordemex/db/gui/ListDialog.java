package nordemex.db.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Shows a text, a table and three answer buttons (0, 1, 2). Closing the window answers 0.
 */
public class ListDialog extends JDialog {
	private final JButton[] buttons = new JButton[3];
	private int buttonPressed;

	/**
	 * Creates the dialog without showing it.
	 * @param model rows listed under the text
	 */
	public ListDialog(Dialog owner, boolean modal, String title, String text, TableModel model) {
		super(owner, title, modal);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < this.buttons.length; i++) {
			int answer = i;
			this.buttons[i] = new JButton();
			this.buttons[i].addActionListener(e -> {
				this.buttonPressed = answer;
				dispose();
			});
			south.add(this.buttons[i]);
		}
		add(new JLabel(text), BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/** Sets the text of button 0. */
	public void setButtonOK0Text(String text) {
		this.buttons[0].setText(text);
		pack();
	}

	/** Sets the text of button 1. */
	public void setButtonOK1Text(String text) {
		this.buttons[1].setText(text);
		pack();
	}

	/** Sets the text of button 2. */
	public void setButtonOK2Text(String text) {
		this.buttons[2].setText(text);
		pack();
	}

	/**
	 * @return the button pressed: 0, 1 or 2; 0 when the window was closed
	 */
	public int getButtonPressed() {
		return this.buttonPressed;
	}
}
