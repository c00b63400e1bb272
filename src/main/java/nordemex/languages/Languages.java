package nordemex.languages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The texts of the user interface in the chosen language (resources en.properties and
 * cs.properties beside this class). A missing key is shown as the key itself.
 */
public class Languages {

    private static String language = "en";
    private static volatile Properties texts = read(language);

    private static Properties read(String code) {
        Properties p = new Properties();
        try (InputStream in = Languages.class.getResourceAsStream(code + ".properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException ex) {
            System.err.println("No texts for language " + code + ": " + ex);
        }
        return p;
    }

    /** @return the text of the key in the current language, or the key when it has none */
    public static String getTranslation(String key) {
        return texts.getProperty(key, key);
    }

    /** @return the text of an error code (key ERR_code) */
    public static String getErrorMessage(int code) {
        return getTranslation("ERR_" + code);
    }

    /** @return the current language code ("en" or "cs") */
    public static String getLanguage() {
        return language;
    }

    /** Switches the texts to a language ("en" or "cs"). */
    public static void setLanguage(String code) {
        texts = read(code);
        language = code;
    }

    /** @return the message for a command the controller does not know */
    public String getInvalidCommandMessage() {
        return getTranslation("INVALID_COMMAND");
    }

    /** @return the message for a stop command while no cure runs */
    public String getCanNotStopCureNotRunningMessage() {
        return getTranslation("CURE_NOT_RUNNING");
    }

    /** @return the message for a command refused while a cure runs */
    public String getCanNotProceedCureRunningMessage() {
        return getTranslation("CURE_RUNNING_REFUSED");
    }

    /** @return the message for a reply equal to its command */
    public String getPacketsCompareOK() {
        return getTranslation("PACKETS_EQUAL");
    }

    /** @return the message for a reply that differs from its command */
    public String getPacketsCompareFail() {
        return getTranslation("PACKETS_DIFFER");
    }
}
