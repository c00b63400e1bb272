package distinf;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The zapper models the program knows: their FTDI descriptions and serials.
 */
public class Info {

    /** FTDI descriptions of the zappers. */
    public static final List<String> allowedNames = Collections.singletonList("Ravo Zapper");

    /** Serial of each zapper description. */
    public static final Map<String, String> nameSerialMap = Collections.singletonMap("Ravo Zapper", "RZ000001");

    /** Description of each zapper serial. */
    public static final Map<String, String> serialNameMap = Collections.singletonMap("RZ000001", "Ravo Zapper");
}
