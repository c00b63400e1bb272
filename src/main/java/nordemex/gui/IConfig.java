package nordemex.gui;

import java.awt.Component;

/**
 * One variant of the program: its name, settings file and which components it shows.
 */
public interface IConfig {

    /** Shows and enables the component when the variant offers it, else hides it. */
    void activateComponent(Component comp, String name);

    /** Hides and disables the component when the variant leaves it out, else shows it. */
    void deactivateComponent(Component comp, String name);

    /** @return whether the variant uses the database */
    boolean useDatabase();

    /** @return whether the device toolbar offers only the online panel */
    boolean toolbarOnlineOnly();

    /** @return the window title, a format with one %s for the version number */
    String getVersionText();

    /** @return the program name */
    String getProgramName();

    /** @return the version number */
    String getVersionNumber();

    /** @return the name of the settings file */
    String getIniFileName();

    /** @return whether help is read from a server */
    boolean enableOnlineHelp();

    /** @return the address of the help server */
    String getOnlineHelpServerAddress();
}
