package nordemex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import nordemex.controler.RifeControler;
import nordemex.framReader.FramReader;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.RifeLogger;
import nordemex.packets.PacketReqReadFRAM;

/**
 * Content panel 2: reads a range of the device FRAM through {@link FramReader} and lists its
 * records.
 */
public class PanelFram extends JPanel {

    private final RifeInstrument instrument;
    private final JLabel lblFrom = new JLabel();
    private final JLabel lblTo = new JLabel();
    private final JSpinner spFrom = new JSpinner(new SpinnerNumberModel(0, 0, 127, 1));
    private final JSpinner spTo = new JSpinner(new SpinnerNumberModel(127, 0, 127, 1));
    private final JButton btnRead = new JButton();
    private final DefaultTableModel model = new DefaultTableModel(0, 6) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    /**
     * Creates the panel.
     * @param instrument the device whose FRAM is read
     */
    public PanelFram(RifeInstrument instrument) {
        super(new BorderLayout());
        this.instrument = instrument;
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(lblFrom);
        top.add(spFrom);
        top.add(lblTo);
        top.add(spTo);
        top.add(btnRead);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        btnRead.addActionListener(e -> read());
        translateComponents();
    }

    /** Starts reading the chosen range, unless the controller is busy (then shows why). */
    private void read() {
        String reason = instrument.getControler().canStartReadWriteFRAM();
        if (!RifeControler.READ_FRAM_CAN_START.equals(reason)) {
            updateStatusBar(reason, false, 0);
            return;
        }
        btnRead.setEnabled(false);
        model.setRowCount(0);
        instrument.getFramReadPacketStack().clear();
        new Thread(new FramReader((Integer) spFrom.getValue(), (Integer) spTo.getValue(), instrument.getFramReadPacketStack(),
                instrument.getCommandStack(), this, (RifeLogger) instrument.getLogger())).start();
    }

    /**
     * Called by {@link FramReader} when reading ends; lists the packets read.
     * @param ok false when an error stopped the reading (its message is already in the status bar)
     * @param message unused (always empty)
     * @param packets the records read, in address order
     */
    public void framReadFinished(boolean ok, String message, List<PacketReqReadFRAM> packets) {
        SwingUtilities.invokeLater(() -> {
            for (PacketReqReadFRAM p : packets) {
                p.checkPacket();
                String frequency = p.isConstantFrequency()
                        ? formatFrequency(p.getConstantFrequencyValue(), p.getFrequencyRegime())
                        : formatFrequency(p.getLowerBound(), p.getFrequencyRegime()) + " - "
                                + formatFrequency(p.getUpperBound(), p.getFrequencyRegime());
                model.addRow(new Object[] {p.getAddress(), p.getCureName(), frequency,
                        String.format("%d:%02d", p.getCureLengthHours(), p.getCureLengthMinutes()),
                        Languages.getTranslation(p.getCheckMessage()),
                        Languages.getTranslation(p.isFreeSpace() ? "MEM_YES" : "MEM_NO")});
            }
            if (ok) {
                updateStatusBar(String.format(Languages.getTranslation("MEM_READ_DONE"), packets.size()), false, 0);
            }
            btnRead.setEnabled(true);
        });
    }

    /**
     * Formats a frequency given in Hz in the unit of the regime.
     * @param hz frequency in Hz
     * @param regime 1 = kHz, else Hz
     * @return e.g. "500 kHz" or "1234 Hz"
     */
    public static String formatFrequency(long hz, byte regime) {
        return regime == 1 ? BigDecimal.valueOf(hz, 3).stripTrailingZeros().toPlainString() + " kHz" : hz + " Hz";
    }

    /** Enables or disables the read button. */
    public void setReadWriteEnabled(boolean enabled) {
        btnRead.setEnabled(enabled);
    }

    /** Sets the texts of the current language. */
    public void translateComponents() {
        lblFrom.setText(Languages.getTranslation("MEM_FROM"));
        lblTo.setText(Languages.getTranslation("MEM_TO"));
        btnRead.setText(Languages.getTranslation("MEM_READ"));
        model.setColumnIdentifiers(new Object[] {Languages.getTranslation("MEM_COL_ADDRESS"),
                Languages.getTranslation("MEM_COL_NAME"), Languages.getTranslation("MEM_COL_FREQUENCY"),
                Languages.getTranslation("MEM_COL_LENGTH"), Languages.getTranslation("MEM_COL_CHECK"),
                Languages.getTranslation("MEM_COL_FREE")});
    }

    /** Shows a text and progress in the device status bar. */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        SwingUtilities.invokeLater(() -> instrument.getGUI().updateStatusBar(text, showProgress, progress));
    }

    /** Called after the language changed; the texts are already set by translateComponents. */
    public void changeLanguage() {
    }
}
