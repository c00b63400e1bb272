package nordemex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import nordemex.db.gui.NewPatogen;
import nordemex.db.gui.Patogens;
import nordemex.db.proc.DBCreator;
import nordemex.db.proc.DBPatogenRecord;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;

/**
 * Lists the patogens about to be imported. A long name that already exists (in the database or
 * earlier in the list) gets {@link Patogens#FZAM_IMPORT_SUFFIX}; the user unticks those not
 * wanted, and OK saves the ticked ones into the group through {@link Patogens#saveConverted}.
 * A memory file with a missing second header cannot be saved.
 */
public class PatogenImportResolver extends JDialog {
    private final Patogens owner;
    private final long idGroup;
    private final Connection dbConnection;
    private final IRifeLogger logger;
    private final JTextArea txtMessage = new JTextArea(3, 40);
    private final JButton btnOK = new JButton(Languages.getTranslation("btnOK"));
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {
        Languages.getTranslation("colImport"), Languages.getTranslation("lblShortName"),
        Languages.getTranslation("lblLongName"), Languages.getTranslation("colFrequencyCount"),
        Languages.getTranslation("colRenamed")}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 || column == 4 ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }
    };
    private String importMessage;
    private List<NewPatogen> patogens = new ArrayList<>();
    private int saved;
    private int renamed;

    /**
     * Creates the dialog without showing it.
     * @param idGroup group the patogens are saved into
     */
    public PatogenImportResolver(Patogens owner, ModalityType modality, long idGroup,
            Connection dbConnection, IRifeLogger logger) {
        super(owner, Languages.getTranslation("titleImportResolver"), modality);
        this.owner = owner;
        this.idGroup = idGroup;
        this.dbConnection = dbConnection;
        this.logger = logger;
        this.txtMessage.setEditable(false);
        this.btnOK.addActionListener(e -> save());
        JButton btnCancel = new JButton(Languages.getTranslation("btnCancel"));
        btnCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(this.btnOK);
        buttons.add(btnCancel);
        add(new JScrollPane(this.txtMessage), BorderLayout.NORTH);
        JTable table = new JTable(this.model);
        table.getColumnModel().getColumn(2).setPreferredWidth(300);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(650, 350);
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the message of the import; the missing second header message forbids saving.
     */
    public void setImportMessage(String message) {
        this.importMessage = message;
        this.txtMessage.setText(message);
        this.btnOK.setEnabled(!Languages.getTranslation("MSG_ZAPPER_FRAM_MISSING_SECOND_HEADER")
                .equals(message));
    }

    /**
     * Lists the candidates (those without a long name are left out), renaming taken long names
     * and cutting short names to the device's 16 characters.
     */
    public void setPatogens(List<NewPatogen> candidates) {
        Set<String> names = new HashSet<>();
        Date now = new Date();
        this.patogens = new ArrayList<>();
        for (NewPatogen p : candidates) {
            DBPatogenRecord r = p.record;
            if (r.longName == null || r.longName.trim().isEmpty()) {
                continue;
            }
            this.patogens.add(p);
            r.longName = r.longName.trim();
            r.shortName = r.shortName.substring(0, Math.min(16, r.shortName.length())).trim();
            boolean taken = !names.add(r.longName) || DBCreator.getCreator()
                    .patogenNamesCount(this.dbConnection, this.logger, r.longName, -1) != 0;
            if (taken) {
                r.longName += String.format(Patogens.FZAM_IMPORT_SUFFIX, this.patogens.size(), now);
                names.add(r.longName);
            }
            this.model.addRow(new Object[] {true, r.shortName, r.longName, p.frequencies.size(), taken});
        }
    }

    /** Saves the ticked patogens and closes. */
    private void save() {
        for (int i = 0; i < this.patogens.size(); i++) {
            if ((Boolean) this.model.getValueAt(i, 0)) {
                NewPatogen p = this.patogens.get(i);
                p.record.idGroup = this.idGroup;
                this.owner.saveConverted(p.record, new ArrayList<>(p.frequencies));
                this.saved++;
                this.renamed += (Boolean) this.model.getValueAt(i, 4) ? 1 : 0;
            }
        }
        dispose();
    }

    /**
     * @return the import message followed by the number of patogens saved and renamed
     */
    public String getImportMessage() {
        String summary = String.format(Languages.getTranslation("MSG_IMPORT_RESULT"), this.saved,
                this.renamed);
        return this.importMessage == null ? summary : this.importMessage + "\n" + summary;
    }
}
