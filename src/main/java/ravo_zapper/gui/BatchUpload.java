package ravo_zapper.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import nordemex.clipboard.BatchBufferData;
import nordemex.controler.RifeControler;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.framWriter.FramWriter;
import nordemex.gui.PanelFram;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.packets.APacket;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketCmdWriteFRAM;
import nordemex.packets.PacketReqReadFRAM;

/**
 * Content panel 6: writes the frequencies of a batch from the clipboard into the device FRAM as
 * cure records, one record per frequency from a start address on.
 */
public class BatchUpload extends JPanel {

    private final RifeInstrument instrument;
    private final JLabel lblBatch = new JLabel();
    private final JLabel lblAddress = new JLabel();
    private final JComboBox<String> cbBatch = new JComboBox<>();
    private final JSpinner spAddress = new JSpinner(new SpinnerNumberModel(0, 0, 127, 1));
    private final JButton btnUpload = new JButton();
    /** One line per frequency of the last upload, then the result. */
    final DefaultListModel<String> report = new DefaultListModel<>();
    private List<BatchBufferData> batches = new ArrayList<>();

    /**
     * Creates the panel.
     * @param instrument the device written to
     */
    public BatchUpload(RifeInstrument instrument) {
        super(new BorderLayout());
        this.instrument = instrument;
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(lblBatch);
        top.add(cbBatch);
        top.add(lblAddress);
        top.add(spAddress);
        top.add(btnUpload);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(report)), BorderLayout.CENTER);
        // The clipboard may change while the panel is shown, so the list is read on each opening.
        cbBatch.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                loadBatches();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        btnUpload.addActionListener(e -> uploadClicked());
        translateComponents();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        loadBatches();
    }

    /** Fills the batch choice from the clipboard of the main window. */
    private void loadBatches() {
        int selected = cbBatch.getSelectedIndex();
        batches = new ArrayList<>(instrument.getParentWindow().batchBuffer.getBatches());
        cbBatch.setModel(new DefaultComboBoxModel<>(batches.stream().map(BatchBufferData::getName).toArray(String[]::new)));
        cbBatch.setSelectedIndex(Math.min(Math.max(selected, 0), batches.size() - 1));
    }

    private void uploadClicked() {
        String reason = instrument.getControler().canStartReadWriteFRAM();
        if (!RifeControler.READ_FRAM_CAN_START.equals(reason)) {
            updateStatusBar(reason, false, 0);
        } else if (cbBatch.getSelectedIndex() < 0) {
            updateStatusBar(Languages.getTranslation("MEM_NO_BATCH"), false, 0);
        } else {
            upload(batches.get(cbBatch.getSelectedIndex()), (Integer) spAddress.getValue());
        }
    }

    /**
     * Writes the frequencies that fit a FRAM record to consecutive addresses and reports the
     * others.
     * @param batch the batch; its name becomes the cure name
     * @param address the first address
     * @return the thread writing, or null when nothing fits
     */
    Thread upload(BatchBufferData batch, int address) {
        report.clear();
        List<PacketCmdWriteFRAM> packets = new ArrayList<>();
        for (DBFrequencyRecord f : batch.getFrequencies()) {
            PacketCmdRunCure cure = new PacketCmdRunCure(f);
            cure.setCureName(batch.getName());
            PacketCmdWriteFRAM packet = new PacketCmdWriteFRAM(address, cure);
            String misfit = address > 127 ? "MEM_NO_ROOM" : misfit(f, packet);
            if (misfit == null) {
                packets.add(packet);
                report.addElement(address++ + ": " + describe(f));
            } else {
                report.addElement(describe(f) + ": " + Languages.getTranslation(misfit));
            }
        }
        if (packets.isEmpty()) {
            writeFinished(0, null);
            return null;
        }
        btnUpload.setEnabled(false);
        Thread thread = new Thread(new FramWriter(instrument, packets, this));
        thread.start();
        return thread;
    }

    /**
     * Tells whether a frequency fits a FRAM record: the record read back must hold the same values
     * and pass its check (e.g. sweep bounds are whole kHz, the length has no seconds).
     * @return null when it fits, else the key of the reason
     */
    static String misfit(DBFrequencyRecord f, PacketCmdWriteFRAM packet) {
        PacketReqReadFRAM back = new PacketReqReadFRAM(Arrays.copyOf(packet.getContent(), APacket.REPLY_LENGTH));
        if (!back.checkPacket()) {
            return back.getCheckMessage();
        }
        boolean same = f.shiftSpeed == 0
                ? back.isConstantFrequency() && back.getConstantFrequencyValue() == f.freqTo
                : !back.isConstantFrequency() && back.getLowerBound() == f.freqFrom
                        && back.getUpperBound() == f.freqTo && back.getShiftSpeed() == f.shiftSpeed;
        return same && f.lenSeconds == 0 && back.getFrequencyRegimeBoolean() == f.hzKhz
                && back.getCureLengthHours() * 60 + back.getCureLengthMinutes() == f.lenHours * 60 + f.lenMinutes
                ? null : "MEM_NOT_FIT";
    }

    /** Frequency (or range and shift speed) and length of a record, for the report. */
    static String describe(DBFrequencyRecord f) {
        byte regime = (byte) (f.hzKhz ? 0 : 1);
        String frequency = f.shiftSpeed == 0 ? PanelFram.formatFrequency(f.freqTo, regime)
                : PanelFram.formatFrequency(f.freqFrom, regime) + " - " + PanelFram.formatFrequency(f.freqTo, regime)
                        + ", " + f.shiftSpeed + " Hz/s";
        return String.format("%s, %d:%02d:%02d", frequency, f.lenHours, f.lenMinutes, f.lenSeconds);
    }

    /**
     * Called by {@link FramWriter} when writing ends; shows the result.
     * @param written number of records confirmed by the device
     * @param error null on success, else the message of the failure
     */
    public void writeFinished(int written, String error) {
        String text = String.format(Languages.getTranslation("MEM_WRITE_DONE"), written);
        SwingUtilities.invokeLater(() -> {
            report.addElement(error == null ? text : error + " " + text);
            btnUpload.setEnabled(true);
        });
        updateStatusBar(error == null ? text : error, false, 0);
    }

    /** Enables or disables the upload button. */
    public void setReadWriteEnabled(boolean enabled) {
        btnUpload.setEnabled(enabled);
    }

    /** Sets the texts of the current language. */
    public void translateComponents() {
        lblBatch.setText(Languages.getTranslation("MEM_BATCH"));
        lblAddress.setText(Languages.getTranslation("MEM_START_ADDRESS"));
        btnUpload.setText(Languages.getTranslation("MEM_UPLOAD"));
    }

    /** Shows a text and progress in the device status bar. */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        SwingUtilities.invokeLater(() -> instrument.getGUI().updateStatusBar(text, showProgress, progress));
    }

    /** Called after the language changed; the texts are already set by translateComponents. */
    public void changeLanguage() {
    }
}
