package nordemex.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Status bar of a device tab: a text and a progress bar (0 to 100).
 */
public class GuiStatusBar extends JPanel {

    private final JLabel lblText = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    /** Creates an empty status bar. */
    public GuiStatusBar() {
        super(new BorderLayout());
        progressBar.setVisible(false);
        add(lblText, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
    }

    /**
     * Shows a text and, when showProgress, the progress; may be called from any thread.
     */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        SwingUtilities.invokeLater(() -> {
            // a space keeps the bar's height when there is no text
            lblText.setText(text == null || text.isEmpty() ? " " : text);
            progressBar.setVisible(showProgress);
            progressBar.setValue(progress);
        });
    }
}
