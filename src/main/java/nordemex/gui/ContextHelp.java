package nordemex.gui;

import nordemex.languages.Languages;

/**
 * Remembers the help page of the part of the window the mouse was last in.
 */
public class ContextHelp {

    private volatile String componentName = "main";

    /** Picks the help page (main, onlinegui, panelfram, ...). */
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /** @return the help page last picked */
    public String getComponentName() {
        return componentName;
    }

    /** @return the help text of the page last picked (key HELP_page) */
    public String getHelpText() {
        return Languages.getTranslation("HELP_" + componentName);
    }
}
