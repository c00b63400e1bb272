/*
 * Swing dialog for browsing and maintaining a database of pathogen records, each with its own list
 * of frequency records, sorted into group tabs. The constructor builds the widgets, and init then
 * loads the groups and the records of the remembered group. After that, list-selection, caret, tab
 * and button events drive the dialog, and most of them end in updateForm, which reloads the
 * statistics, the detail fields and the frequency table for the selected row. showControls
 * switches between a browse state, a record-selected state and an edit state, and actionAddPatogen
 * tells btnOKActionPerformed whether to insert or update. Records can also come in from an .fzam
 * file or from the parent's batch buffer through PatogenImportResolver, and selected records can
 * go to that buffer or, on closing, to a MemoryContent.
 */
package nordemex.db.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import nordemex.FrequencyCheckResults;
import nordemex.FrequencyFormCheck;
import nordemex.PatogenImportResolver;
import nordemex.RavoRifeProperties;
import nordemex.RavoRifeUtils;
import nordemex.clipboard.BatchBufferData;
import nordemex.clipboard.BufferFrame;
import nordemex.db.proc.BatchData;
import nordemex.db.proc.DBCreator;
import nordemex.db.proc.DBFrequencyRecord;
import nordemex.db.proc.DBPatogenGroup;
import nordemex.db.proc.DBPatogenRecord;
import nordemex.db.proc.FrequenciesDataModel;
import nordemex.db.proc.PatientData;
import nordemex.db.proc.PatientsDataModel;
import nordemex.db.proc.PatogensDataModel;
import nordemex.db.proc.PatogensGroupsModel;
import nordemex.db.proc.PrimitiveTypes;
import nordemex.gui.ARifeDialog;
import nordemex.gui.FrequencyEdit;
import nordemex.gui.Main;
import nordemex.gui.RifeOptionPane;
import nordemex.languages.Languages;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.PacketCmdRunCure;
import nordemex.packets.PacketCmdWriteZapperMemory;
import nordemex.packets.PacketReqReadZapperMemory;

import ravo_zapper.gui.MemoryContent;
import ravo_zapper.gui.ZapperTextField;

/**
 * The listener interfaces route events back into this dialog: valueChanged for both tables'
 * selection models, stateChanged for the group tabs, and tableChanged for the parent's batch
 * buffer.
 */
public class Patogens extends ARifeDialog implements
		IPatientsFrame,
		ListSelectionListener,
		ChangeListener,
		TableModelListener {
	//========= Class attributes ===============================================
	/**
	 * Suffix appended to names of imported records.
	 */
	public static String FZAM_IMPORT_SUFFIX = " (r. %03d import %2$tY-%2$tm-%2$td %2$tH:%2$tM:%2$tS)";
	//========= Instance attributes ============================================
	private Connection dbConnection;
	private IRifeLogger logger;
	private PatogensDataModel patogensDataModel;
	private FrequenciesDataModel frequenciesDataModel;
	/**
	 * Record of the selected row, set by updateForm. The frequency add, edit and delete handlers
	 * use its IDPatogen, so they depend on updateForm having run for the current selection.
	 */
	private DBPatogenRecord patogenRecord;
	/**
	 * Read by btnOKActionPerformed to choose between allocating a new id and updating the selected
	 * row; the Add button sets it true and the Edit button sets it false.
	 */
	private boolean actionAddPatogen; // Adding a new patogen
	private boolean actionAddFrequency; // Adding a new frequency
	/**
	 * Row that was selected when Add, Edit or Delete started. Cancel selects it again; -1 means no
	 * row was selected, and Cancel then falls back to row 0.
	 */
	private int lastSelectedRowInPatogens;
	/**
	 * Long name of the selected record, copied in updateForm and written as the cure name into
	 * every frequency packet built in this dialog.
	 */
	private String cureName;
	/**
	 * Set only by Enter in the find field. It makes the next search start after the selected row,
	 * and txtFindCaretUpdate resets it at the end of every search.
	 */
	private boolean continueSearch;
	private boolean maximize;
	/**
	 * Size that reScale multiplies. The setSize override overwrites it whenever the size is set
	 * through setSize, so reScale restores it after its own resize.
	 */
	private Dimension firstSize;
	/**
	 * Scale factor of components on the window
	 */
	private float actualScale;
	/**
	 * Optional receiver of the selected records when Close is pressed; while it is null, Close
	 * only hides the dialog.
	 */
	private MemoryContent memoryContent;
	/**
	 * Must be a Main: its batchBuffer is cast and used in several places, and the parent is
	 * disabled while this dialog is visible.
	 */
	private final JFrame parent;
	/**
	 * Parser for the frequency filter, created at the end of init with the default locale;
	 * updateFilter cannot run before it exists.
	 */
	private NumberFormat numberFormat;
	private boolean lastHz;
	/**
	 * Guard flag: a second click on the import button returns at once while a file import is still
	 * running.
	 */
	private boolean loadingFromFile;
	private JFileChooser fileChooser;
	/**
	 * Status text of the last import. It is handed to MemoryContent.importFRAM and to
	 * PatogenImportResolver, and it holds the text shown to the user afterwards.
	 */
	private String importMessage;
	/**
	 * Success flag of the file import. convertPacketsToPatogens reads it as a loop condition and
	 * clears it when a frequency record appears between two header records.
	 */
	private boolean importOK;
	// Frequency related to filtering
	/**
	 * Frequency, counted from filter values, stored in float
	 */
	private float freq;
	/**
	 * Delta of the frequency below and the frequency above
	 */
	private float delta;
	/**
	 * Reloaded from RavoRifeProperties on each filter update and passed both to the database
	 * filter and to the frequency model, which uses it to mark rows.
	 */
	private boolean findInFloat;
	/**
	 * Id of the selected group
	 */
	private long idGroup;
	//=============================================================================
	private JButton btnAddFreq;
	private JButton btnAddPatogen;
	private JButton btnAddToCache;
	private JButton btnCache;
	private JButton btnCancel;
	private JButton btnClose;
	private JButton btnDeleteFreq;
	private JButton btnDeletePatogen;
	private JButton btnEditFreq;
	private JButton btnEditPatogen;
	private JButton btnImportFzam;
	private JButton btnOK;
	private JButton btnSelectAll;
	/**
	 * Keeps Hz and kHz exclusive; updateFilter asks this group which button is selected to decide
	 * whether to multiply the typed number by 1000.
	 */
	private ButtonGroup btngHzKhz;
	/**
	 * After loadGroupsCombo it holds DBPatogenGroup items. It is enabled only in the edit state
	 * and supplies the group id of a saved record.
	 */
	private JComboBox cmbGroups;
	private JScrollPane spLongName;
	private JLabel lblFilter;
	private JLabel lblFilterFrequency;
	private JLabel lblFind;
	private JLabel lblFrequenciesPTG;
	private JLabel lblGroup;
	private JLabel lblLongName;
	private JLabel lblPatogens;
	private JLabel lblPatogensInfo;
	private JLabel lblPatogensRightTitle;
	private JLabel lblPopis;
	private JLabel lblShortName;
	private JPanel panelDetail;
	private JPanel panelDetailButtons;
	private JPanel panelDetailFields;
	private JPanel panelFrequencies;
	private JPanel panelList;
	private JPanel panelTable;
	private JPanel panelTableButtons;
	private JPanel panelFrequenciesButtons;
	private JPanel panelTableTable;
	private JPanel panelTitle;
	private JRadioButton rbHz;
	private JRadioButton rbKHz;
	private JScrollPane spDecription;
	private JScrollPane spFreqencies;
	private JScrollPane spPatogens;
	private JTextArea taDescription;
	private JTextArea taLongName;
	private JTable tableFrequencies;
	private JTable tablePatogens;
	/**
	 * Each tab's component is the DBPatogenGroup object itself, so stateChanged reads the group id
	 * straight from the selected component.
	 */
	private JTabbedPane tpGroups;
	private JTextField txtFilter;
	private JTextField txtFilterFrequency;
	private JTextField txtFind;
	/**
	 * Short name field. Its caret listener recolours it on every change according to the cure-name
	 * check.
	 */
	private ZapperTextField txtShortName;

	/** Creates new form Patogens */
	public Patogens(JFrame parent,
			boolean modal,
			Connection dbConnection,
			IRifeLogger logger,
			boolean maximize) {
		super(parent, modal);
		// The widgets must exist before anything below touches them. initComponents ends with
		// pack, so firstSize further down captures the packed size.
		this.initComponents();
		// Assigned before translateComponents, because that method reads the parent's batchBuffer
		// to put the batch count on the cache button.
		this.parent = parent;
		// When parent's buffer is changing (add/clear batches), I want to
		// know about that
		((Main) this.parent).batchBuffer.addTableModelListener(this);
		this.memoryContent = null;
		this.maximize = maximize;
		this.actualScale = 1f;
		translateComponents();
		// dbConnection and logger are set before init, because init loads groups and records
		// through them.
		this.dbConnection = dbConnection;
		this.logger = logger;
		this.txtFind.requestFocusInWindow();
		this.lastSelectedRowInPatogens = -1;
		this.continueSearch = false;
		// The chooser's UIManager texts are installed here, once, before the chooser is
		// constructed.
		this.createFileChooser();
		// Packed size from initComponents, used as the unscaled base for reScale.
		this.firstSize = this.getSize();
		init();
	}

	/**
	 * Second phase of construction: it fills the group combo and the tabs, loads the records of
	 * the remembered group and selects the first row. The order matters. The tab change listener
	 * is attached only after the tabs exist and their selection is settled. The records table gets
	 * its selection listener before row 0 is selected, so that selection already runs updateForm.
	 */
	private void init() {
		loadGroupsCombo();
		this.logger.setParentWindow(this);

		this.tableFrequencies.getSelectionModel()
				.addListSelectionListener(this);
		// Empty frequency model until a record is selected.
		this.tableFrequencies.setModel(new FrequenciesDataModel(null));

		// Create tab panels from Groups
		PatogensGroupsModel patogensGroupsModel = new PatogensGroupsModel(DBCreator
				.getCreator()
				.loadAllPatogensGroups(this.dbConnection, this.logger));
		List<DBPatogenGroup> groups = patogensGroupsModel.getData();
		this.idGroup = -1;
		// The remembered group id comes from the system property "Group", which stateChanged
		// rewrites whenever a real group tab is chosen; the -1 assigned just before is replaced at
		// once.
		this.idGroup = Long.parseLong(System
				.getProperty("Group"));
		for (DBPatogenGroup g : groups) {
			// The group object is added as the tab component, with its name as the tab title, and
			// the tab whose id matches the remembered group is selected.
			this.tpGroups.add(g.groupName, g);
			this.pack();
			if (g.idGroup == this.idGroup) {
				this.tpGroups.setSelectedComponent(g);
			}
		}
		// Add tab for all groups
		this.tpGroups.add(Languages.getTranslation("TXT_ALL_PATOGENS"),
				new DBPatogenGroup(-1, "all", ""));
		this.pack();
		// Selecting the last tab and then the previous selection again happens before
		// addChangeListener, so neither switch reaches stateChanged, and the remembered tab ends
		// up selected.
		int selectedIndex = this.tpGroups.getSelectedIndex();
		this.tpGroups.setSelectedIndex(this.tpGroups.getTabCount() - 1);
		this.tpGroups.setSelectedIndex(selectedIndex);
		this.tpGroups.addChangeListener(this);

		// Initial list: the remembered group, filtered by the name filter, which is still empty at
		// this point.
		this.patogensDataModel = new PatogensDataModel(DBCreator
				.getCreator()
				.loadAllPatogensFlt(this.dbConnection,
						this.idGroup,
						this.txtFilter.getText(),
						this.logger));
		this.tablePatogens.setModel(this.patogensDataModel);
		RavoRifeUtils.setCellRendererCursorToTable(this.tablePatogens);

		// Multiple selection is needed by Select all, Delete, Add to buffer and Close, which all
		// work on every selected row.
		this.tablePatogens
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.tablePatogens.getSelectionModel().addListSelectionListener(this);
		// Selecting row 0 fires valueChanged, which runs updateForm and loads that record's
		// frequencies before the controls are set here.
		if (this.tablePatogens.getRowCount() > 0) {
			this.tablePatogens.getSelectionModel().setSelectionInterval(0, 0);
			showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
		} else {
			showControls(EShowControls.SHOW_CONTROLS_INIT);
		}
		// Created only now. updateFilter parses with it, so no filter or tab event may run before
		// this point, which the late listener registration above ensures for the tabs.
		this.numberFormat = new DecimalFormat();
		this.lastHz = true;
		this.loadingFromFile = false;
	}

	/**
	 * Loads all groups into a combobox.
	 */
	private void loadGroupsCombo() {
		// The placeholder strings from initComponents are removed first. The combo then holds
		// every group in the order loadAllPatogensGroups returns them.
		this.cmbGroups.removeAllItems();
		PatogensGroupsModel patogensGroupsModel = new PatogensGroupsModel(DBCreator
				.getCreator()
				.loadAllPatogensGroups(this.dbConnection, this.logger));
		List<DBPatogenGroup> groups = patogensGroupsModel.getData();
		for (DBPatogenGroup g : groups) {
			this.cmbGroups.addItem(g);
		}
	}

	/**
	 * Enables or disables the controls according to the state of the form.
	 * @param state State of the form
	 */
	private void showControls(EShowControls state) {
		// Three states. INIT is used after loading, cancelling or deleting; RECORD_SELECTED while
		// browsing a selection; EDIT while the detail fields are open for Add or Edit. EDIT locks
		// the list, the filters and the frequency buttons so the selection cannot change under the
		// form, and the locked tables take the buttons' background colour.
		switch (state) {
		case SHOW_CONTROLS_INIT:
			this.tablePatogens.setEnabled(true);
			this.txtFind.setEnabled(true);
			this.txtFilter.setEnabled(true);
			this.txtFilterFrequency.setEnabled(true);
			this.rbHz.setEnabled(true);
			this.rbKHz.setEnabled(true);
			this.btnAddPatogen.setEnabled(true);
			// In INIT a patogen can be edited or deleted as soon as any row is selected, and the
			// frequency buttons follow the frequency table's own selection.
			this.btnEditPatogen.setEnabled(this.tablePatogens
					.getSelectedRow() > -1);
			this.btnDeletePatogen.setEnabled(this.tablePatogens
					.getSelectedRow() > -1);
			this.tablePatogens.setBackground(Color.white);
			this.txtShortName.setEnabled(false);
			this.taLongName.setEnabled(false);
			this.taDescription.setEnabled(false);
			this.cmbGroups.setEnabled(false);
			this.btnOK.setEnabled(false);
			this.btnCancel.setEnabled(false);
			this.tableFrequencies.setEnabled(true);
			this.tableFrequencies.setBackground(Color.white);
			this.btnAddFreq.setEnabled(this.tablePatogens.getSelectedRow() > -1);
			this.btnEditFreq.setEnabled(this.tableFrequencies
					.getSelectedRow() > -1);
			this.btnDeleteFreq.setEnabled(this.tableFrequencies
					.getSelectedRow() > -1);
			this.tableFrequencies.setBackground(Color.white);
			this.btnSelectAll.setEnabled(this.tablePatogens.getRowCount() > 0);
			break;
		// RECORD_SELECTED differs from INIT in three ways: editing a patogen and adding a
		// frequency need exactly one selected row, and the frequency table is hidden and disabled
		// while several patogens are selected, because it shows the frequencies of only one
		// record.
		case SHOW_CONTROLS_RECORD_SELECTED:
			this.tablePatogens.setVisible(true);
			this.tablePatogens.setEnabled(true);
			this.txtFind.setEnabled(true);
			this.txtFilter.setEnabled(true);
			this.txtFilterFrequency.setEnabled(true);
			this.rbHz.setEnabled(true);
			this.rbKHz.setEnabled(true);
			this.btnAddPatogen.setEnabled(true);
			this.btnEditPatogen.setEnabled(this.tablePatogens
					.getSelectedRowCount() == 1);
			this.btnDeletePatogen.setEnabled(this.tablePatogens
					.getSelectedRow() > -1);
			this.tablePatogens.setBackground(Color.white);
			this.txtShortName.setEnabled(false);
			this.taLongName.setEnabled(false);
			this.taDescription.setEnabled(false);
			this.cmbGroups.setEnabled(false);
			this.btnOK.setEnabled(false);
			this.btnCancel.setEnabled(false);
			this.tableFrequencies.setVisible(this.tablePatogens
					.getSelectedRowCount() <= 1);
			this.tableFrequencies.setEnabled(this.tablePatogens
					.getSelectedRowCount() <= 1);
			this.btnAddFreq.setEnabled(this.tablePatogens.getSelectedRowCount() == 1);
			// Several frequencies may be edited at once; btnEditFreqActionPerformed then switches
			// to the time-only editor.
			this.btnEditFreq.setEnabled(this.tableFrequencies.getSelectedRowCount() >= 1);
			this.btnDeleteFreq.setEnabled(this.tableFrequencies
					.getSelectedRowCount() >= 1);
			this.tableFrequencies.setBackground(Color.white);
			this.btnSelectAll.setEnabled(true);
			break;
		// EDIT is the only state that enables the detail fields, the group combo and OK/Cancel, so
		// a record can be changed only between pressing Add or Edit and pressing OK or Cancel.
		case SHOW_CONTROLS_EDIT:
			this.tablePatogens.setEnabled(false);
			this.txtFind.setEnabled(false);
			this.txtFilter.setEnabled(false);
			this.txtFilterFrequency.setEnabled(false);
			this.rbHz.setEnabled(false);
			this.rbKHz.setEnabled(false);
			this.btnAddPatogen.setEnabled(false);
			this.btnEditPatogen.setEnabled(false);
			this.btnDeletePatogen.setEnabled(false);
			this.tablePatogens.setBackground(this.btnAddPatogen
					.getBackground());
			this.txtShortName.setEnabled(true);
			this.taLongName.setEnabled(true);
			this.taDescription.setEnabled(true);
			this.cmbGroups.setEnabled(true);
			this.btnOK.setEnabled(true);
			this.btnCancel.setEnabled(true);
			this.tableFrequencies.setEnabled(false);
			this.btnAddFreq.setEnabled(false);
			this.btnEditFreq.setEnabled(false);
			this.btnDeleteFreq.setEnabled(false);
			this.tableFrequencies.setBackground(this.btnAddFreq
					.getBackground());
			this.btnSelectAll.setEnabled(false);
			break;
		}
		// Runs for every state: the description area takes the short-name field's background, so
		// both fields look alike whether they are enabled or disabled.
		this.taDescription.setBackground(this.txtShortName.getBackground());
	}

	/**
	 * Builds the widget tree. A top panel goes to the content pane's NORTH; it holds the title
	 * row, the filter and button block, the group tabs with the records table, and the detail
	 * fields on the right. The frequency panel goes to CENTER. Texts set here are defaults that
	 * translateComponents replaces. The four-row table models and the combo items are placeholders
	 * that init replaces with database models.
	 */
	private void initComponents() {
		this.btngHzKhz = new ButtonGroup();
		this.panelList = new JPanel();
		this.panelTitle = new JPanel();
		this.lblPatogens = new JLabel();
		this.lblPatogensInfo = new JLabel();
		this.lblPatogensRightTitle = new JLabel();
		this.panelTable = new JPanel();
		this.panelTableButtons = new JPanel();
		this.btnAddPatogen = new JButton();
		this.btnEditPatogen = new JButton();
		this.btnDeletePatogen = new JButton();
		this.btnSelectAll = new JButton();
		this.lblFind = new JLabel();
		this.txtFind = new JTextField();
		this.txtFilter = new JTextField();
		this.lblFilter = new JLabel();
		this.lblFilterFrequency = new JLabel();
		this.txtFilterFrequency = new JTextField();
		this.rbHz = new JRadioButton();
		this.rbKHz = new JRadioButton();
		this.btnAddToCache = new JButton();
		this.btnCache = new JButton();
		this.btnImportFzam = new JButton();
		this.panelTableTable = new JPanel();
		this.tpGroups = new JTabbedPane();
		this.spPatogens = new JScrollPane();
		this.tablePatogens = new JTable();
		this.panelDetail = new JPanel();
		this.panelDetailButtons = new JPanel();
		this.btnCancel = new JButton();
		this.btnOK = new JButton();
		this.panelDetailFields = new JPanel();
		this.lblShortName = new JLabel();
		this.lblLongName = new JLabel();
		this.spDecription = new JScrollPane();
		this.taDescription = new JTextArea();
		this.spLongName = new JScrollPane();
		this.taLongName = new JTextArea();
		this.lblPopis = new JLabel();
		this.txtShortName = new ZapperTextField();
		this.lblGroup = new JLabel();
		this.cmbGroups = new JComboBox<>();
		this.panelFrequencies = new JPanel();
		this.panelFrequenciesButtons = new JPanel();
		this.btnAddFreq = new JButton();
		this.btnEditFreq = new JButton();
		this.btnDeleteFreq = new JButton();
		this.btnClose = new JButton();
		this.lblFrequenciesPTG = new JLabel();
		this.spFreqencies = new JScrollPane();
		this.tableFrequencies = new JTable();

		// DISPOSE_ON_CLOSE together with the windowClosing handler below enables the parent again,
		// which setVisible(true) disabled.
		this.setDefaultCloseOperation(
				WindowConstants.DISPOSE_ON_CLOSE);
		this.setMinimumSize(new java.awt.Dimension(600, 550));
		this.setName("mnupatogenslist"); // NOI18N
		this.setPreferredSize(new java.awt.Dimension(781, 550));
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		this.panelList.setBorder(BorderFactory
				.createEmptyBorder(6, 6, 1, 1));
		this.panelList.setAlignmentX(0.0F);
		this.panelList.setAlignmentY(0.0F);
		this.panelList.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 200));
		this.panelList.setMinimumSize(new java.awt.Dimension(600, 300));
		this.panelList.setPreferredSize(new java.awt.Dimension(781, 300));
		this.panelList.setLayout(new java.awt.BorderLayout());

		this.panelTitle.setMinimumSize(new java.awt.Dimension(273, 20));
		this.panelTitle.setPreferredSize(new java.awt.Dimension(774, 20));

		this.lblPatogens.setHorizontalAlignment(
				SwingConstants.CENTER);
		this.lblPatogens.setText("Seznam patogen\u016f");
		this.lblPatogens
				.setMaximumSize(new java.awt.Dimension(86, 20));
		this.lblPatogens
				.setMinimumSize(new java.awt.Dimension(86, 20));
		this.lblPatogens
				.setPreferredSize(new java.awt.Dimension(86, 20));

		this.lblPatogensInfo
				.setText("Celkem patogen\u016f:     , frekvenc\u00ed:         ");
		this.lblPatogensInfo
				.setMaximumSize(new java.awt.Dimension(184, 20));
		this.lblPatogensInfo
				.setMinimumSize(new java.awt.Dimension(184, 20));
		this.lblPatogensInfo
				.setPreferredSize(new java.awt.Dimension(184, 20));

		this.lblPatogensRightTitle.setText(" ");
		this.lblPatogensRightTitle
				.setMaximumSize(new java.awt.Dimension(3, 20));
		this.lblPatogensRightTitle
				.setMinimumSize(new java.awt.Dimension(3, 20));
		this.lblPatogensRightTitle
				.setPreferredSize(new java.awt.Dimension(3, 20));

		GroupLayout panelTitleLayout = new GroupLayout(
				this.panelTitle);
		this.panelTitle.setLayout(panelTitleLayout);
		// In these GroupLayout calls, -1 is GroupLayout.DEFAULT_SIZE and a maximum of
		// Short.MAX_VALUE lets a component grow. The fixed widths place the three title labels
		// side by side.
		panelTitleLayout
				.setHorizontalGroup(panelTitleLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, panelTitleLayout
								.createSequentialGroup()
								.addComponent(this.lblPatogens,
										GroupLayout.PREFERRED_SIZE,
										285,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.lblPatogensInfo,
										GroupLayout.PREFERRED_SIZE,
										291,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.lblPatogensRightTitle,
										GroupLayout.PREFERRED_SIZE,
										16,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(209, Short.MAX_VALUE)));
		panelTitleLayout
				.setVerticalGroup(panelTitleLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(this.lblPatogensRightTitle,
								GroupLayout.PREFERRED_SIZE,
								-1,
								GroupLayout.PREFERRED_SIZE)
						.addGroup(panelTitleLayout
								.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(this.lblPatogens,
										GroupLayout.PREFERRED_SIZE,
										-1,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(this.lblPatogensInfo,
										-1,
										-1,
										Short.MAX_VALUE)));

		this.panelList.add(this.panelTitle, BorderLayout.NORTH);

		this.panelTable.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
		this.panelTable.setMinimumSize(new java.awt.Dimension(420, 160));
		this.panelTable.setPreferredSize(new java.awt.Dimension(420, 160));
		this.panelTable.setLayout(new java.awt.BorderLayout());

		this.panelTableButtons.setMaximumSize(new java.awt.Dimension(32767, 94));
		this.panelTableButtons.setMinimumSize(new java.awt.Dimension(100, 126));
		this.panelTableButtons.setPreferredSize(new java.awt.Dimension(256, 126));

		// Mnemonics give Alt shortcuts; setText in translateComponents keeps them, because a
		// mnemonic is stored apart from the text.
		this.btnAddPatogen.setMnemonic('D');
		this.btnAddPatogen.setText("P\u0159idat");
		this.btnAddPatogen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnAddPatogenActionPerformed(evt);
			}
		});

		this.btnEditPatogen.setMnemonic('I');
		this.btnEditPatogen.setText("Upravit");
		this.btnEditPatogen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnEditPatogenActionPerformed(evt);
			}
		});

		this.btnDeletePatogen.setMnemonic('T');
		this.btnDeletePatogen.setText("Smazat");
		this.btnDeletePatogen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnDeletePatogenActionPerformed(evt);
			}
		});

		this.btnSelectAll.setMnemonic('E');
		this.btnSelectAll.setText("Vybrat v\u0161e");
		this.btnSelectAll.setActionCommand("SelectAll");
		this.btnSelectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnSelectAllActionPerformed(evt);
			}
		});

		this.lblFind.setText("Hledat");

		this.txtFind
				.setMinimumSize(new java.awt.Dimension(6, 24));
		this.txtFind.setPreferredSize(new java.awt.Dimension(6, 24));
		// The find field searches on every caret change, so the first match is selected while
		// typing. Enter, handled in the key listener, continues to the next match.
		this.txtFind.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent evt) {
				txtFindCaretUpdate(evt);
			}
		});
		this.txtFind.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				txtFindKeyPressed(evt);
			}
		});

		this.txtFilter.setMinimumSize(new java.awt.Dimension(6, 24));
		this.txtFilter.setPreferredSize(new java.awt.Dimension(6, 24));
		// Each caret change in the name filter, including every typed character, reloads the
		// records from the database through updateFilter.
		this.txtFilter.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent evt) {
				txtFilterCaretUpdate(evt);
			}
		});
		this.txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				txtFilterKeyPressed(evt);
			}
		});

		this.lblFilter.setText("Filtr");

		this.lblFilterFrequency.setText("lblFilterFrequency");

		this.txtFilterFrequency.setMinimumSize(new java.awt.Dimension(6, 24));
		this.txtFilterFrequency.setPreferredSize(new java.awt.Dimension(6, 24));
		// The frequency filter reloads the list on each caret change too; its number is read as Hz
		// or kHz according to the radio buttons.
		this.txtFilterFrequency.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent evt) {
				txtFilterFrequencyCaretUpdate(evt);
			}
		});
		this.txtFilterFrequency.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				txtFilterFrequencyKeyPressed(evt);
			}
		});

		this.btngHzKhz.add(this.rbHz);
		// Hz is preselected, so a typed number is taken as Hz until kHz is chosen.
		this.rbHz.setSelected(true);
		this.rbHz.setText("Hz");
		this.rbHz.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rbHzActionPerformed(evt);
			}
		});

		this.btngHzKhz.add(this.rbKHz);
		this.rbKHz.setText("kHz");
		this.rbKHz.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				rbKHzActionPerformed(evt);
			}
		});

		this.btnAddToCache.setMnemonic('H');
		this.btnAddToCache.setText("P\u0159idat do schr\u00e1nky");
		this.btnAddToCache.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnAddToCacheActionPerformed(evt);
			}
		});

		this.btnCache.setMnemonic('C');
		this.btnCache.setText("Schr\u00e1nka");
		this.btnCache.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnCacheActionPerformed(evt);
			}
		});

		this.btnImportFzam.setLabel("Import pam\u011bti");
		this.btnImportFzam.setMargin(new java.awt.Insets(2, 2, 2, 2));
		this.btnImportFzam.setMaximumSize(new java.awt.Dimension(160, 23));
		this.btnImportFzam.setMinimumSize(new java.awt.Dimension(130, 23));
		this.btnImportFzam.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnImportFzamActionPerformed(evt);
			}
		});

		GroupLayout panelTableButtonsLayout = new GroupLayout(
				this.panelTableButtons);
		this.panelTableButtons.setLayout(panelTableButtonsLayout);
		panelTableButtonsLayout
				.setHorizontalGroup(panelTableButtonsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelTableButtonsLayout
								.createSequentialGroup()
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(this.lblFilterFrequency,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.lblFilter,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.lblFind,
												GroupLayout.PREFERRED_SIZE,
												85,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.TRAILING,
												false)
										.addComponent(this.txtFilter,
												GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addGroup(panelTableButtonsLayout
												.createSequentialGroup()
												.addComponent(this.txtFilterFrequency,
														GroupLayout.PREFERRED_SIZE,
														60,
														GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(this.rbHz)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(this.rbKHz))
										.addComponent(this.txtFind,
												GroupLayout.PREFERRED_SIZE,
												148,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(this.btnSelectAll,
												-1,
												110,
												Short.MAX_VALUE)
										.addComponent(this.btnDeletePatogen,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.btnEditPatogen,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.btnAddPatogen,
												-1,
												-1,
												Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(this.btnAddToCache,
												-1,
												130,
												Short.MAX_VALUE)
										.addComponent(this.btnCache,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.btnImportFzam,
												-1,
												-1,
												Short.MAX_VALUE))
								.addGap(0, 54, Short.MAX_VALUE)));
		panelTableButtonsLayout
				.setVerticalGroup(panelTableButtonsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelTableButtonsLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(panelTableButtonsLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.btnAddPatogen)
												.addComponent(this.btnAddToCache))
										.addGroup(panelTableButtonsLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.lblFind)
												.addComponent(this.txtFind,
														GroupLayout.PREFERRED_SIZE,
														-1,
														GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(panelTableButtonsLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.btnEditPatogen)
												.addComponent(this.btnCache))
										.addGroup(panelTableButtonsLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(this.lblFilter)
												.addComponent(this.txtFilter,
														GroupLayout.PREFERRED_SIZE,
														-1,
														GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelTableButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(this.lblFilterFrequency)
										.addComponent(this.txtFilterFrequency,
												GroupLayout.PREFERRED_SIZE,
												-1,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(this.rbHz)
										.addComponent(this.rbKHz)
										.addComponent(this.btnDeletePatogen)
										.addComponent(this.btnImportFzam,
												GroupLayout.PREFERRED_SIZE,
												-1,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.btnSelectAll)
								.addContainerGap(-1, Short.MAX_VALUE)));

		this.panelTable.add(this.panelTableButtons, BorderLayout.SOUTH);

		this.panelTableTable.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 60));
		this.panelTableTable.setPreferredSize(new java.awt.Dimension(265, 60));
		this.panelTableTable.setLayout(new java.awt.BorderLayout());

		this.tpGroups.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		this.tpGroups.setMinimumSize(new java.awt.Dimension(100, 30));
		this.tpGroups.setPreferredSize(new java.awt.Dimension(100, 30));
		this.panelTableTable.add(this.tpGroups, BorderLayout.NORTH);

		this.spPatogens.setMaximumSize(new java.awt.Dimension(32767, 300));
		this.spPatogens.setMinimumSize(new java.awt.Dimension(23, 120));
		this.spPatogens.setPreferredSize(new java.awt.Dimension(452, 120));

		// Placeholder model only; init installs a PatogensDataModel, and the mouse handlers below
		// cast the model to that type.
		this.tablePatogens.setModel(new DefaultTableModel(
				new Object[][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String[] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}));
		this.tablePatogens.setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Leaving the table and moving over it both trigger a repaint; moving also updates the
		// tooltip for the row under the pointer.
		this.tablePatogens.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent evt) {
				tablePatogensMouseExited(evt);
			}
		});
		this.tablePatogens.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				tablePatogensMouseMoved(evt);
			}
		});
		this.spPatogens.setViewportView(this.tablePatogens);

		this.panelTableTable.add(this.spPatogens, BorderLayout.CENTER);

		this.panelTable.add(this.panelTableTable, BorderLayout.CENTER);

		this.panelList.add(this.panelTable, BorderLayout.CENTER);

		this.panelDetail
				.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 100));
		this.panelDetail.setMinimumSize(new java.awt.Dimension(100, 200));
		this.panelDetail.setPreferredSize(new java.awt.Dimension(270, 200));
		this.panelDetail.setLayout(new java.awt.BorderLayout(0, 4));

		this.panelDetailButtons.setMaximumSize(new java.awt.Dimension(32767, 40));
		this.panelDetailButtons.setMinimumSize(new java.awt.Dimension(100, 40));
		this.panelDetailButtons
				.setPreferredSize(new java.awt.Dimension(100, 40));

		this.btnCancel.setText("Storno");
		this.btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});

		this.btnOK.setText("OK");
		this.btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(
					ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});

		GroupLayout panelDetailButtonsLayout = new GroupLayout(
				this.panelDetailButtons);
		this.panelDetailButtons.setLayout(panelDetailButtonsLayout);
		panelDetailButtonsLayout
				.setHorizontalGroup(panelDetailButtonsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, panelDetailButtonsLayout
								.createSequentialGroup()
								.addGap(125, 125, 125)
								.addComponent(this.btnOK,
										-1,
										-1,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.btnCancel)
								.addContainerGap()));
		panelDetailButtonsLayout
				.setVerticalGroup(panelDetailButtonsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelDetailButtonsLayout
								.createSequentialGroup()
								.addGroup(panelDetailButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(this.btnOK)
										.addComponent(this.btnCancel,
												-1,
												-1,
												Short.MAX_VALUE))
								.addGap(17, 17, 17)));

		this.panelDetail.add(this.panelDetailButtons, BorderLayout.SOUTH);

		this.panelDetailFields
				.setMaximumSize(new java.awt.Dimension(32767, 186));
		this.panelDetailFields.setMinimumSize(new java.awt.Dimension(30, 100));
		this.panelDetailFields.setPreferredSize(new java.awt.Dimension(100, 100));

		this.lblShortName.setText("Zkr\u00e1cen\u00fd n\u00e1zev");

		this.lblLongName.setText("Cel\u00fd n\u00e1zev");

		this.spDecription.setMaximumSize(new java.awt.Dimension(32767, 80));

		this.taDescription.setColumns(20);
		this.taDescription
				.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
		this.taDescription.setLineWrap(true);
		this.taDescription.setRows(5);
		this.taDescription.setWrapStyleWord(true);
		this.taDescription
				.setPreferredSize(new java.awt.Dimension(164, 40));
		this.spDecription.setViewportView(this.taDescription);

		this.taLongName.setColumns(20);
		this.taLongName
				.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
		this.taLongName.setRows(5);
		this.spLongName.setViewportView(this.taLongName);

		this.lblPopis.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblPopis.setText("Popis");
		this.lblPopis.setVerticalAlignment(SwingConstants.BOTTOM);
		this.lblPopis.setHorizontalTextPosition(SwingConstants.LEFT);

		this.txtShortName.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent evt) {
				txtShortNameCaretUpdate(evt);
			}
		});
		this.txtShortName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				txtShortNameKeyTyped(evt);
			}
		});

		this.lblGroup.setText("Skupina");

		// Placeholder items, removed by loadGroupsCombo before any real use of the combo.
		this.cmbGroups.setModel(new DefaultComboBoxModel<>(new String[] {"Item 1", "Item 2",
				"Item 3", "Item 4"}));
		this.cmbGroups.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cmbGroupsActionPerformed(evt);
			}
		});

		GroupLayout panelDetailFieldsLayout = new GroupLayout(
				this.panelDetailFields);
		this.panelDetailFields.setLayout(panelDetailFieldsLayout);
		panelDetailFieldsLayout
				.setHorizontalGroup(panelDetailFieldsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelDetailFieldsLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(panelDetailFieldsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(this.spDecription,
												-1,
												-1,
												Short.MAX_VALUE)
										.addGroup(GroupLayout.Alignment.TRAILING, panelDetailFieldsLayout
												.createSequentialGroup()
												.addGap(0, 0, Short.MAX_VALUE)
												.addGroup(panelDetailFieldsLayout
														.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(this.lblLongName,
																GroupLayout.PREFERRED_SIZE,
																93,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(this.lblPopis,
																GroupLayout.PREFERRED_SIZE,
																93,
																GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(this.spLongName,
														GroupLayout.PREFERRED_SIZE,
														151,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(panelDetailFieldsLayout
												.createSequentialGroup()
												.addGroup(panelDetailFieldsLayout
														.createParallelGroup(GroupLayout.Alignment.LEADING,
																false)
														.addGroup(panelDetailFieldsLayout
																.createSequentialGroup()
																.addComponent(this.lblShortName,
																		GroupLayout.PREFERRED_SIZE,
																		93,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(this.txtShortName,
																		GroupLayout.PREFERRED_SIZE,
																		151,
																		GroupLayout.PREFERRED_SIZE))
														.addGroup(panelDetailFieldsLayout
																.createSequentialGroup()
																.addComponent(this.lblGroup,
																		GroupLayout.PREFERRED_SIZE,
																		77,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(this.cmbGroups,
																		0,
																		-1,
																		Short.MAX_VALUE)))
												.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap(-1, Short.MAX_VALUE)));
		panelDetailFieldsLayout
				.setVerticalGroup(panelDetailFieldsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelDetailFieldsLayout
								.createSequentialGroup()
								.addGap(1, 1, 1)
								.addGroup(panelDetailFieldsLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(this.lblShortName)
										.addComponent(this.txtShortName,
												GroupLayout.PREFERRED_SIZE,
												-1,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelDetailFieldsLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(panelDetailFieldsLayout
												.createSequentialGroup()
												.addGap(1, 1, 1)
												.addComponent(this.lblLongName)
												.addGap(17, 17, 17)
												.addComponent(this.lblPopis,
														-1,
														-1,
														Short.MAX_VALUE))
										.addComponent(this.spLongName,
												GroupLayout.PREFERRED_SIZE,
												0,
												Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.spDecription,
										GroupLayout.PREFERRED_SIZE,
										-1,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(panelDetailFieldsLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(this.cmbGroups,
												GroupLayout.PREFERRED_SIZE,
												-1,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(this.lblGroup))
								.addGap(66, 66, 66)));

		this.panelDetail.add(this.panelDetailFields, BorderLayout.CENTER);

		this.panelList.add(this.panelDetail, BorderLayout.EAST);

		this.getContentPane().add(this.panelList, BorderLayout.NORTH);

		this.panelFrequencies.setBorder(BorderFactory
				.createEmptyBorder(6, 6, 6, 6));
		this.panelFrequencies
				.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 200));
		this.panelFrequencies.setMinimumSize(new java.awt.Dimension(112, 200));
		this.panelFrequencies.setPreferredSize(new java.awt.Dimension(464, 200));
		this.panelFrequencies.setLayout(new java.awt.BorderLayout(0, 4));

		this.panelFrequenciesButtons.setMaximumSize(new java.awt.Dimension(32767, 40));
		this.panelFrequenciesButtons.setMinimumSize(new java.awt.Dimension(100, 40));
		this.panelFrequenciesButtons
				.setPreferredSize(new java.awt.Dimension(365, 40));

		this.btnAddFreq.setMnemonic('F');
		this.btnAddFreq.setText("P\u0159idat");
		this.btnAddFreq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnAddFreqActionPerformed(evt);
			}
		});

		this.btnEditFreq.setMnemonic('R');
		this.btnEditFreq.setText("Upravit");
		this.btnEditFreq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnEditFreqActionPerformed(evt);
			}
		});

		this.btnDeleteFreq.setMnemonic('.');
		this.btnDeleteFreq.setText("Smazat");
		this.btnDeleteFreq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(
					ActionEvent evt) {
				btnDeleteFreqActionPerformed(evt);
			}
		});

		this.btnClose.setText("OK");
		this.btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnCloseActionPerformed(evt);
			}
		});

		GroupLayout panelFrequenciesButtonsLayout = new GroupLayout(
				this.panelFrequenciesButtons);
		this.panelFrequenciesButtons.setLayout(panelFrequenciesButtonsLayout);
		panelFrequenciesButtonsLayout
				.setHorizontalGroup(panelFrequenciesButtonsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelFrequenciesButtonsLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(this.btnAddFreq,
										-1,
										155,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.btnEditFreq,
										-1,
										155,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.btnDeleteFreq,
										-1,
										155,
										Short.MAX_VALUE)
								.addGap(155, 155, 155)
								.addComponent(this.btnClose,
										-1,
										156,
										Short.MAX_VALUE)
								.addContainerGap()));
		panelFrequenciesButtonsLayout
				.setVerticalGroup(panelFrequenciesButtonsLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(panelFrequenciesButtonsLayout
								.createSequentialGroup()
								.addGroup(panelFrequenciesButtonsLayout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(this.btnAddFreq,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.btnEditFreq,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.btnDeleteFreq,
												-1,
												-1,
												Short.MAX_VALUE)
										.addComponent(this.btnClose,
												-1,
												-1,
												Short.MAX_VALUE))
								.addGap(17, 17, 17)));

		this.panelFrequencies.add(this.panelFrequenciesButtons, BorderLayout.SOUTH);

		this.lblFrequenciesPTG.setHorizontalAlignment(
				SwingConstants.CENTER);
		this.lblFrequenciesPTG.setText("Seznam frekvenc\u00ed");
		this.panelFrequencies
				.add(this.lblFrequenciesPTG, BorderLayout.NORTH);

		this.spFreqencies.setPreferredSize(new java.awt.Dimension(452, 80));

		this.tableFrequencies.setModel(new DefaultTableModel(
				new Object[][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String[] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}));
		// The frequency table gets the same hover handling as the records table, plus a
		// double-click handler that opens the editor.
		this.tableFrequencies.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				tableFrequenciesMouseMoved(evt);
			}
		});
		this.tableFrequencies.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				tableFrequenciesMouseClicked(evt);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				tableFrequenciesMouseExited(evt);
			}
		});
		this.spFreqencies.setViewportView(this.tableFrequencies);

		this.panelFrequencies.add(this.spFreqencies, BorderLayout.CENTER);

		this.getContentPane().add(this.panelFrequencies, BorderLayout.CENTER);

		// The final pack gives the size that the constructor stores in firstSize.
		this.pack();
	}

	/**
	 * Leaves the edit state without saving. It selects again the row that was selected when Add or
	 * Edit started, or row 0 when none was, and runs updateForm to refill the fields from the
	 * database, which discards whatever was typed.
	 */
	private void btnCancelActionPerformed(ActionEvent evt) {
		if (this.tablePatogens.getRowCount() > 0) {
			if (this.lastSelectedRowInPatogens > -1) {
				// changeSelection with both flags false replaces the selection with this single
				// row and fires valueChanged.
				this.tablePatogens.changeSelection(this.lastSelectedRowInPatogens, 0, false, false);
			} else {
				this.tablePatogens.getSelectionModel().setSelectionInterval(0, 0);
			}
			showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
			updateForm();
		} else {
			// With an empty list there is nothing to select, so only the browse controls come
			// back.
			showControls(EShowControls.SHOW_CONTROLS_INIT);
		}
	}

	/**
	 * Saves the new pathogen (adding) or modify the existing one (changing)
	 * @param evt
	 */
	private void btnOKActionPerformed(ActionEvent evt) {
		// Validation runs in this order and stops at the first failure: a group must be chosen,
		// the trimmed long name must not be empty, and the short name must pass the same check as
		// a cure name. Example: a valid short name with a long name of two spaces trims to "", so
		// the NO_SAVE_NO_LONG_NAME warning appears and nothing is written.
		String shortName = this.txtShortName.getText().trim();
		String longName = this.taLongName.getText().trim();
		if (this.cmbGroups.getSelectedItem() == null) {
			JOptionPane
					.showMessageDialog(this,
							Languages.getTranslation("NO_SAVE_NO_GROUP"),
							Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"),
							JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The combo holds DBPatogenGroup items, filled by loadGroupsCombo, so the cast yields the
		// group id for the saved record.
		long groupId = ((DBPatogenGroup) this.cmbGroups
				.getSelectedItem()).idGroup;
		// Long name cannot be empty
		if (longName.length() == 0) {
			JOptionPane
					.showMessageDialog(this,
							Languages.getTranslation("NO_SAVE_NO_LONG_NAME"),
							Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"),
							JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Short name must pass validation
		FrequencyCheckResults results = FrequencyFormCheck.checkConstant(
				shortName,
				null,
				false,
				null,
				null,
				null);
		if (!results.cureNameOK) {
			JOptionPane
					.showMessageDialog(this,
							String.format(Languages.getTranslation("ERR_IN_NAME_NO_SAVE"),
									results.cureNameCheckMessage),
							Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"),
							JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (this.actionAddPatogen) {
			// Uniqueness is judged by the trimmed long name. patogenNamesCount counts other
			// records with that name, excluding the given id, which is -1 for a new record; the
			// duplicate warning quotes the short name.
			boolean isUnique = 0 == DBCreator.getCreator()
					.patogenNamesCount(this.dbConnection, this.logger, longName, -1);
			if (!isUnique) {
				JOptionPane.showMessageDialog(this,
						String.format(Languages.getTranslation("PTG_DUP_NO_SAVE"),
								shortName),
						Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"),
						JOptionPane.WARNING_MESSAGE);
			} else {
				// A new id of 0 or less counts as failure: the fields are cleared and nothing is
				// saved.
				long newPatogenID = DBCreator.getCreator()
						.getNewPatogenID(this.dbConnection, this.logger);
				if (newPatogenID > 0) {
					DBPatogenRecord dbPatogenRecord = new DBPatogenRecord(
							newPatogenID,
							groupId,
							shortName,
							this.taLongName.getText(),
							this.taDescription.getText());
					DBCreator.getCreator()
							.saveNewPatogenRecord(this.dbConnection, this.logger, dbPatogenRecord);
					// After the insert the current tab's list is reloaded without any filter. The
					// new row is selected by its id, and then the filter and find fields are
					// emptied to match the unfiltered list.
					this.patogensDataModel = new PatogensDataModel(DBCreator.getCreator()
							.loadAllPatogens(this.dbConnection, this.idGroup, this.logger));
					this.tablePatogens.setModel(this.patogensDataModel);
					RavoRifeUtils.setCellRendererCursorToTable(this.tablePatogens);
					showControls(EShowControls.SHOW_CONTROLS_INIT);
					// This selection change fires valueChanged, so updateForm loads the new
					// record's empty frequency table.
					this.tablePatogens.changeSelection(this.patogensDataModel
							.getRowByID(dbPatogenRecord.IDPatogen), 0, false, false);
					this.txtFilter.setText("");
					this.txtFind.setText("");
				} else {
					clearPatogenInfo();
				}
				// Ends in the record-selected state on both branches, including the one where the
				// id allocation failed.
				showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
			}
		} else {
			// The list is locked during editing, so the selected row is still the record being
			// edited.
			long id = this.patogensDataModel
					.getIdAtRow(this.tablePatogens.getSelectedRow());
			// Passing the record's own id excludes it from the count, so saving with an unchanged
			// long name is not a duplicate.
			boolean isUnique = 0 == DBCreator.getCreator()
					.patogenNamesCount(this.dbConnection, this.logger, longName, id);
			if (!isUnique) {
				JOptionPane.showMessageDialog(this,
						String.format(Languages.getTranslation("PTG_DUP_NO_SAVE")
								, shortName),
						Languages.getTranslation("MSG_SAVE_NEW_PATOGEN_RECORD"),
						JOptionPane.WARNING_MESSAGE);
			} else {
				DBPatogenRecord patogenRecord = new DBPatogenRecord(
						id,
						groupId,
						shortName,
						this.taLongName.getText(),
						this.taDescription.getText());
				// The same save call as for a new record, here with the existing id.
				DBCreator.getCreator()
						.saveNewPatogenRecord(this.dbConnection, this.logger, patogenRecord);
				// The reload applies only the name filter; the frequency filter stays in its field
				// and takes effect again at the next updateFilter.
				if (this.txtFilter.getText().equals("")) {
					this.patogensDataModel = new PatogensDataModel(DBCreator.getCreator()
							.loadAllPatogens(this.dbConnection, this.idGroup, this.logger));
				} else {
					this.patogensDataModel = new PatogensDataModel(DBCreator.getCreator()
							.loadAllPatogensFlt(this.dbConnection,
									this.idGroup,
									this.txtFilter.getText(),
									this.logger));
				}
				this.tablePatogens.setModel(this.patogensDataModel);
				RavoRifeUtils.setCellRendererCursorToTable(this.tablePatogens);
				showControls(EShowControls.SHOW_CONTROLS_INIT);
				this.tablePatogens.changeSelection(this.patogensDataModel
						.getRowByID(patogenRecord.IDPatogen), 0, false, false);
				// Browsing resumes with the saved record selected; updateForm already ran through
				// the selection event.
				showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
			}
		}
	}

	/**
	 * Delete patogen and all related frequencies.
	 * @param id ID of the patogen
	 */
	private void deletePatogenById(long id) {
		// Called only from the delete handler, after the user confirmed the deletion and, for a
		// record used by patients, chose to delete it.
		DBCreator.getCreator().deletePatogen(this.dbConnection, this.logger, id);
	}

	/**
	 * Adds a new frequency information to the pathogen
	 * @param evt
	 */
	private void btnAddFreqActionPerformed(ActionEvent evt) {
		// Disables this dialog while the modal frequency editor is open; it is enabled again at
		// the end on both the OK path and the cancel path.
		setEnabled(false);
		// A zeroed packet under the selected record's cure name is the editor's starting point;
		// the setters below repeat these values field by field.
		PacketCmdRunCure packetFrequency = new PacketCmdRunCure(
				this.cureName,
				0,
				0,
				(byte) 0,
				0,
				0,
				0,
				0);
		packetFrequency.setCureName(this.cureName);
		packetFrequency.setConstantFrequencyValue(0L);
		packetFrequency.setCureLengthHours(0L);
		packetFrequency.setCureLengthMinutes(0L);
		packetFrequency.setFrequencyRegime((byte) 0); // Always Hz by default
		packetFrequency.setLowerBound(0L);
		packetFrequency.setUpperBound(0L);
		packetFrequency.setShiftSpeed(0L);
		this.actionAddFrequency = true;
		FrequencyEdit frequencyEdit = new FrequencyEdit(
				null,
				this.btnAddFreq,
				true,
				packetFrequency);
		frequencyEdit.setTitle(Languages.getTranslation("NEW_FR"));
		// The cure name stays fixed to the record's long name, so frequencies cannot be renamed
		// here.
		frequencyEdit.enableCureNameEdit(false);
		frequencyEdit.initForm();
		frequencyEdit.setShowSubFrequencyOffer(true);
		frequencyEdit.reScale(this.actualScale);
		frequencyEdit.setVisible(true);
		if (frequencyEdit.wasPressedOK()) {
			// Frequency ids are allocated per patogen. If allocation returns 0 or less nothing is
			// saved, but the form is still refreshed.
			long newId = DBCreator.getCreator().getNewFrequencyID(this.patogenRecord.IDPatogen,
					this.dbConnection,
					this.logger);
			if (newId > 0) {
				DBCreator.getCreator().saveFrequency(this.dbConnection,
						this.logger,
						frequencyEdit.getPacket(),
						this.patogenRecord.IDPatogen,
						newId);
			}
			// updateForm reloads the frequency table, which then shows the new row.
			updateForm();
		}
		setEnabled(true);
	}

	/**
	 * Edits an existing frequency or a group of frequencies.
	 * @param evt
	 */
	private void btnEditFreqActionPerformed(ActionEvent evt) {
		// Two paths. With exactly one selected row, the full editor opens on that frequency and
		// saves it back under its own id. With several rows, a time-only editor opens and its
		// length is written to each selected frequency.
		setEnabled(false);
		if (this.tableFrequencies.getSelectedRowCount() == 1) { // One freq.
			if (this.tableFrequencies.getSelectedRow() > -1) {
				int selectedRow = this.tableFrequencies.getSelectedRow();
				PacketCmdRunCure packetFrequency = new PacketCmdRunCure(
						this.cureName,
						0,
						0,
						(byte) 0,
						0,
						0,
						0,
						0);
				DBFrequencyRecord frequency = this.frequenciesDataModel
						.getRecordAtRow(selectedRow);
				packetFrequency.setCureName(this.cureName);
				packetFrequency.setCureLengthHours(frequency.lenHours);
				packetFrequency.setCureLengthMinutes(frequency.lenMinutes);
				packetFrequency.setCureLengthSeconds(frequency.lenSeconds);
				// hzKhz true maps to regime 0 and false to regime 1; the bulk path below uses the
				// same mapping.
				if (frequency.hzKhz) {
					packetFrequency.setFrequencyRegime((byte) 0);
				} else {
					packetFrequency.setFrequencyRegime((byte) 1);
				}
				packetFrequency.setLowerBound(frequency.freqFrom);
				packetFrequency.setUpperBound(frequency.freqTo);
				packetFrequency.setShiftSpeed(frequency.shiftSpeed);
				// The editor then shows freqTo as the constant value.
				if (frequency.shiftSpeed == 0) { // Same as constant frequency
					packetFrequency.setConstantFrequency(true);
					packetFrequency.setConstantFrequencyValue(frequency.freqTo);
				}
				this.actionAddFrequency = true;
				FrequencyEdit frequencyEdit = new FrequencyEdit(this,
						this.btnEditFreq,
						true,
						packetFrequency);
				frequencyEdit.setTitle(Languages.getTranslation("titleFrequencyEdit"));
				frequencyEdit.enableCureNameEdit(false);
				frequencyEdit.initForm();
				frequencyEdit.setShowSubFrequencyOffer(true);
				frequencyEdit.reScale(this.actualScale);
				frequencyEdit.setVisible(true);
				if (frequencyEdit.wasPressedOK()) {
					DBCreator.getCreator().saveFrequency(this.dbConnection,
							this.logger,
							frequencyEdit.getPacket(),
							this.patogenRecord.IDPatogen,
							frequency.idFrequency);
					updateForm();
					// updateForm installed a new model, so the edited row is selected again by its
					// index.
					this.tableFrequencies.changeSelection(selectedRow, 0, false, false);
				}
			}
		} else {
			// The time shall be shown only - all other params are disabled.
			// Find the longest record
			List<DBFrequencyRecord> selectedFrequencies = new Vector<>();
			// minimalLength starts at 1, so only a frequency needing more than one second can
			// displace the first selected row, which is the default at index 0. Example: selected
			// rows with lengths 0 (constant), 40 and 25 seconds make index 1 the one shown.
			int minimalLength = 1;
			int indexWithMinimalLength = 0;
			for (int i = 0; i < this.tableFrequencies.getSelectedRows().length; i++) {
				DBFrequencyRecord frequency = this.frequenciesDataModel
						.getRecordAtRow(this.tableFrequencies.getSelectedRows()[i]);

				selectedFrequencies.add(frequency);
				// Find the minimal length - if longer than previous, use this
				int lengthInSeconds;
				if (frequency.constFreq) {
					lengthInSeconds = 0;
				} else {
					// The stored frequencies and shift speed are divided by 1000.0 before the
					// minimal cure length in seconds is computed.
					lengthInSeconds = FrequencyFormCheck.countMinimalCureLength(
							frequency.freqFrom / 1000.0,
							frequency.freqTo / 1000.0,
							frequency.shiftSpeed / 1000.0);
				}
				if (lengthInSeconds > minimalLength) {
					minimalLength = lengthInSeconds;
					indexWithMinimalLength = selectedFrequencies.size() - 1;
				}
			}
			// Show the frequency with the longest time (or more precisely,
			// one of them).
			PacketCmdRunCure packetFrequency = new PacketCmdRunCure(
					this.cureName,
					0,
					0,
					(byte) 0,
					0,
					0,
					0,
					0);
			DBFrequencyRecord frequency = this.frequenciesDataModel
					.getRecordAtRow(this.tableFrequencies.getSelectedRows()[indexWithMinimalLength]);
			packetFrequency.setCureName(this.cureName);
			packetFrequency.setCureLengthHours(frequency.lenHours);
			packetFrequency.setCureLengthMinutes(frequency.lenMinutes);
			packetFrequency.setCureLengthSeconds(frequency.lenSeconds);
			if (frequency.hzKhz) {
				packetFrequency.setFrequencyRegime((byte) 0);
			} else {
				packetFrequency.setFrequencyRegime((byte) 1);
			}
			packetFrequency.setLowerBound(frequency.freqFrom);
			packetFrequency.setUpperBound(frequency.freqTo);
			packetFrequency.setShiftSpeed(frequency.shiftSpeed);
			if (frequency.shiftSpeed == 0) { // Same as constant frequency
				packetFrequency.setConstantFrequency(true);
				packetFrequency.setConstantFrequencyValue(frequency.freqTo);
			}
			this.actionAddFrequency = true;
			FrequencyEdit frequencyEdit = new FrequencyEdit(this,
					this,
					true,
					packetFrequency);
			frequencyEdit.setTitle(Languages.getTranslation("titleFrequencyEdit"));
			frequencyEdit.enableCureNameEdit(false);
			frequencyEdit.initForm();
			frequencyEdit.setShowSubFrequencyOffer(true);
			// Only the time fields are editable, since the same length is applied to rows with
			// different frequencies.
			frequencyEdit.showTimeOnly();
			frequencyEdit.reScale(this.actualScale);
			frequencyEdit.setVisible(true);
			if (frequencyEdit.wasPressedOK()) {
				// Settings edited.
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Get the edited packet and use values to all
				PacketCmdRunCure newPacket = frequencyEdit.getPacket();
				boolean isSelected = false;
				// Every frequency of the record is saved again, not only the selected ones.
				// Selected rows get the edited hours, minutes and seconds, the others keep their
				// stored length, and all other values are copied unchanged from the stored record.
				for (int i = 0; i < this.frequenciesDataModel.getFrequencies().size(); i++) {
					DBFrequencyRecord fr = this.frequenciesDataModel.getFrequencies()
							.get(i);
					// If in array, then set new length
					isSelected = false;
					// Linear scan of the selected indices, stopping at the first match; the
					// model's list order is taken as the table's row order.
					for (int j = 0; j < this.tableFrequencies.getSelectedRows().length
							&& isSelected == false; j++) {
						if (this.tableFrequencies.getSelectedRows()[j] == i) {
							isSelected = true;
						}
					}
					packetFrequency = new PacketCmdRunCure(
							this.cureName,
							0,
							0,
							(byte) 0,
							0,
							0,
							0,
							0);
					frequency = fr;
					packetFrequency.setCureName(this.cureName);
					if (isSelected) {
						// New length
						packetFrequency.setCureLengthHours(newPacket.getCureLengthHours());
						packetFrequency.setCureLengthMinutes(newPacket.getCureLengthMinutes());
						packetFrequency.setCureLengthSeconds(newPacket.getCureLengthSeconds());
					} else {
						// Old length
						packetFrequency.setCureLengthHours(fr.lenHours);
						packetFrequency.setCureLengthMinutes(fr.lenMinutes);
						packetFrequency.setCureLengthSeconds(fr.lenSeconds);
					}
					if (frequency.hzKhz) {
						packetFrequency.setFrequencyRegime((byte) 0);
					} else {
						packetFrequency.setFrequencyRegime((byte) 1);
					}
					packetFrequency.setLowerBound(frequency.freqFrom);
					packetFrequency.setUpperBound(frequency.freqTo);
					packetFrequency.setShiftSpeed(frequency.shiftSpeed);
					if (frequency.shiftSpeed == 0) { // Same as constant frequency
						packetFrequency.setConstantFrequency(true);
						packetFrequency.setConstantFrequencyValue(frequency.freqTo);
					}
					DBCreator.getCreator()
							.saveFrequency(this.dbConnection,
									this.logger,
									packetFrequency,
									this.patogenRecord.IDPatogen,
									frequency.idFrequency);
				}
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				// Saved. Update the entire form
				int[] selectedRows = this.tableFrequencies.getSelectedRows();
				updateForm();
				for (int i = 0; i < selectedRows.length; i++) {
					this.tableFrequencies.changeSelection(selectedRows[i], 0, true, false);
				}
			} // was pressed OK
		}
		setEnabled(true);
	}

	/**
	 * Delete one or multiple frequencies
	 * @param evt
	 */
	private void btnDeleteFreqActionPerformed(
			ActionEvent evt) {
		if (this.tableFrequencies.getSelectedRowCount() > 0) {
			// The records are collected before the confirmation dialog, while the row indices
			// still refer to the current model.
			int[] selectedRows = this.tableFrequencies.getSelectedRows();
			List<DBFrequencyRecord> frequencies = new Vector<>();
			for (int i = 0; i < selectedRows.length; i++) {
				frequencies.add(this.frequenciesDataModel
						.getRecordAtRow(selectedRows[i]));
			}
			// Index 1 of the localized options is preselected, and only YES_OPTION leads to
			// deletion.
			int answer = RifeOptionPane.showOptionDialog(
					this,
					Languages.getTranslation("Q_DELETE_FR"),
					Languages.getTranslation("DELETE_FR_PTG"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					RavoRifeUtils.localizedOptions,
					RavoRifeUtils.localizedOptions[1]);
			if (answer == JOptionPane.YES_OPTION) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Each frequency is deleted by patogen id and frequency id; a single updateForm
				// afterwards refreshes the table.
				for (int i = 0; i < frequencies.size(); i++) {
					DBCreator.getCreator().deleteFrequency(this.dbConnection,
							this.logger,
							this.patogenRecord.IDPatogen,
							frequencies.get(i).idFrequency);
				}
				updateForm();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Sets the memory content which receives the selected patogens on closing.
	 * @param memoryContent
	 */
	public void setMemoryContent(MemoryContent memoryContent) {
		// A null argument turns the hand-over in btnCloseActionPerformed off again.
		this.memoryContent = memoryContent;
	}

	/**
	 * Clears both filter fields (name and frequency).
	 */
	private void clearFilter() {
		// Used after a file import, so the reloaded list is unfiltered.
		this.txtFilter.setText("");
		this.txtFilterFrequency.setText("");
	}

	/**
	 * Fills the filter values and sets the table.
	 */
	private void updateFilter() {
		// The frequency text is parsed with the default locale. Empty or non-numeric text gives
		// -1, and the kHz step leaves -1 untouched. NumberFormat.parse reads from the start of the
		// text, so "12x" yields 12; with kHz chosen, "2.5" becomes 2500.
		String name = this.txtFilter.getText();
		try {
			this.freq = this.numberFormat
					.parse(this.txtFilterFrequency.getText())
					.floatValue();
		} catch (ParseException nfe) {
			this.freq = -1f;
		}
		if (this.btngHzKhz.isSelected(this.rbKHz.getModel()) && this.freq > -1f) {
			this.freq = this.freq * 1000f; // Converts to Hz
		}
		// A configured delta outside 0..10 is replaced by 0; for example, 25 becomes 0.
		this.delta = RavoRifeProperties.getSearchDelta();
		if (this.delta < 0 || this.delta > 10)
			this.delta = 0f;

		this.findInFloat = RavoRifeProperties.getSearchFindInFloat();

		// The group of the current tab, the name filter, the frequency in Hz, the delta and the
		// float flag all go to the loader in one query.
		this.patogensDataModel = new PatogensDataModel(DBCreator.getCreator()
				.loadAllPatogensFltFreq(this.dbConnection,
						this.idGroup,
						name,
						this.freq,
						this.delta,
						this.findInFloat,
						this.logger));
		this.tablePatogens.setModel(this.patogensDataModel);
		RavoRifeUtils.setCellRendererCursorToTable(this.tablePatogens);
		// updateForm hands freq, delta and findInFloat to the frequency model, so the matching
		// frequencies of the selected record get marked.
		updateForm();
	}

	/**
	 * Just close the form with Close button.
	 * Storing some values in memory structure if neccessary.
	 * @param evt
	 */
	private void btnCloseActionPerformed(ActionEvent evt) {
		// With a MemoryContent attached, each selected record becomes a BatchBufferData with
		// origin ORIGIN_P, its short name and its frequencies loaded fresh from the database. The
		// list is handed over even when no row is selected.
		if (this.memoryContent != null) {
			// Fill in patogens selected
			List<BatchBufferData> batches = new ArrayList<>();
			int[] selectedRows = this.tablePatogens.getSelectedRows();
			if (selectedRows.length > 0) {
				for (int i = 0; i < selectedRows.length; i++) {
					List<DBFrequencyRecord> frequencies = DBCreator.getCreator()
							.loadFrequenciesForPatogen(this.patogensDataModel
									.getPatogens().get(selectedRows[i]).IDPatogen,
									this.dbConnection,
									this.logger);
					batches.add(new BatchBufferData("ORIGIN_P",
							"",
							this.patogensDataModel.getPatogens().get(selectedRows[i]).shortName,
							null,
							frequencies));
				}
			}
			this.memoryContent.addPatogens(batches);
		}
		// The setVisible override enables the parent again.
		setVisible(false);
	}

	/**
	 * Opens the frequency editor on double click.
	 * @param evt
	 */
	private void tableFrequenciesMouseClicked(MouseEvent evt) {
		// A disabled table, in the edit state, ignores double clicks, which would otherwise open
		// the editor past the disabled Edit button.
		if (!this.tableFrequencies.isEnabled()) {
			return;
		}
		if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
			// The handler never reads its event argument, so null is enough here.
			btnEditFreqActionPerformed(null);
		}
	}

	/**
	 * Shows the tooltip above the pathogen.
	 * @param evt
	 */
	private void tablePatogensMouseMoved(MouseEvent evt) {
		// Repaints on every move so the table redraws for the new pointer position, and sets the
		// tooltip of the row under the pointer; rowAtPoint returns -1 outside the rows.
		this.tablePatogens.repaint();
		this.tablePatogens
				.setToolTipText(((PatogensDataModel) this.tablePatogens
						.getModel())
						.getTooltipText(this.tablePatogens.rowAtPoint(evt
								.getPoint())));
	}

	private void formWindowClosing(WindowEvent evt) {
		// Closing through the window frame enables the parent again, as hiding through setVisible
		// does.
		this.parent.setEnabled(true);
	}

	private void tablePatogensMouseExited(MouseEvent evt) {
		this.tablePatogens.repaint();
	}

	private void tableFrequenciesMouseExited(MouseEvent evt) {
		this.tableFrequencies.repaint();
	}

	private void tableFrequenciesMouseMoved(MouseEvent evt) {
		this.tableFrequencies.repaint();
		this.tableFrequencies
				.setToolTipText(((FrequenciesDataModel) this.tableFrequencies.getModel())
						.getTooltipText(this.tableFrequencies.rowAtPoint(evt
								.getPoint())));
	}

	/**
	 * Stores one imported record. A fresh patogen id is written into newRecord, the record is
	 * saved, and each frequency packet gets its own new frequency id under it. The caller's list
	 * is emptied at the end, so it cannot be used again for another record.
	 */
	public void saveConverted(DBPatogenRecord newRecord,
			List<PacketCmdRunCure> frequencies) {
		long idPatogen = DBCreator.getCreator().getNewPatogenID(this.dbConnection, this.logger);
		newRecord.IDPatogen = idPatogen;
		DBCreator.getCreator().saveNewPatogenRecord(this.dbConnection, this.logger, newRecord);
		for (PacketCmdRunCure fr : frequencies) {
			long idFrequency = DBCreator.getCreator()
					.getNewFrequencyID(idPatogen,
							this.dbConnection,
							this.logger);
			DBCreator.getCreator()
					.saveFrequency(this.dbConnection,
							this.logger,
							fr,
							idPatogen,
							idFrequency);
		}
		// Remove added values
		frequencies.clear();
	}

	/**
	 * Converts the information in memory zapper to the patogen table
	 * @param packets Information in memory zapper
	 * @return Message to show to user about loading
	 */
	public String convertPacketsToPatogens(List<PacketReqReadZapperMemory> packets) {
		// A LinkedHashSet keeps the reading order, which is the order the device runs them in.
		// Frequency records read before the first header stay in this set and end up with
		// the first record, under an empty cure name.
		LinkedHashSet<PacketCmdRunCure> frequencies = new LinkedHashSet<>();
		// cureName follows the short name of the current record once its second header is read,
		// and it is copied into each frequency packet that follows.
		String cureName = "";
		// If the packets hold no header at all, this empty record with -1 ids is the one added
		// after the loop.
		DBPatogenRecord newRecord = new DBPatogenRecord(-1, -1, "", "", "");
		// Headers come in pairs. firstHeaderRecord true means the next header opens a record, and
		// false means it completes the name of the one just opened. save turns true after the
		// first complete pair, so each later opening header first stores the record before it.
		boolean firstHeaderRecord = true;
		boolean continueReading = true;
		boolean save = false;
		int headerCount = 0;
		List<NewPatogen> newPatogens = new ArrayList<>();
		// Select all loaded as frequencies and analyze
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The loop also stops once importOK turns false, so importOK must be true on entry.
		// Packets marked STATUS_EMPTY are skipped without changing any state.
		for (int i = 0; i < packets.size() && this.importOK && continueReading; i++) {
			// Read frequency
			PacketReqReadZapperMemory packet = packets.get(i);
			if (packet.getStatusByte() == PacketCmdWriteZapperMemory.STATUS_EMPTY) {
				continue; // Nothing to read from this packet.
			}
			if (packet.isHeaderRecord()) {
				if (firstHeaderRecord) {
					if (save) {
						// Store the information gathered
						newPatogens
								.add(new NewPatogen(newRecord, frequencies));
						frequencies = new LinkedHashSet<>();
					}
					// Both names start as the first header's translated name; the group is the
					// current tab's idGroup.
					newRecord = new DBPatogenRecord(
							-1,
							this.idGroup,
							packet.getTranslatedCureName(),
							packet.getTranslatedCureName(),
							"");
					firstHeaderRecord = false;
				} else { // Second header record
					headerCount++;
					// Translate the cure name and add to the name
					newRecord.longName = newRecord.longName
							.concat(packet.getTranslatedCureName()).trim();
					newRecord.shortName = newRecord.shortName
							.concat(packet.getTranslatedCureName()).trim();
					cureName = newRecord.shortName;
					firstHeaderRecord = true;
					save = true;
				}
			} else {
				// Not a header record
				if (firstHeaderRecord) {
					// Plain frequency record
					PacketCmdRunCure fp = new PacketCmdRunCure(
							cureName,
							packet.getLowerBound().longValue(),
							packet.getUpperBound().longValue(),
							packet.getFrequencyRegimeByte(),
							packet.getShiftSpeed().intValue(),
							packet.getCureLengthMinutes().intValue() / 60,
							packet.getCureLengthMinutes().intValue() % 60,
							packet.getCureLengthSeconds().intValue());
					frequencies.add(fp);
				} else {
					// There is second header, but not alternating the record
					this.importOK = false;
					this.importMessage = Languages
							.getTranslation("MSG_ZAPPER_FRAM_MISSING_SECOND_HEADER");
				}
			}
		}
		// The last record is not added in the reading cycle
		newPatogens.add(new NewPatogen(newRecord, frequencies));
		// Duplicates are removed by RavoRifeUtils before the resolver sees the list.
		List<NewPatogen> newPatogensUniq = RavoRifeUtils.removeDuplicities(newPatogens);

		// The resolver runs application-modal with the group from the "Group" property. It decides
		// what gets stored, and its message becomes the return value.
		PatogenImportResolver ir = new PatogenImportResolver(this,
				Dialog.ModalityType.APPLICATION_MODAL,
				Long.parseLong(System.getProperty("Group")),
				this.dbConnection,
				this.logger);
		ir.setImportMessage(this.importMessage);
		ir.setPatogens(newPatogensUniq);
		ir.setVisible(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return ir.getImportMessage();
	}

	private void btnImportFzamActionPerformed(ActionEvent evt) {
		// Re-entry guard; it is reset at the end on each path through this method.
		if (this.loadingFromFile) {
			return;
		}
		this.loadingFromFile = true;
		String title = Languages.getTranslation("MSG_ZAPPER_FRAM_FROM_FILE");
		this.fileChooser.setDialogTitle(title);
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.fileChooser
				.setApproveButtonText(Languages.getTranslation("MSG_LOAD"));
		// The chooser opens in the directory remembered under "Zapper_Fram_import"; the chosen
		// file's absolute path is stored back under the same key.
		this.fileChooser.setCurrentDirectory(RavoRifeProperties
				.getDirectory("Zapper_Fram_import"));
		// Removing every filter, the accept-all one included, leaves the .fzam filter as the only
		// choice.
		removeFileFilters();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				Languages.getTranslation("FILES_DOT").concat("fzam"),
				"fzam");
		this.fileChooser.setFileFilter(filter);
		this.fileChooser.setSelectedFile(new File(""));
		int returnVal = showOpenDialog();
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File fileFRAM = this.fileChooser.getSelectedFile();
			RavoRifeProperties
					.setDirectory("Zapper_Fram_import",
							new File(fileFRAM.getAbsolutePath()));
			// The holders act as output parameters: importFRAM writes the status text and the
			// success flag into them, and the fields are updated from them below.
			AtomicReference<Object> refImportMessage = new AtomicReference<>(this.importMessage);
			AtomicReference<Object> refImportOK = new AtomicReference<>(this.importOK);
			List<PacketReqReadZapperMemory> packets = MemoryContent
					.importFRAM(fileFRAM,
							this.logger,
							refImportMessage,
							refImportOK);
			this.importMessage = (String) refImportMessage.get();
			this.importOK = (boolean) refImportOK.get();
			// Only a fully read file is converted. After conversion the list is reloaded
			// unfiltered and the resolver's message is shown as information.
			if (this.importOK) {
				// All packets were converted correctly
				this.importMessage = convertPacketsToPatogens(packets);
				clearFilter();
				this.patogensDataModel = new PatogensDataModel(DBCreator.getCreator()
						.loadAllPatogensFlt(this.dbConnection,
								this.idGroup,
								this.txtFilter.getText(),
								this.logger));
				this.tablePatogens.setModel(this.patogensDataModel);
				RavoRifeUtils.setCellRendererCursorToTable(this.tablePatogens);
				updateForm();
				showMessageDialog(this, this.importMessage, Languages
						.getTranslation("MSG_FRAM_IMP_FILE"),
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				showMessageDialog(this, this.importMessage, Languages
						.getTranslation("MSG_FRAM_IMP_FILE"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			showMessageDialog(this, Languages.getTranslation("MSG_NO_FILE_NO_IMPORT"), Languages
					.getTranslation("MSG_IMPORT_FROM_FILE"), JOptionPane.WARNING_MESSAGE);
		}
		this.loadingFromFile = false;
	}

	private void btnCacheActionPerformed(ActionEvent evt) {
		// The buffer window is modal and bound to the parent's shared buffer; this dialog stays
		// disabled until it closes.
		setEnabled(false);
		BufferFrame bf = new BufferFrame(this,
				true,
				this,
				this.logger,
				this.dbConnection);
		bf.setBuffer(((Main) this.parent).batchBuffer);
		bf.setLocationRelativeTo(this);
		// At the default scale of 1 nothing needs resizing, so reScale is called only for larger
		// scales.
		if (this.actualScale > 1) {
			bf.reScale(this.actualScale);
		}
		bf.setVisible(true);
		setEnabled(true);
	}

	/**
	 * Adds the selected patogens to the buffer
	 * @param evt
	 */
	private void btnAddToCacheActionPerformed(ActionEvent evt) {
		// The button and the whole window stay disabled and the wait cursor shows until every
		// selected row is processed; the original cursor is restored afterwards.
		this.btnAddToCache.setEnabled(false);
		setEnabled(false); // The whole window
		int[] selectedRows = this.tablePatogens.getSelectedRows();
		Cursor originalCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (selectedRows.length > 0) {
			for (int i = 0; i < selectedRows.length; i++) {
				DBPatogenRecord patogenRecord = this.patogensDataModel
						.getPatogenRecord(
								this.tablePatogens.convertRowIndexToModel(selectedRows[i]));
				BatchData batchRecord = patogenRecord.getBatchRecord();
				// Records without a batch record are skipped and add nothing to the buffer.
				if (batchRecord != null) {
					new Batch(null,
							true,
							new PatientData("No patient"),
							this.patogensDataModel.getPatogens(),
							batchRecord,
							this.dbConnection,
							this.logger,
							this.maximize);
					// Frequencies are loaded fresh from the database. Adding to the parent's
					// buffer reaches tableChanged, which updates the count on the cache button.
					List<DBFrequencyRecord> frequencies = DBCreator.getCreator()
							.loadFrequenciesForPatogen(patogenRecord.IDPatogen,
									this.dbConnection,
									this.logger);
					((Main) this.parent).batchBuffer
							.addBatch(new BatchBufferData("ORIGIN_P",
									patogenRecord.shortName,
									patogenRecord.longName,
									batchRecord.batchDate,
									frequencies));
				}
			}
		}
		setEnabled(true); // The whole window
		this.btnAddToCache.setEnabled(true);
		setCursor(originalCursor);
	}

	private void rbKHzActionPerformed(ActionEvent evt) {
		// Switching the unit runs the frequency filter again, with the typed number read in the
		// new unit.
		updateFilter();
	}

	private void rbHzActionPerformed(ActionEvent evt) {
		updateFilter();
	}

	private void txtFilterFrequencyKeyPressed(KeyEvent evt) {}

	/**
	 * Runs on every edit and caret move in the field, so each keystroke reloads the list from the
	 * database.
	 */
	private void txtFilterFrequencyCaretUpdate(CaretEvent evt) {
		updateFilter();
	}

	private void txtFilterKeyPressed(KeyEvent evt) {}

	private void txtFilterCaretUpdate(CaretEvent evt) {
		updateFilter();
	}

	/**
	 * Enter searches onward from the row after the selection. If the selection did not move, the
	 * second call runs with continueSearch already reset and searches from row 0, which wraps the
	 * search around. Example: with 5 rows, row 3 selected and only row 1 matching, the first call
	 * finds nothing from row 4 and the second selects row 1.
	 */
	private void txtFindKeyPressed(KeyEvent evt) {
		int actualPosition = this.tablePatogens.getSelectedRow();
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			this.continueSearch = true;
			txtFindCaretUpdate(null);
			if (this.tablePatogens.getSelectedRow() == actualPosition) {
				txtFindCaretUpdate(null);
			}
		}
	}

	/**
	 * Case-insensitive substring search on the long name, in the order of the model's list. It
	 * starts at row 0 or, for a continued search, at the row after the selection. The first match
	 * is selected and the text turns black; with no match the text turns red and the selection
	 * stays. Empty text changes nothing.
	 */
	private void txtFindCaretUpdate(CaretEvent evt) {
		int position = -1;
		int searchStartPosition = 0;
		String textToFind = this.txtFind.getText().trim().toUpperCase();
		if (this.continueSearch) {
			searchStartPosition = this.tablePatogens.getSelectedRow() + 1;
			// Past the last row the start wraps to 0; for example, with 5 rows and row 4 selected,
			// the start of 5 becomes 0.
			if (searchStartPosition >= this.tablePatogens.getRowCount()) {
				searchStartPosition = 0;
			}
		}
		if (textToFind.length() > 0) {
			// Prepare list
			List<DBPatogenRecord> patogens = this.patogensDataModel.getPatogens();
			textToFind = textToFind.toUpperCase();
			// Make loop for search
			for (int i = searchStartPosition; i < patogens.size() && position == -1;
					i++) {
				if (patogens.get(i).longName.toUpperCase().contains(textToFind)) {
					position = i;
				}
			}
			if (position > -1) {
				this.tablePatogens.changeSelection(position, 0, false, false);
				this.txtFind.setForeground(Color.black);
			} else {
				this.txtFind.setForeground(Color.red);
			}
		}
		this.continueSearch = false;
	}

	private void btnSelectAllActionPerformed(ActionEvent evt) {
		// Selecting all rows fires valueChanged; the state is then set so that the single-row-only
		// controls are disabled.
		this.tablePatogens.selectAll();
		showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
	}

	private void btnDeletePatogenActionPerformed(ActionEvent evt) {
		// Asks once for the whole selection and then handles rows from last to first. A record
		// used by no patient is deleted directly. For a used one, a ListDialog lists the patients
		// with three buttons: 0 keeps the record, 1 deletes it, and 2 deletes it and every later
		// used record without asking again.
		int answer = RifeOptionPane.showOptionDialog(
				this,
				Languages.getTranslation("Q_DEL_SEL_PAT"),
				Languages.getTranslation("DEL_PAT_RECS"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				RavoRifeUtils.localizedOptions,
				RavoRifeUtils.localizedOptions[1]);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		boolean deleteWhenUsed = false;
		int[] selRows = this.tablePatogens.getSelectedRows();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// selRow counts down from the number of selected rows to 1, so selRows[selRow - 1] visits
		// the selected rows from the last one to the first.
		for (int selRow = selRows.length; selRow > 0; selRow--) {
			long id = this.patogensDataModel.getIdAtRow(selRows[selRow - 1]);
			String shortName = this.patogensDataModel
					.getPatogenRecord(selRows[selRow - 1]).shortName;
			// Stored so that a later Cancel has a row to return to; with several rows selected
			// this is the first of them.
			this.lastSelectedRowInPatogens = this.tablePatogens.getSelectedRow();
			// Look if patogen is used in patient
			List<PatientData> patients = DBCreator.getCreator().getPatientsWithPatogen(
					this.dbConnection,
					this.logger,
					id);
			// A null list ends the loop: the remaining rows are not processed, and the table is
			// refreshed below with the rows already deleted gone.
			if (patients == null) {
				break;
			}
			if (patients.size() == 0 || deleteWhenUsed) {
				deletePatogenById(id);
			} else { // Is used. Let's ask user about
				ListDialog patientsListDialog = new ListDialog(this,
						true,
						Languages.getTranslation("Q_PAT_IN_CL"),
						String.format(Languages.getTranslation("LIST_OF_CL_WITH_PTG"), shortName),
						new PatientsDataModel(patients));
				patientsListDialog.setButtonOK0Text(Languages.getTranslation("NO"));
				patientsListDialog.setButtonOK1Text(Languages.getTranslation("YES_FOR_THIS_PTG"));
				patientsListDialog.setButtonOK2Text(Languages.getTranslation("YES_FOR_ALL_PTGS"));
				patientsListDialog.setLocationRelativeTo(this);
				patientsListDialog.setVisible(true);
				int buttonPressed = patientsListDialog.getButtonPressed();
				// Any button above 0 deletes this record; button 2 also sets deleteWhenUsed, which
				// skips the question for the remaining rows.
				if (buttonPressed > 0) {
					deletePatogenById(id);
					if (buttonPressed > 1) {
						deleteWhenUsed = true;
					}
				}
			}
		}
		// The list is reloaded through updateFilter, so the deleted rows disappear and the current
		// filters still apply.
		showControls(EShowControls.SHOW_CONTROLS_INIT);
		txtFilterCaretUpdate(null);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void btnEditPatogenActionPerformed(ActionEvent evt) {
		// The fields already show the selected record from updateForm, so editing only unlocks
		// them; btnOK updates whichever row is selected now.
		this.actionAddPatogen = false;
		this.lastSelectedRowInPatogens = this.tablePatogens.getSelectedRow();
		showControls(EShowControls.SHOW_CONTROLS_EDIT);
	}

	private void btnAddPatogenActionPerformed(ActionEvent evt) {
		// The fields are cleared with the first group preselected, and the frequency table is
		// emptied, because a new record has no frequencies until it is saved.
		this.actionAddPatogen = true;
		this.lastSelectedRowInPatogens = this.tablePatogens.getSelectedRow();
		clearPatogenInfo();
		this.tableFrequencies.setModel(new FrequenciesDataModel(null));
		RavoRifeUtils.setCellRendererCursorToTable(this.tableFrequencies);
		showControls(EShowControls.SHOW_CONTROLS_EDIT);
	}

	private void cmbGroupsActionPerformed(ActionEvent evt) {
	}

	private void txtShortNameKeyTyped(KeyEvent evt) {
	}

	private void txtShortNameCaretUpdate(CaretEvent evt) {
		// Check the value and colour the text
		FrequencyCheckResults results = FrequencyFormCheck
				.checkConstant(this.txtShortName.getText(),
						null,
						false,
						null,
						null,
						null);
		// A synthetic mouse-moved event for the field follows, so ToolTipManager picks up the
		// changed tooltip without the mouse being moved.
		if (results.cureNameOK) {
			this.txtShortName.setForeground(Color.black);
			this.txtShortName.setToolTipText(null);
		} else {
			this.txtShortName.setForeground(Color.red);
			this.txtShortName.setToolTipText(results.cureNameCheckMessage);
		}
		// In order to update this tooltip appeared
		ToolTipManager.sharedInstance()
				.mouseMoved(new MouseEvent(this.txtShortName, 0, 0, 0, 0, 0, 0, false));
	}

	/**
	 * Changed select of frequency or patogen.
	 * @param e
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Changed select of patogen
		if (e.getSource().equals(this.tablePatogens.getSelectionModel())
				&& !e.getValueIsAdjusting()) {
			// Events with getValueIsAdjusting set, which arrive during a mouse drag, are skipped,
			// so the database is read once for each finished selection change.
			updateForm();
		}
		// Changed select of frequency
		if (e.getSource().equals(this.tableFrequencies.getSelectionModel())) {
			// A frequency selection only refreshes the button states, on every event including the
			// adjusting ones.
			if (this.tablePatogens.getRowCount() > 0) {
				showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
			} else {
				showControls(EShowControls.SHOW_CONTROLS_INIT);
			}
		}
	}

	/**
	 * Updates the statistics, the selected patogen details and its frequencies.
	 */
	private void updateForm() {
		// Show actual list of patogens and frequencies
		Cursor crs = getCursor();
		// The counts are totals over the whole database, not over the current tab or filter.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		long numberOfPatogens = DBCreator.getCreator()
				.getNumberOfPatogens(this.dbConnection, this.logger);
		long numberOfFrequencies = DBCreator.getCreator()
				.getNumberOfFrequencies(this.dbConnection, this.logger);
		this.lblPatogensInfo.setText(String
				.format(Languages.getTranslation("PTG_FR_STAT"),
						numberOfPatogens,
						numberOfFrequencies));
		// The right title label gets the info label's preferred size, which changes with the new
		// text.
		this.lblPatogensRightTitle.setPreferredSize(this.lblPatogensInfo.getPreferredSize());
		// getSelectedRow returns the first selected row, so with several rows selected the details
		// show the first one.
		this.patogenRecord = this.patogensDataModel
				.getPatogenRecord(this.tablePatogens.getSelectedRow());
		fillPatogenInfo(this.patogenRecord);

		// Set up the filtered data table
		if (this.patogenRecord != null) {
			this.frequenciesDataModel = new FrequenciesDataModel(DBCreator.getCreator()
					.loadFrequenciesForPatogen(this.patogenRecord.IDPatogen,
							this.dbConnection,
							this.logger));
			// Save frequency, delta and findingInFloat for marking records.
			this.frequenciesDataModel.setFreqAndDelta(this.freq, this.delta, this.findInFloat);
			this.tableFrequencies.setModel(this.frequenciesDataModel);
			RavoRifeUtils.setCellRendererCursorToTable(this.tableFrequencies);
			// The long name becomes the cure name of every frequency packet built for this record.
			this.cureName = this.patogenRecord.longName;
		} else {
			this.tableFrequencies.setModel(new FrequenciesDataModel(null));
			RavoRifeUtils.setCellRendererCursorToTable(this.tableFrequencies);
		}
		// The state depends on the frequency table: a record without frequencies leaves the browse
		// controls in INIT.
		if (this.tableFrequencies.getRowCount() > 0) {
			showControls(EShowControls.SHOW_CONTROLS_RECORD_SELECTED);
		} else {
			showControls(EShowControls.SHOW_CONTROLS_INIT);
		}
		setCursor(crs);
	}

	private void fillPatogenInfo(DBPatogenRecord dbPatogenRecord) {
		// Copies a record into the detail fields and puts the caret at the start, so long texts
		// show their beginning. The combo is cleared and then set to the item with the record's
		// group id; if none matches it stays empty, and btnOK then refuses to save. A null record
		// empties every field.
		if (dbPatogenRecord != null) {
			// Short name
			this.txtShortName.setText(PrimitiveTypes.nTS(dbPatogenRecord.shortName));
			this.taLongName.setText(PrimitiveTypes.nTS(dbPatogenRecord.longName));
			this.taLongName.setCaretPosition(0);
			this.taDescription.setText(PrimitiveTypes.nTS(dbPatogenRecord.description));
			this.taDescription.setCaretPosition(0);
			this.cmbGroups.setSelectedIndex(-1);
			for (int i = 0; i < this.cmbGroups.getItemCount(); i++) {
				if (((DBPatogenGroup) this.cmbGroups.getItemAt(i)).idGroup == dbPatogenRecord.idGroup) {
					this.cmbGroups.setSelectedIndex(i);
				}
			}
		} else {
			this.txtShortName.setText("");
			this.taLongName.setText("");
			this.taDescription.setText("");
			this.cmbGroups.setSelectedItem(null);
		}
	}

	private void clearPatogenInfo() {
		this.txtShortName.setText("");
		this.taLongName.setText("");
		this.taDescription.setText("");
		// A new record defaults to the first group in the combo.
		this.cmbGroups.setSelectedIndex(0);
	}

	/**
	 * Replaces each default text with the translation for its key. The cache button's text comes
	 * from updateBtnCacheText, which also appends the buffer count.
	 */
	private void translateComponents() {
		this.lblPatogensInfo.setText(Languages.getTranslation("lblPatogensInfo"));
		this.lblPatogens.setText(Languages.getTranslation("lblPatogens"));
		this.lblShortName.setText(Languages.getTranslation("lblShortName"));
		this.lblFind.setText(Languages.getTranslation("lblFind"));
		this.lblFilter.setText(Languages.getTranslation("lblFilterName"));
		this.lblFilterFrequency
				.setText(Languages.getTranslation("lblFilterFrequency"));
		this.lblLongName.setText(Languages.getTranslation("lblLongName"));
		this.lblPopis.setText(Languages.getTranslation("lblPopis"));
		this.lblGroup.setText(Languages.getTranslation("lblGroup"));
		this.btnAddPatogen.setText(Languages.getTranslation("btnAddPatogen"));
		this.btnEditPatogen.setText(Languages.getTranslation("btnEditPatogen"));
		this.btnDeletePatogen.setText(Languages
				.getTranslation("btnDeletePatogen"));
		this.btnSelectAll.setText(Languages.getTranslation("btnSelectAll"));
		this.btnOK.setText(Languages.getTranslation("btnOK"));
		this.btnCancel.setText(Languages.getTranslation("btnCancel"));
		this.btnAddFreq.setText(Languages.getTranslation("btnAddFreq"));
		this.btnEditFreq.setText(Languages.getTranslation("btnEditFreq"));
		this.btnDeleteFreq
				.setText(Languages.getTranslation("btnDeleteFreq"));
		this.lblFrequenciesPTG
				.setText(Languages.getTranslation("lblFrequenciesPTG"));
		this.btnClose.setText(Languages.getTranslation("btnClose"));
		this.btnAddToCache
				.setText(Languages.getTranslation("btnAddToCache"));
		updateBtnCacheText();
		this.btnImportFzam
				.setText(Languages.getTranslation("btnImportFzam"));
	}

	/**
	 * Disables the parent window while this dialog is visible.
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		// The parent is disabled before super.setVisible(true), which for a modal dialog returns
		// only once the dialog is hidden; hiding enables the parent again.
		this.parent.setEnabled(!visible);
		super.setVisible(visible);
	}

	/**
	 * Scales from the unscaled state: the window from firstSize, and fonts and row heights divided
	 * by actualScale first. Example: at scale 1 with an 11-point font and a 781x550 window,
	 * reScale(1.5) gives 16.5 points and 1172x825, because Dimension rounds up. A later reScale(2)
	 * divides 16.5 by 1.5 back to 11 and gives 22 points.
	 */
	public void reScale(float scale) {
		// Resize the form; the base size stays the base, so scales do not compound
		Dimension base = this.firstSize;
		// Going through setSize updates firstSize via the override, so base is written back after
		// the scaled resize and the next call starts from the same base.
		setSize(base);
		Dimension d = getSize();
		d.setSize(d.getWidth() * scale, d.getHeight() * scale);
		setSize(d);
		this.firstSize = base;
		// Resize the fonts, from their size at scale 1
		float originalSize = this.taDescription.getFont().getSize2D() / this.actualScale;
		this.taDescription.setFont(this.taDescription.getFont().deriveFont(originalSize * scale));
		this.taLongName.setFont(this.taLongName.getFont().deriveFont(originalSize * scale));
		// Resize the rows
		if ((int) (this.tablePatogens.getRowHeight() * scale / this.actualScale) > 1) {
			this.tablePatogens.setRowHeight((int) (this.tablePatogens.getRowHeight() * scale / this.actualScale));
		}
		if ((int) (this.tableFrequencies.getRowHeight() * scale / this.actualScale) > 1) {
			this.tableFrequencies.setRowHeight((int) (this.tableFrequencies.getRowHeight() * scale / this.actualScale));
		}
		// Resize some components according scale
		this.txtFind.setSize(this.txtFind.getSize().width, (int) (this.txtFind.getSize().height
				* scale / this.actualScale));
		// Stored last, because every division above needs the previous scale.
		this.actualScale = scale;
	}

	@Override
	public void setSize(int w, int h) {
		// Any explicit resize becomes the new unscaled base for reScale.
		super.setSize(w, h);
		this.firstSize = getSize();
	}

	@Override
	public void setDefaultSizeAndLocation() {
		// The 700x500 size goes through the override, so it also becomes firstSize.
		pack();
		setSize(700, 500);
		setLocationRelativeTo(this);
	}

	@Override
	public void addBatchesFromBuffer(List<BatchBufferData> batchesToInsert) {
		// Each buffer batch becomes a NewPatogen named after the batch, with short and long name
		// alike, in the current tab's group, and with its frequency records converted to packets.
		// The resolver stores what it accepts, and txtFilterCaretUpdate then reloads the list
		// through updateFilter.
		List<NewPatogen> newPatogens = new ArrayList<>();

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		for (BatchBufferData b : batchesToInsert) {
			List<PacketCmdRunCure> frequencies = new ArrayList<>();
			for (DBFrequencyRecord f : b.getFrequencies()) {
				frequencies.add(new PacketCmdRunCure(f));
			}
			DBPatogenRecord np = new DBPatogenRecord(
					-1,
					this.idGroup,
					b.getName(),
					b.getName(),
					"");
			newPatogens.add(new NewPatogen(np, frequencies));
		}
		// Remove duplicities before resolving the import
		List<NewPatogen> newPatogensUniq = RavoRifeUtils.removeDuplicities(newPatogens);
		PatogenImportResolver ir = new PatogenImportResolver(this,
				Dialog.ModalityType.APPLICATION_MODAL,
				Long.parseLong(System.getProperty("Group")),
				this.dbConnection,
				this.logger);
		ir.setImportMessage(this.importMessage);
		ir.setPatogens(newPatogensUniq);
		ir.setVisible(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		txtFilterCaretUpdate(null);
	}

	//=== Working with file chooser ==============================================
	/**
	 * Removes all file filters.
	 */
	private void removeFileFilters() {
		// Removes every filter, the accept-all filter included, so the caller's setFileFilter
		// leaves exactly one choice.
		FileFilter[] filters = this.fileChooser
				.getChoosableFileFilters();
		for (int i = 0; i < filters.length; i++) {
			FileFilter filter = filters[i];
			this.fileChooser.removeChoosableFileFilter(filter);
		}
	}

	/**
	 * Translate the texts on Filechooser
	 */
	private void createFileChooser() {
		// UIManager.put changes global defaults, so these translated texts also apply to any other
		// file chooser created later. They are set before the JFileChooser is constructed, so its
		// UI picks them up.
		UIManager.put("FileChooser.openDialogTitleText",
				Languages.getTranslation("openDialogTitleText"));
		UIManager.put("FileChooser.lookInLabelText",
				Languages.getTranslation("lookInLabelText"));
		UIManager.put("FileChooser.openButtonText",
				Languages.getTranslation("openButtonText"));
		UIManager.put("FileChooser.cancelButtonText",
				Languages.getTranslation("btnCancel"));
		UIManager.put("FileChooser.fileNameLabelText",
				Languages.getTranslation("fileNameLabelText"));
		UIManager.put("FileChooser.filesOfTypeLabelText",
				Languages.getTranslation("filesOfTypeLabelText"));
		UIManager.put("FileChooser.openButtonToolTipText",
				Languages.getTranslation("openButtonToolTipText"));
		UIManager.put("FileChooser.cancelButtonToolTipText",
				Languages.getTranslation("cancelButtonToolTipText"));
		UIManager.put("FileChooser.fileNameHeaderText",
				Languages.getTranslation("fileNameHeaderText"));
		UIManager.put("FileChooser.upFolderToolTipText",
				Languages.getTranslation("upFolderToolTipText"));
		UIManager.put("FileChooser.homeFolderToolTipText",
				Languages.getTranslation("homeFolderToolTipText"));
		UIManager.put("FileChooser.newFolderToolTipText",
				Languages.getTranslation("newFolderToolTipText"));
		UIManager.put("FileChooser.listViewButtonToolTipText",
				Languages.getTranslation("listViewButtonToolTipText"));
		UIManager.put("FileChooser.newFolderButtonText",
				Languages.getTranslation("newFolderButtonText"));
		UIManager.put("FileChooser.renameFileButtonText",
				Languages.getTranslation("renameFileButtonText"));
		UIManager.put("FileChooser.deleteFileButtonText",
				Languages.getTranslation("deleteFileButtonText"));
		UIManager.put("FileChooser.filterLabelText",
				Languages.getTranslation("filterLabelText"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText",
				Languages.getTranslation("detailsViewButtonToolTipText"));
		UIManager.put("FileChooser.fileSizeHeaderText",
				Languages.getTranslation("fileSizeHeaderText"));
		UIManager.put("FileChooser.fileDateHeaderText",
				Languages.getTranslation("fileDateHeaderText"));
		this.fileChooser = new JFileChooser();
	}

	private void beforeShow() {

	}

	private void afterShow() {
		// The whole dialog is repainted after the chooser closes.
		repaint();
	}

	public int showOpenDialog() {
		// Returns the JFileChooser result, such as APPROVE_OPTION, unchanged to the caller.
		beforeShow();
		int returnVal = this.fileChooser.showOpenDialog(this);
		afterShow();
		return returnVal;
	}
	//============================================================================

	@Override
	public void setInfoText(String infoText) {

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The tab components are DBPatogenGroup objects, added in init, so the cast yields the
		// group of the new tab.
		JTabbedPane tp = (JTabbedPane) e.getSource();
		this.idGroup = ((DBPatogenGroup) tp.getSelectedComponent()).idGroup;
		// Only real groups are stored in the "Group" property, so choosing the all-records tab, id
		// -1, keeps the last real group remembered for the next opening and for the import
		// resolver.
		if (this.idGroup > -1) {
			System.setProperty("Group", String
					.format("%s", this.idGroup));
		}
		// The list is reloaded for the new group with the current filters, and the find text is
		// applied again to the new list.
		updateFilter();
		txtFindCaretUpdate(null);
	}

	private void updateBtnCacheText() {
		// Example: translated text "T" with three batches in the buffer gives "T (3)".
		String btnText = Languages.getTranslation("btnCache");
		int batchesCount = ((Main) this.parent).batchBuffer.getRowCount();
		this.btnCache.setText(String.format("%s (%d)", btnText, batchesCount));
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Any change in the parent's batch buffer, such as added or cleared batches, refreshes the
		// count on the cache button.
		updateBtnCacheText();
	}

}
