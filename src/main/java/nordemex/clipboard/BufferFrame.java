/*
 * Shows the batches of a batch buffer model in a table and lets the user pick rows. Insert gathers
 * the selected batches from a copy of the model's list, passes them to the target window and
 * closes; Close or the window's close button only disposes. setBuffer must be called before Insert
 * is pressed, because the button's handler casts the table's model to BatchBufferModel.
 */
package nordemex.clipboard;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import nordemex.db.gui.IPatientsFrame;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;

/**
 * Window listing the batch buffer; "Insert" hands the selected batches to the target window and
 * closes.
 */
public class BufferFrame extends JDialog {
    private final JTable table = new JTable();

    /**
     * Creates the window without showing it.
     * @param target receives the batches to insert
     */
    public BufferFrame(Dialog owner, boolean modal, IPatientsFrame target, IRifeLogger logger,
            Connection dbConnection) {
        super(owner, Languages.getTranslation("btnCache"), modal);
        JButton btnInsert = new JButton(Languages.getTranslation("btnInsertFromBuffer"));
        btnInsert.addActionListener(e -> {
            List<BatchBufferData> chosen = new ArrayList<>();
            List<BatchBufferData> batches = ((BatchBufferModel) this.table.getModel()).getBatches();
            // Selected row numbers are used directly as indices into the model's list, which holds
            // while the table has no row sorter.
            for (int row : this.table.getSelectedRows()) {
                chosen.add(batches.get(row));
            }
            // With no row selected nothing is inserted and the window stays open.
            if (!chosen.isEmpty()) {
                target.addBatchesFromBuffer(chosen);
                dispose();
            }
        });
        JButton btnClose = new JButton(Languages.getTranslation("btnClose"));
        btnClose.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnInsert);
        buttons.add(btnClose);
        add(new JScrollPane(this.table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(450, 300);
    }

    /**
     * Shows this buffer.
     */
    public void setBuffer(BatchBufferModel buffer) {
        this.table.setModel(buffer);
    }

    /**
     * Enlarges the window and the rows by the scale.
     */
    public void reScale(float scale) {
        // Sizes are multiplied and truncated, so a 450x300 window at scale 1.5 becomes 675x450,
        // and repeated calls compound.
        setSize((int) (getWidth() * scale), (int) (getHeight() * scale));
        this.table.setRowHeight((int) (this.table.getRowHeight() * scale));
    }
}
