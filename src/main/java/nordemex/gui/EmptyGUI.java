/*
 * Placeholder GUI that shows only an EmptyPanel with a wait message in its center. The FRAM, cure
 * and event callbacks all throw UnsupportedOperationException, so they must not be called on this
 * GUI.
 */
package nordemex.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import nordemex.RifeEvent;
import nordemex.instrument.RifeInstrument;

/**
 * Tato třída by měla reprezentovat prázdný GUI, která neslouží interakci uživatele.
 */
public class EmptyGUI extends ARifeGUI {
    
    private EmptyPanel pEmpty;

    public EmptyGUI(RifeInstrument parentInstrument, GuiToolbar toolBar, JPanel contentPanel, GuiStatusBar statusBar) {
        // The parent constructor sets a BorderLayout, which the CENTER add below relies on.
        super(parentInstrument, toolBar, contentPanel, statusBar);
        pEmpty = new EmptyPanel();
        this.add(pEmpty, BorderLayout.CENTER);
    }

    @Override
    public void setWaitMessage(String message) {
        // An empty message keeps the current text and only translates it again.
        pEmpty.setWaitMessage(message);
    }  

    public EmptyPanel getEmptyPanel() {
        return pEmpty;
    }

    @Override
    public void setFRAMReadWriteEnabled(boolean setEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCureStartEnabled(boolean setEnabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void rifeStateAction(RifeEvent rifeEvent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
