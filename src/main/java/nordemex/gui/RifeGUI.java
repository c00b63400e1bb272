package nordemex.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import nordemex.RifeEvent;
import nordemex.instrument.RifeInstrument;

import ravo_zapper.gui.BatchUpload;
import ravo_zapper.gui.EPromContent;
import ravo_zapper.gui.MemoryContent;

/**
 * The GUI of a connected device: toolbar (north), the active content panel (centre) and status
 * bar (south).
 */
public class RifeGUI extends ARifeGUI {

    /** Whether memory transfers are offered; kept for each content panel shown. */
    private boolean framReadWriteEnabled = true;

    /**
     * @param parentInstrument the device
     * @param toolBar its toolbar
     * @param contentPanel the content panel shown first
     * @param statusBar its status bar
     */
    public RifeGUI(RifeInstrument parentInstrument, GuiToolbar toolBar, JPanel contentPanel,
            GuiStatusBar statusBar) {
        super(parentInstrument, toolBar, contentPanel, statusBar);
        add(toolBar, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    /** Replaces the content panel. */
    public void setContentPanel(JPanel panel) {
        remove(contentPanel);
        contentPanel = panel;
        add(panel, BorderLayout.CENTER);
        setFRAMReadWriteEnabled(framReadWriteEnabled);
        revalidate();
        repaint();
    }

    /** Enables or disables the memory transfers of the content panel. */
    @Override
    public void setFRAMReadWriteEnabled(boolean setEnabled) {
        framReadWriteEnabled = setEnabled;
        if (contentPanel instanceof PanelFram p) {
            p.setReadWriteEnabled(setEnabled);
        } else if (contentPanel instanceof MemoryContent p) {
            p.setReadWriteEnabled(setEnabled);
        } else if (contentPanel instanceof EPromContent p) {
            p.setReadWriteEnabled(setEnabled);
        } else if (contentPanel instanceof BatchUpload p) {
            p.setReadWriteEnabled(setEnabled);
        }
    }

    /** Enables or disables starting a cure on the online panel. */
    @Override
    public void setCureStartEnabled(boolean setEnabled) {
        if (contentPanel instanceof PanelOnline p) {
            p.setCureStartEnabled(setEnabled);
        }
    }

    /** Shows the event's message in the status bar. */
    @Override
    public void rifeStateAction(RifeEvent rifeEvent) {
        updateStatusBar(rifeEvent.getMessage(), false, 0);
    }
}
