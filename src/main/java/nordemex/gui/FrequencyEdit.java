package nordemex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import nordemex.FrequencyCheckResults;
import nordemex.FrequencyFormCheck;
import nordemex.languages.Languages;
import nordemex.packets.PacketCmdRunCure;
import ravo_zapper.gui.ZapperTextField;

/**
 * Edits one frequency of a cure: a constant frequency or a sweep (from, to, shift speed in Hz/s),
 * in Hz or kHz, and its length in hours, minutes and seconds. OK refuses values the device does
 * not accept and marks them red; a sweep must last at least its minimal length.
 */
public class FrequencyEdit extends JDialog {
    private final PacketCmdRunCure packet;
    private final ZapperTextField txtName = new ZapperTextField();
    private final JRadioButton rbConstant = new JRadioButton(Languages.getTranslation("rbConstant"));
    private final JRadioButton rbSweep = new JRadioButton(Languages.getTranslation("rbSweep"));
    private final JRadioButton rbHz = new JRadioButton("Hz");
    private final JRadioButton rbKHz = new JRadioButton("kHz");
    private final JTextField txtFrom = new JTextField(8);
    private final JTextField txtTo = new JTextField(8);
    private final JTextField txtShift = new JTextField(8);
    private final JTextField txtHours = new JTextField(3);
    private final JTextField txtMinutes = new JTextField(3);
    private final JTextField txtSeconds = new JTextField(3);
    private boolean pressedOK;
    private boolean timeOnly;

    /**
     * Creates the editor without showing it; initForm fills it from the packet.
     * @param owner owner window, may be null
     * @param anchor component the editor is placed over
     * @param packet the frequency edited; OK writes the values into it
     */
    public FrequencyEdit(Window owner, Component anchor, boolean modal, PacketCmdRunCure packet) {
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.packet = packet;
        ButtonGroup kind = new ButtonGroup();
        kind.add(this.rbConstant);
        kind.add(this.rbSweep);
        ButtonGroup unit = new ButtonGroup();
        unit.add(this.rbHz);
        unit.add(this.rbKHz);
        this.rbConstant.addActionListener(e -> enableFields());
        this.rbSweep.addActionListener(e -> enableFields());
        JPanel length = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        for (JTextField f : new JTextField[] {this.txtHours, this.txtMinutes, this.txtSeconds}) {
            length.add(f);
            length.add(new JLabel(f == this.txtHours ? "h" : f == this.txtMinutes ? "m" : "s"));
        }
        JButton btnOK = new JButton(Languages.getTranslation("btnOK"));
        btnOK.addActionListener(e -> ok());
        JButton btnCancel = new JButton(Languages.getTranslation("btnCancel"));
        btnCancel.addActionListener(e -> dispose());
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        for (Object c : new Object[] {"lblCureName", this.txtName, this.rbConstant, this.rbSweep,
                "lblFreqFrom", this.txtFrom, "lblFreqTo", this.txtTo, "lblShiftSpeed", this.txtShift,
                this.rbHz, this.rbKHz, "lblLength", length, btnOK, btnCancel}) {
            form.add(c instanceof String ? new JLabel(Languages.getTranslation((String) c))
                    : (Component) c);
        }
        setContentPane(form);
        getRootPane().setDefaultButton(btnOK);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(anchor);
    }

    /**
     * Allows or forbids editing the cure name.
     */
    public void enableCureNameEdit(boolean enable) {
        this.txtName.setEnabled(enable);
    }

    /**
     * Accepted for the callers; this editor offers no sub-frequencies.
     */
    public void setShowSubFrequencyOffer(boolean show) {
    }

    /**
     * Fills the form from the packet.
     */
    public void initForm() {
        boolean constant = this.packet.getShiftSpeed() == 0;
        boolean kHz = this.packet.getFrequencyRegime() == 1;
        long from = constant ? this.packet.getConstantFrequencyValue() : this.packet.getLowerBound();
        this.txtName.setText(this.packet.getCureName());
        this.txtFrom.setText(show(from, kHz));
        this.txtTo.setText(constant ? "" : show(this.packet.getUpperBound(), kHz));
        this.txtShift.setText(constant ? "" : String.valueOf(this.packet.getShiftSpeed()));
        this.txtHours.setText(String.valueOf(this.packet.getCureLengthHours()));
        this.txtMinutes.setText(String.valueOf(this.packet.getCureLengthMinutes()));
        this.txtSeconds.setText(String.valueOf(this.packet.getCureLengthSeconds()));
        (constant ? this.rbConstant : this.rbSweep).setSelected(true);
        (kHz ? this.rbKHz : this.rbHz).setSelected(true);
        enableFields();
    }

    /** A frequency in Hz as text in the unit; "" for 0. */
    private static String show(long hz, boolean kHz) {
        return hz == 0 ? "" : kHz ? new DecimalFormat("0.###").format(hz / 1000.0) : String.valueOf(hz);
    }

    /**
     * Leaves only the length editable (for editing the length of several frequencies at once).
     */
    public void showTimeOnly() {
        this.timeOnly = true;
        enableFields();
    }

    private void enableFields() {
        boolean sweep = this.rbSweep.isSelected();
        for (JComponent c : new JComponent[] {this.rbConstant, this.rbSweep, this.rbHz, this.rbKHz,
                this.txtFrom}) {
            c.setEnabled(!this.timeOnly);
        }
        this.txtTo.setEnabled(sweep && !this.timeOnly);
        this.txtShift.setEnabled(sweep && !this.timeOnly);
        if (this.timeOnly) {
            this.txtName.setEnabled(false);
        }
    }

    /** Checks the form; writes the packet and closes when all is valid. */
    private void ok() {
        boolean sweep = this.rbSweep.isSelected();
        boolean kHz = this.rbKHz.isSelected();
        FrequencyCheckResults r = FrequencyFormCheck.checkConstant(
                this.txtName.isEnabled() ? this.txtName.getText() : null, this.txtFrom.getText(), kHz,
                this.txtHours.getText(), this.txtMinutes.getText(), this.txtSeconds.getText());
        FrequencyCheckResults to = FrequencyFormCheck.checkConstant(null,
                sweep ? this.txtTo.getText() : this.txtFrom.getText(), kHz, null, null, null);
        long shift = -1;
        try {
            shift = sweep ? Long.parseLong(this.txtShift.getText().trim()) : 0;
        } catch (NumberFormatException e) {
            // stays -1, marked below
        }
        boolean toOK = to.frequencyOK && (!sweep || to.frequency > r.frequency);
        boolean shiftOK = sweep ? shift >= 1 && shift <= 255 : shift == 0;
        boolean lengthOK = !sweep || !toOK || !shiftOK || !r.frequencyOK
                || r.hours * 3600 + r.minutes * 60 + r.seconds
                >= FrequencyFormCheck.countMinimalCureLength(r.frequency, to.frequency, shift);
        mark(this.txtName, r.cureNameOK);
        mark(this.txtFrom, r.frequencyOK);
        mark(this.txtTo, toOK);
        mark(this.txtShift, shiftOK);
        mark(this.txtHours, r.hoursOK && lengthOK);
        mark(this.txtMinutes, r.minutesOK && lengthOK);
        mark(this.txtSeconds, r.secondsOK && lengthOK);
        if (!(r.cureNameOK && r.frequencyOK && toOK && shiftOK && r.hoursOK && r.minutesOK
                && r.secondsOK && lengthOK)) {
            JOptionPane.showMessageDialog(this, Languages.getTranslation("MSG_FREQ_INVALID"),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (this.txtName.isEnabled()) {
            this.packet.setCureName(this.txtName.getText());
        }
        this.packet.setFrequencyRegime((byte) (kHz ? 1 : 0));
        this.packet.setConstantFrequency(!sweep);
        this.packet.setConstantFrequencyValue(r.frequency);
        this.packet.setLowerBound(r.frequency);
        this.packet.setUpperBound(to.frequency);
        this.packet.setShiftSpeed(shift);
        this.packet.setCureLengthHours(r.hours);
        this.packet.setCureLengthMinutes(r.minutes);
        this.packet.setCureLengthSeconds(r.seconds);
        this.pressedOK = true;
        dispose();
    }

    private static void mark(JComponent field, boolean ok) {
        field.setForeground(ok ? Color.black : Color.red);
    }

    /**
     * @return whether the editor was closed with OK
     */
    public boolean wasPressedOK() {
        return this.pressedOK;
    }

    /**
     * @return the packet, holding the values confirmed with OK
     */
    public PacketCmdRunCure getPacket() {
        return this.packet;
    }

    /**
     * Enlarges the fonts by the scale and packs the editor.
     */
    public void reScale(float scale) {
        scaleFonts(getContentPane(), scale);
        pack();
    }

    private static void scaleFonts(Container container, float scale) {
        for (Component c : container.getComponents()) {
            c.setFont(c.getFont().deriveFont(c.getFont().getSize2D() * scale));
            if (c instanceof Container) {
                scaleFonts((Container) c, scale);
            }
        }
    }
}
