package nordemex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The program's settings: a properties file in the data folder, saved on each change.
 */
public final class RavoRifeProperties {

    private static final Properties PROPERTIES = new Properties();
    private static File file;

    private RavoRifeProperties() {
    }

    /** @return the data folder: system property nordemex.home, else the user's home folder */
    public static File getHomeFolder() {
        return new File(System.getProperty("nordemex.home", System.getProperty("user.home")));
    }

    /**
     * Reads the settings from a file of the data folder (none yet: no settings).
     * @param iniFileName name of the file
     */
    public static synchronized void load(String iniFileName) {
        file = new File(getHomeFolder(), iniFileName);
        PROPERTIES.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                PROPERTIES.load(in);
            } catch (IOException ex) {
                System.err.println("Settings not read: " + ex);
            }
        }
    }

    /** @return the value of the setting, or def when it is not set */
    public static synchronized String getString(String key, String def) {
        return PROPERTIES.getProperty(key, def);
    }

    /** Sets the setting and saves the file (kept in memory only before load). */
    public static synchronized void setString(String key, String value) {
        PROPERTIES.setProperty(key, value);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            PROPERTIES.store(out, null);
        } catch (IOException ex) {
            System.err.println("Settings not saved: " + ex);
        }
    }

    /** @return the serials of the user's devices (setting CheckedDevices, a comma list) */
    public static List<String> getCheckedDeviceList() {
        String list = getString("CheckedDevices", "");
        return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    /** @return the flag stored as key.serial (false when not set) */
    public static boolean getSelection(String key, String serial) {
        return Boolean.parseBoolean(getString(key + "." + serial, "false"));
    }

    /** @return the frequency search delta (default 0) */
    public static float getSearchDelta() {
        return Float.parseFloat(getString("SearchDelta", "0"));
    }

    /** @return whether the frequency search also matches sweep ranges (default false) */
    public static boolean getSearchFindInFloat() {
        return Boolean.parseBoolean(getString("SearchFindInFloat", "false"));
    }

    /** @return the file or folder stored under the key, or null */
    public static File getDirectory(String key) {
        String path = getString(key, "");
        return path.isEmpty() ? null : new File(path);
    }

    /** Stores a file or folder under the key. */
    public static void setDirectory(String key, File directory) {
        setString(key, directory.getPath());
    }
}
