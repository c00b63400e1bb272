package ravo_zapper.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import nordemex.EInputEventTypes;
import nordemex.RavoRifeUtils;
import nordemex.RifeInputEvent;
import nordemex.controler.RifeControler;
import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;
import nordemex.packets.APacket;
import nordemex.packets.PacketCmdReadEprom;
import nordemex.packets.PacketCmdWriteEprom;
import nordemex.packets.PacketReqReadEprom;

/**
 * Content panel 5: reads the 16 EPROM blocks of the device into an editable hex table and writes
 * the changed blocks back.
 */
public class EPromContent extends JPanel {

    private static final int BLOCKS = 16;
    private static final int BLOCK_LENGTH = 24;
    private static final HexFormat HEX = HexFormat.ofDelimiter(" ").withUpperCase();

    private final RifeInstrument instrument;
    private final JButton btnRead = new JButton();
    private final JButton btnWrite = new JButton();
    // block number and its bytes in hex; only the bytes can be edited
    private final DefaultTableModel model = new DefaultTableModel(BLOCKS, 2) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    private final JTable table = new JTable(model);
    // each block's hex text as last read, to find the changed rows
    private final String[] readHex = new String[BLOCKS];

    /**
     * Creates the panel.
     * @param instrument the device whose EPROM is shown
     */
    public EPromContent(RifeInstrument instrument) {
        super(new BorderLayout());
        this.instrument = instrument;
        for (int block = 0; block < BLOCKS; block++) {
            readHex[block] = "";
            model.setValueAt(block, block, 0);
            model.setValueAt("", block, 1);
        }
        table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, table.getFont().getSize()));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(btnRead);
        top.add(btnWrite);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        btnRead.addActionListener(e -> start(this::read));
        btnWrite.addActionListener(e -> start(this::write));
        table.getColumnModel().getColumn(0).setMaxWidth(80);
        translateComponents();
    }

    /** Runs a transfer on its own thread with the buttons disabled. */
    private void start(Runnable transfer) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        setReadWriteEnabled(false);
        new Thread(() -> {
            transfer.run();
            SwingUtilities.invokeLater(() -> setReadWriteEnabled(true));
        }).start();
    }

    /**
     * Reads all blocks into the table (P9); an error is shown in the status bar.
     * @return true when every block was read
     */
    public boolean read() {
        if (!canStart()) {
            return false;
        }
        instrument.getEpromReadPacketStack().clear();
        for (int block = 0; block < BLOCKS; block++) {
            put(new PacketCmdReadEprom(block).getContent());
        }
        for (int block = 0; block < BLOCKS; block++) {
            PacketReqReadEprom reply = RavoRifeUtils.waitFor(instrument.getEpromReadPacketStack()::retrieveEpromPacketIfExists);
            if (!isOk(reply, block)) {
                return false;
            }
            String hex = HEX.formatHex(reply.getData());
            int row = block;
            readHex[row] = hex;
            SwingUtilities.invokeLater(() -> model.setValueAt(hex, row, 1));
        }
        updateStatusBar(Languages.getTranslation("EPROM_READ_DONE"), false, 0);
        return true;
    }

    /**
     * Writes the blocks changed since the last read (P10); stops at the first error and shows it.
     * @return true when every changed block was written
     */
    public boolean write() {
        if (!canStart()) {
            return false;
        }
        List<PacketCmdWriteEprom> packets = new ArrayList<>();
        for (int block = 0; block < BLOCKS; block++) {
            String hex = String.valueOf(model.getValueAt(block, 1)).trim().replaceAll("\\s+", " ");
            if (!hex.equals(readHex[block])) {
                byte[] data = parse(hex);
                if (data == null) {
                    updateStatusBar(String.format(Languages.getTranslation("EPROM_BAD_HEX"), block, BLOCK_LENGTH), false, 0);
                    return false;
                }
                packets.add(new PacketCmdWriteEprom(block, data));
            }
        }
        instrument.getEpromWritePacketStack().clear();
        for (PacketCmdWriteEprom packet : packets) {
            put(packet.getContent());
        }
        for (PacketCmdWriteEprom packet : packets) {
            if (!isOk(RavoRifeUtils.waitFor(instrument.getEpromWritePacketStack()::retrieveEpromPacketIfExists), packet.getAddress())) {
                return false;
            }
        }
        updateStatusBar(String.format(Languages.getTranslation("EPROM_WRITE_DONE"), packets.size()), false, 0);
        return true;
    }

    /** The bytes of a hex text, or null when it is not BLOCK_LENGTH bytes. */
    private static byte[] parse(String hex) {
        try {
            byte[] data = HEX.parseHex(hex);
            return data.length == BLOCK_LENGTH ? data : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** True when the controller may start a transfer; otherwise shows why. */
    private boolean canStart() {
        String reason = instrument.getControler().canStartReadWriteFRAM();
        if (RifeControler.READ_FRAM_CAN_START.equals(reason)) {
            return true;
        }
        updateStatusBar(reason, false, 0);
        return false;
    }

    /** True for a reply with code 0; otherwise clears the queued commands and shows the error. */
    private boolean isOk(APacket reply, int block) {
        if (reply != null && reply.getErrorCode() == 0) {
            return true;
        }
        instrument.getCommandStack().clear();
        updateStatusBar(reply == null ? Languages.getTranslation("DEVICE_NO_ANSWER")
                : String.format(Languages.getTranslation("EPROM_ERROR"), block, reply.getErrorCode()), false, 0);
        return false;
    }

    private void put(byte[] command) {
        instrument.getCommandStack().putCommand(new RifeInputEvent(EInputEventTypes.TYPE_COMMAND, command));
    }

    /** Enables or disables the Read and Write buttons. */
    public void setReadWriteEnabled(boolean enabled) {
        btnRead.setEnabled(enabled);
        btnWrite.setEnabled(enabled);
    }

    /** Sets the texts of the current language. */
    public void translateComponents() {
        btnRead.setText(Languages.getTranslation("EPROM_READ"));
        btnWrite.setText(Languages.getTranslation("EPROM_WRITE"));
        table.getColumnModel().getColumn(0).setHeaderValue(Languages.getTranslation("EPROM_COL_BLOCK"));
        table.getColumnModel().getColumn(1).setHeaderValue(Languages.getTranslation("EPROM_COL_DATA"));
        table.getTableHeader().repaint();
    }

    /** Shows a text and progress in the device status bar. */
    public void updateStatusBar(String text, boolean showProgress, int progress) {
        SwingUtilities.invokeLater(() -> instrument.getGUI().updateStatusBar(text, showProgress, progress));
    }

    /** Called after the language changed; the texts are already set by translateComponents. */
    public void changeLanguage() {
    }
}
