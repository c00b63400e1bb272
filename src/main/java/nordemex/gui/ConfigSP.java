/*
 * Fixed IConfig settings for the Biotrohn program: its name, ini file name, version text, and
 * which named components are shown. activateComponent shows a component only when its name is in
 * the enabled list. deactivateComponent hides a component only when its name is in the disabled
 * list. The database and online help are turned off, and toolbarOnlineOnly returns true.
 */
package nordemex.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Konfigurace programu Biotrohn
 */
public class ConfigSP implements IConfig {

    private final String programName;
    
    private final String iniFileName;
    
    private final List <String> enabledComponents;
    
    private final List <String> disabledComponents;
    
    public ConfigSP() {
        programName = "Biotrohn";
        // Built from programName, which gives "Biotrohn.ini".
        iniFileName = programName + ".ini";
        enabledComponents = new ArrayList<String>();
        // menu items
        enabledComponents.add("mnuHelp");
        enabledComponents.add("mnuSettings");
        enabledComponents.add("mnuHelpAbout");
        
        enabledComponents.add("mnuLanguages");
        enabledComponents.add("mnuFont");

        disabledComponents = new ArrayList<String>();
        disabledComponents.add("btnImportRifeClipboard");
        disabledComponents.add("btnAddPatogen");
        disabledComponents.add("btnCopyToClipboard");
        disabledComponents.add("btnPasteClipboard");
        disabledComponents.add("btnCache");
    }
    
    @Override
    public void activateComponent(Component comp, String name) {
        // The default is hidden and disabled; only a name equal to one in enabledComponents turns
        // it back on, so an unknown or null name stays hidden.
        comp.setEnabled(false);
        comp.setVisible(false);

        for (String enabledComponent : enabledComponents) {
          if (enabledComponent.equals(name)) {
            comp.setVisible(true);
            comp.setEnabled(true);
          }
        }
    }

    @Override
    public void deactivateComponent(Component comp, String name) {
        // The default here is the opposite: any name not in disabledComponents stays visible and
        // enabled.
        comp.setEnabled(true);
        comp.setVisible(true);
        
        for (String disabledComponent : disabledComponents) {
            if (disabledComponent.equals(name)) {
                comp.setVisible(false);
                comp.setEnabled(false);
            }
        }
    }

    @Override
    public boolean useDatabase() {
        return false;
    }

    @Override
    public boolean toolbarOnlineOnly() {
        return true;
    }

    @Override
    public String getVersionText() {
        // This is a pattern with one %s slot; String.format with "1.01" from getVersionNumber
        // gives "Biotrohn 1.01".
        return programName + " %s";
    }

    @Override
    public String getProgramName() {
        return programName;
    }

    @Override
    public String getVersionNumber() {
        return "1.01";
    }

    @Override
    public String getIniFileName() {
        return iniFileName;
    }

    @Override
    public boolean enableOnlineHelp() {
        return false;
    }

    @Override
    public String getOnlineHelpServerAddress() {
        // Empty, matching enableOnlineHelp returning false.
        return "";
    }
    
}
