/*
 * Configures the default variant: every component it is handed is shown and enabled, even through
 * deactivateComponent, the database is opened, and the device toolbar is not limited to the online
 * panel.
 */
package nordemex.gui;

import java.awt.Component;

/**
 * The default variant, Ravo Rife: every component on and the database used.
 */
public class ConfigRR implements IConfig {

    /** Shows and enables the component. */
    @Override
    public void activateComponent(Component comp, String name) {
        comp.setVisible(true);
        comp.setEnabled(true);
    }

    /** Shows and enables the component. */
    @Override
    public void deactivateComponent(Component comp, String name) {
        activateComponent(comp, name);
    }

    @Override
    public boolean useDatabase() {
        return true;
    }

    @Override
    public boolean toolbarOnlineOnly() {
        // False lets the toolbar show every panel button the device and firmware offer.
        return false;
    }

    @Override
    public String getVersionText() {
        // Main formats this with the version number, so "1.0" gives the window title "Ravo Rife
        // 1.0".
        return getProgramName() + " %s";
    }

    @Override
    public String getProgramName() {
        return "Ravo Rife";
    }

    @Override
    public String getVersionNumber() {
        return "1.0";
    }

    @Override
    public String getIniFileName() {
        return "RavoRife.ini";
    }

    @Override
    public boolean enableOnlineHelp() {
        return false;
    }

    @Override
    public String getOnlineHelpServerAddress() {
        return "";
    }
}
