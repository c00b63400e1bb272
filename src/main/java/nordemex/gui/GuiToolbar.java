package nordemex.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import nordemex.instrument.RifeInstrument;
import nordemex.languages.Languages;

/**
 * Toolbar of a device tab: one button per content panel the device offers.
 */
public class GuiToolbar extends JToolBar {

    private final RifeInstrument instrument;
    /** Buttons by content panel number (see RifeInstrument.setActiveGUI). */
    private final Map<Integer, JToggleButton> buttons = new LinkedHashMap<>();

    /**
     * @param instrument the device whose panels the buttons switch
     */
    public GuiToolbar(RifeInstrument instrument) {
        this.instrument = instrument;
        setFloatable(false);
        ButtonGroup group = new ButtonGroup();
        String[] names = {"btnOnline", "btnFram", "btnMemory", "btnEprom", "btnBatchUpload"};
        int[] panels = {1, 2, 4, 5, 6};
        for (int i = 0; i < names.length; i++) {
            int panel = panels[i];
            JToggleButton button = new JToggleButton();
            button.setName(names[i]);
            button.addActionListener(e -> instrument.setActiveGUI(panel));
            group.add(button);
            add(button);
            buttons.put(panel, button);
        }
        translateComponents();
        resetToolbar();
    }

    /** Sets the button texts in the current language. */
    public void translateComponents() {
        for (JToggleButton button : buttons.values()) {
            button.setText(Languages.getTranslation(button.getName()));
        }
    }

    /** Shows the buttons the device and the program variant offer and marks the active panel. */
    public void resetToolbar() {
        Main main = instrument.getParentWindow();
        boolean all = main == null || !main.getConfig().toolbarOnlineOnly();
        // FRAM records and batch upload belong to a Ravo Rife with old firmware, the zapper memory
        // to the others
        boolean oldRife = !instrument.isZapper() && !instrument.isNewFirmwareVersion();
        buttons.get(2).setVisible(all && oldRife);
        buttons.get(4).setVisible(all && !oldRife);
        buttons.get(5).setVisible(all);
        buttons.get(6).setVisible(all && oldRife);
        JToggleButton active = buttons.get(instrument.getActiveGUI());
        if (active != null) {
            active.setSelected(true);
        }
    }
}
