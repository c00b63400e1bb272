package ravo_zapper.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import nordemex.RavoRifeUtils;
import nordemex.clipboard.BatchBufferData;
import nordemex.controler.RifeControler;
import nordemex.db.gui.Patogens;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.framWriter.FramWriter;
import nordemex.gui.PanelFram;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.PacketCmdReadFRAM;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketCmdWriteZapperMemory;
import nordemex.packets.PacketReqReadZapperMemory;
import nordemex.packets.PacketReqWriteFRAM;

/**
 * Content panel 4 (zapper, or Ravo Rife with new firmware): reads the device memory into an image,
 * appends patogens chosen in the patogen list to the image and writes the image to the device.
 */
public class MemoryContent extends JPanel {

    /** Number of records of the memory. */
    public static final int RECORDS = 128;
    /** Length of a record in a .fzam file: bytes 3..26 of its frame. */
    private static final int RECORD_LENGTH = 24;

    private final RifeInstrument instrument;
    private final JButton btnRead = new JButton();
    private final JButton btnPatogens = new JButton();
    private final JButton btnWrite = new JButton();
    private final DefaultTableModel model = new DefaultTableModel(0, 4) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /** The memory image, one record (a write frame) per address; replaced, never changed. */
    volatile List<PacketReqReadZapperMemory> image = new ArrayList<>();

    /**
     * Creates the panel with an empty image.
     * @param instrument the device whose memory is read and written
     */
    public MemoryContent(RifeInstrument instrument) {
        super(new BorderLayout());
        this.instrument = instrument;
        for (int i = 0; i < RECORDS; i++) {
            image.add(new PacketReqReadZapperMemory(new PacketCmdWriteZapperMemory(i).getContent()));
        }
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(btnRead);
        top.add(btnPatogens);
        top.add(btnWrite);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        btnRead.addActionListener(e -> transfer(this::readMemory, "MEM_READ_DONE"));
        btnWrite.addActionListener(e -> transfer(this::writeMemory, "MEM_WRITE_DONE"));
        btnPatogens.addActionListener(e -> openPatogens());
        translateComponents();
        showImage();
    }

    /** Runs a read or write on its own thread, unless the controller is busy (then shows why). */
    private void transfer(Supplier<String> job, String doneKey) {
        String reason = instrument.getControler().canStartReadWriteFRAM();
        if (!RifeControler.READ_FRAM_CAN_START.equals(reason)) {
            updateStatusBar(reason, false, 0);
            return;
        }
        setReadWriteEnabled(false);
        new Thread(() -> {
            String error = job.get();
            updateStatusBar(error != null ? error : String.format(Languages.getTranslation(doneKey), RECORDS), false, 0);
            SwingUtilities.invokeLater(() -> setReadWriteEnabled(true));
        }).start();
    }

    /**
     * Reads all records (P1) into the image.
     * @return null, or the message of the failure
     */
    String readMemory() {
        ravo_zapper.framReader.FramReadPacketStack stack = instrument.getZapperReadPacketStack();
        stack.clear();
        List<PacketCmdReadFRAM> commands = new ArrayList<>();
        for (int i = 0; i < RECORDS; i++) {
            commands.add(new PacketCmdReadFRAM(i));
        }
        FramWriter.queueCommands(instrument, commands);
        List<PacketReqReadZapperMemory> records = new ArrayList<>();
        while (records.size() < RECORDS) {
            PacketReqReadZapperMemory reply = RavoRifeUtils.waitFor(stack::retrieveFramPacketIfExists);
            if (reply == null || reply.getErrorCode() != 0) {
                instrument.getCommandStack().clear();
                return FramWriter.errorMessage(reply);
            }
            records.add(record(reply.getAddress(), reply.getContent(), 3));
            int progress = records.size() * 100 / RECORDS;
            updateStatusBar(String.format(Languages.getTranslation("FRAM_READING"), progress), true, progress);
        }
        image = records;
        showImage();
        return null;
    }

    /**
     * Writes every record of the image (P2) and waits for the device's confirmations.
     * @return null, or the message of the failure
     */
    String writeMemory() {
        ravo_zapper.framWriter.FramWritePacketStack stack = instrument.getZapperWritePacketStack();
        stack.clear();
        List<PacketCmdWriteZapperMemory> commands = new ArrayList<>();
        for (PacketReqReadZapperMemory record : image) {
            commands.add(new PacketCmdWriteZapperMemory(record.getContent()));
        }
        FramWriter.queueCommands(instrument, commands);
        for (int i = 1; i <= commands.size(); i++) {
            PacketReqWriteFRAM reply = RavoRifeUtils.waitFor(stack::retrieveFramPacketIfExists);
            if (reply == null || reply.getErrorCode() != 0) {
                return FramWriter.errorMessage(reply);
            }
            updateStatusBar(String.format(Languages.getTranslation("MEM_WRITING"), i, commands.size()), true,
                    i * 100 / commands.size());
        }
        return null;
    }

    /** A record (write frame) at the address whose bytes 3..26 are copied from src[from..]. */
    private static PacketReqReadZapperMemory record(int address, byte[] src, int from) {
        byte[] frame = new PacketCmdWriteZapperMemory(address).getContent();
        System.arraycopy(src, from, frame, 3, RECORD_LENGTH);
        return new PacketReqReadZapperMemory(frame);
    }

    /** Opens the patogen list; the patogens chosen there come back through addPatogens. */
    private void openPatogens() {
        Patogens patogens = new Patogens(instrument.getParentWindow(), true, instrument.getDbConnection(),
                instrument.getLogger(), false);
        patogens.setMemoryContent(this);
        patogens.reScale(instrument.getScale());
        patogens.setLocationRelativeTo(instrument.getParentWindow());
        patogens.setVisible(true);
    }

    /**
     * Appends patogens after the last used record of the image: two header records with the name
     * (16 characters each, the second may be blank), then one record per frequency. Frequencies
     * that do not fit a record, and patogens that do not fit the memory, are reported, not added.
     * @param batches the patogens chosen in the patogen list
     */
    public void addPatogens(List<BatchBufferData> batches) {
        List<PacketReqReadZapperMemory> records = new ArrayList<>(image);
        int next = 0;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getStatusByte() != PacketCmdWriteZapperMemory.STATUS_EMPTY) {
                next = i + 1;
            }
        }
        int added = 0;
        StringBuilder rejected = new StringBuilder();
        for (BatchBufferData batch : batches) {
            String name = batch.getName();
            List<PacketCmdWriteZapperMemory> patogen = new ArrayList<>();
            patogen.add(new PacketCmdWriteZapperMemory(next, name));
            patogen.add(new PacketCmdWriteZapperMemory(next + 1, name.length() > 16 ? name.substring(16) : ""));
            for (DBFrequencyRecord f : batch.getFrequencies()) {
                PacketCmdWriteZapperMemory record = new PacketCmdWriteZapperMemory(next + patogen.size(),
                        new PacketCmdRunCure(f));
                if (fits(f, new PacketReqReadZapperMemory(record.getContent()))) {
                    patogen.add(record);
                } else {
                    rejected.append("; ").append(name).append(' ').append(BatchUpload.describe(f));
                }
            }
            if (next + patogen.size() > RECORDS) {
                rejected.append("; ").append(name);
                continue;
            }
            for (PacketCmdWriteZapperMemory record : patogen) {
                records.set(next++, new PacketReqReadZapperMemory(record.getContent()));
            }
            added += patogen.size();
        }
        image = records;
        showImage();
        updateStatusBar(String.format(Languages.getTranslation("MEM_ADDED"), added) + (rejected.length() == 0 ? ""
                : ". " + Languages.getTranslation("MEM_NOT_ADDED") + rejected.substring(1)), false, 0);
    }

    /** Whether the record holds the frequency exactly (values within the record's ranges). */
    private static boolean fits(DBFrequencyRecord f, PacketReqReadZapperMemory r) {
        return r.getLowerBound() == (f.shiftSpeed == 0 ? f.freqTo : f.freqFrom) && r.getUpperBound() == f.freqTo
                && r.getShiftSpeed() == f.shiftSpeed && r.getCureLengthMinutes() == f.lenHours * 60 + f.lenMinutes
                && r.getCureLengthSeconds() == f.lenSeconds;
    }

    /** Lists the image in the table (on the EDT). */
    private void showImage() {
        List<PacketReqReadZapperMemory> records = image;
        SwingUtilities.invokeLater(() -> {
            model.setRowCount(0);
            for (int i = 0; i < records.size(); i++) {
                PacketReqReadZapperMemory r = records.get(i);
                byte regime = r.getFrequencyRegimeByte();
                if (r.getStatusByte() == PacketCmdWriteZapperMemory.STATUS_EMPTY) {
                    model.addRow(new Object[] {i, Languages.getTranslation("MEM_EMPTY"), "", ""});
                } else if (r.isHeaderRecord()) {
                    model.addRow(new Object[] {i, Languages.getTranslation("MEM_HEADER"), r.getTranslatedCureName(), ""});
                } else {
                    model.addRow(new Object[] {i, Languages.getTranslation("MEM_FREQUENCY"), r.getShiftSpeed() == 0
                            ? PanelFram.formatFrequency(r.getLowerBound(), regime)
                            : PanelFram.formatFrequency(r.getLowerBound(), regime) + " - "
                                    + PanelFram.formatFrequency(r.getUpperBound(), regime) + ", " + r.getShiftSpeed()
                                    + " Hz/s",
                            String.format("%d:%02d", r.getCureLengthMinutes(), r.getCureLengthSeconds())});
                }
            }
        });
    }

    /**
     * Reads a memory dump (.fzam: the 24-byte records, bytes 3..26 of each frame, one after another).
     * @param file the dump
     * @param logger where a read error is logged
     * @param message receives the message for the user (String)
     * @param ok receives whether the file was read (Boolean)
     * @return the records, empty when the file is not a dump
     */
    public static List<PacketReqReadZapperMemory> importFRAM(File file, IRifeLogger logger,
            AtomicReference<Object> message, AtomicReference<Object> ok) {
        List<PacketReqReadZapperMemory> records = new ArrayList<>();
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            boolean dump = bytes.length > 0 && bytes.length % RECORD_LENGTH == 0;
            for (int i = 0; dump && i < bytes.length; i += RECORD_LENGTH) {
                records.add(record(i / RECORD_LENGTH, bytes, i));
            }
            ok.set(dump);
            message.set(dump ? String.format(Languages.getTranslation("MEM_FILE_OK"), records.size())
                    : Languages.getTranslation("MEM_FILE_SIZE"));
        } catch (IOException ex) {
            logger.logError(MemoryContent.class.getName(), ex);
            ok.set(false);
            message.set(String.format(Languages.getTranslation("MEM_FILE_ERROR"), ex.getMessage()));
        }
        return records;
    }

    /** Enables or disables the read and write buttons. */
    public void setReadWriteEnabled(boolean enabled) {
        btnRead.setEnabled(enabled);
        btnWrite.setEnabled(enabled);
    }

    /** Sets the texts of the current language. */
    public void translateComponents() {
        btnRead.setText(Languages.getTranslation("MEM_READ"));
        btnPatogens.setText(Languages.getTranslation("MEM_PATOGENS"));
        btnWrite.setText(Languages.getTranslation("MEM_WRITE"));
        model.setColumnIdentifiers(new Object[] {Languages.getTranslation("MEM_COL_ADDRESS"),
                Languages.getTranslation("MEM_COL_STATUS"), Languages.getTranslation("MEM_COL_CONTENT"),
                Languages.getTranslation("MEM_COL_LENGTH")});
    }

    /** Shows a text and progress in the device status bar. */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        SwingUtilities.invokeLater(() -> instrument.getGUI().updateStatusBar(text, showProgress, progress));
    }

    /** Lists the records again in the current language. */
    public void changeLanguage() {
        showImage();
    }
}
