package nordemex.db.gui;

import java.awt.Frame;
import java.sql.Connection;
import java.util.List;

import javax.swing.JDialog;

import nordemex.db.proc.BatchData;
import nordemex.db.proc.DBPatogenRecord;
import nordemex.db.proc.PatientData;
import nordemex.loggers.IRifeLogger;

/**
 * Dialog of a patient's batch. The patogen list builds one for each patogen it puts into the
 * buffer; the constructor neither keeps the data nor shows the dialog.
 */
public class Batch extends JDialog {

	/**
	 * Creates the dialog without showing it.
	 */
	public Batch(Frame owner, boolean modal, PatientData patient, List<DBPatogenRecord> patogens,
			BatchData batch, Connection dbConnection, IRifeLogger logger, boolean maximize) {
		super(owner, modal);
	}
}
