package nordemex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nordemex.clipboard.BatchBufferData;
import nordemex.clipboard.BatchBufferModel;
import nordemex.controler.RifeControler;
import nordemex.cureRunner.CureRunner;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;

/**
 * Content panel 1: runs a batch of the clipboard on the device through {@link CureRunner} and
 * shows the running cure.
 */
public class PanelOnline extends JPanel {

    private final RifeInstrument instrument;
    private final JLabel lblBatch = new JLabel();
    private final JComboBox<String> cmbBatch = new JComboBox<>();
    private final JButton btnStart = new JButton();
    private final JButton btnStop = new JButton();
    private final JLabel lblCure = new JLabel();
    private final JLabel lblFrequency = new JLabel();
    private final JLabel lblRemaining = new JLabel();
    private List<BatchBufferData> batches = List.of();
    private CureRunner runner;
    // what the labels show; the name is empty while no cure runs
    private String cureName = "";
    private long frequency;
    private long remaining;

    /**
     * Creates the panel.
     * @param instrument the device that runs the cures
     */
    public PanelOnline(RifeInstrument instrument) {
        super(new BorderLayout());
        this.instrument = instrument;
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(lblBatch);
        top.add(cmbBatch);
        top.add(btnStart);
        top.add(btnStop);
        add(top, BorderLayout.NORTH);
        cmbBatch.setPrototypeDisplayValue("XXXXXXXXXXXXXXXX");
        JPanel labels = new JPanel();
        labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
        labels.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(lblCure);
        labels.add(lblFrequency);
        labels.add(lblRemaining);
        add(labels, BorderLayout.CENTER);
        btnStart.addActionListener(e -> start());
        btnStop.addActionListener(e -> runner.stop());
        btnStop.setEnabled(false);
        // the main window is null until the device is shown in it
        if (instrument.getParentWindow() != null) {
            BatchBufferModel buffer = instrument.getParentWindow().batchBuffer;
            buffer.addTableModelListener(e -> loadBatches(buffer.getBatches()));
            loadBatches(buffer.getBatches());
        }
        translateComponents();
    }

    /** Fills the chooser with the batches of the clipboard. */
    private void loadBatches(List<BatchBufferData> list) {
        batches = list;
        cmbBatch.removeAllItems();
        for (BatchBufferData batch : batches) {
            cmbBatch.addItem(batch.getName());
        }
    }

    /** Starts the chosen batch, unless the controller is busy (then shows why). */
    private void start() {
        String reason = instrument.getControler().canStartReadWriteFRAM();
        if (!RifeControler.READ_FRAM_CAN_START.equals(reason)) {
            updateStatusBar(reason, false, 0);
        } else if (cmbBatch.getSelectedIndex() < 0) {
            updateStatusBar(Languages.getTranslation("CURE_NO_BATCH"), false, 0);
        } else {
            runner = new CureRunner(instrument, this, batches.get(cmbBatch.getSelectedIndex()));
            btnStop.setEnabled(true);
            updateStatusBar(Languages.getTranslation("BATCH_RUNNING"), false, 0);
            new Thread(runner).start();
        }
    }

    /**
     * Shows the running cure (called by {@link CureRunner}).
     * @param name cure name
     * @param frequencyHz actual frequency in Hz
     * @param remainingSeconds time left
     */
    public void showCure(String name, long frequencyHz, long remainingSeconds) {
        SwingUtilities.invokeLater(() -> {
            cureName = name;
            frequency = frequencyHz;
            remaining = remainingSeconds;
            translateComponents();
        });
    }

    /**
     * Called by {@link CureRunner} when the batch has ended; shows its message.
     * @param message why the batch ended
     */
    public void cureFinished(String message) {
        showCure("", 0, 0);
        SwingUtilities.invokeLater(() -> btnStop.setEnabled(false));
        updateStatusBar(message, false, 0);
    }

    /** Enables or disables the batch chooser. */
    public void setBatchChooseEnabled(boolean enabled) {
        SwingUtilities.invokeLater(() -> cmbBatch.setEnabled(enabled));
    }

    /** Enables or disables the Start button. */
    public void setCureStartEnabled(boolean enabled) {
        SwingUtilities.invokeLater(() -> btnStart.setEnabled(enabled));
    }

    /** Sets the texts of the current language. */
    public void translateComponents() {
        lblBatch.setText(Languages.getTranslation("CURE_BATCH"));
        btnStart.setText(Languages.getTranslation("CURE_START"));
        btnStop.setText(Languages.getTranslation("CURE_STOP"));
        boolean running = !cureName.isEmpty();
        lblCure.setText(String.format(Languages.getTranslation("CURE_NAME"), cureName));
        lblFrequency.setText(String.format(Languages.getTranslation("CURE_FREQUENCY"),
                running ? frequency + " Hz" : ""));
        lblRemaining.setText(String.format(Languages.getTranslation("CURE_REMAINING"), running
                ? String.format("%d:%02d:%02d", remaining / 3600, remaining / 60 % 60, remaining % 60) : ""));
    }

    /** Shows a text and progress in the device status bar. */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        SwingUtilities.invokeLater(() -> instrument.getGUI().updateStatusBar(text, showProgress, progress));
    }

    /** Called after the language changed; the texts are already set by translateComponents. */
    public void changeLanguage() {
    }
}
