package nordemex.loggers;

import java.awt.Window;
import java.util.HexFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import nordemex.RifeInputEvent;
import nordemex.controler.ERifeControlerStates;
import nordemex.languages.Languages;

/**
 * Writes the log through the log4j logger "RifeLogger" (a file in the data folder).
 */
public class RifeLogger implements IRifeLogger {

    private final Logger log = LogManager.getLogger("RifeLogger");
    private volatile boolean output = true;

    /**
     * @param content a hardware error packet (0x5B); byte 3 is the error number
     * @return the text of the error (key HW_ERR_n)
     */
    public static String translateHWError(byte[] content) {
        return Languages.getTranslation("HW_ERR_" + (content[3] & 0xFF));
    }

    @Override
    public void enableOutput(boolean enable) {
        output = enable;
    }

    @Override
    public void logAutomaton(ERifeControlerStates state, RifeInputEvent event, String text) {
        if (output) {
            log.info("{} {} [{}] {}", state, event == null ? "" : event.getType(),
                    event == null ? "" : HexFormat.ofDelimiter(" ").formatHex(event.getContent()),
                    text == null ? "" : text);
        }
    }

    @Override
    public void logDevice(String source, long id, String msg) {
        log.info("{} device {}: {}", source, id, msg);
    }

    /** Does nothing: the logger shows no dialogs. */
    @Override
    public void setParentWindow(Window parent) {
    }

    @Override
    public void logError(String source, Throwable ex) {
        log.error(source, ex);
    }

    @Override
    public void logInfo(String source, String msg) {
        log.info("{}: {}", source, msg);
    }
}
