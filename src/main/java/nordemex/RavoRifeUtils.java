package nordemex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nordemex.db.proc.FrequenciesDataModel;
import nordemex.languages.Languages;

/**
 * Static helpers shared by the packets and the GUI.
 */
public class RavoRifeUtils {
    /** How long a panel waits for each reply of the device, in milliseconds */
    public static final long REPLY_TIMEOUT = 10000;
    /** Background of the table row under the mouse */
    private static final Color HOVER = new Color(0xDD, 0xEE, 0xFF);

    /**
     * Yes and No for option dialogs (the default is [1], No), translated when shown.
     */
    public static final Object[] localizedOptions = {translated("YES"), translated("NO")};

    /**
     * Returns the unsigned value of a byte, so (byte) 300 comes back as 44 and (byte) 0xFF as 255.
     * @param b the byte
     * @return value 0 to 255
     */
    public static long getUnsigned(byte b) {
        return b & 0xFF;
    }

    /** An option whose text is the translation of the key at the time it is shown. */
    private static Object translated(String key) {
        return new Object() {
            @Override
            public String toString() {
                return Languages.getTranslation(key);
            }
        };
    }

    /**
     * Gives the table a renderer that highlights the row under the mouse (the table repaints on
     * mouse moves) and shows rows of a frequency table that match its filter in bold.
     */
    public static void setCellRendererCursorToTable(JTable table) {
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                    boolean focus, int row, int column) {
                Point mouse = t.getMousePosition();
                boolean hover = mouse != null && t.rowAtPoint(mouse) == row;
                // Set before super, which keeps it as the background of unselected cells.
                setBackground(hover ? HOVER : t.getBackground());
                super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                if (t.getModel() instanceof FrequenciesDataModel
                        && ((FrequenciesDataModel) t.getModel()).isMarked(row)) {
                    setFont(getFont().deriveFont(Font.BOLD));
                }
                return this;
            }
        });
    }

    /**
     * @return the list without repeated elements (by equals), in the first occurrence order
     */
    public static <T> List<T> removeDuplicities(List<T> list) {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    /**
     * Polls a reply stack until it gives a packet.
     * @param source the stack's retrieve method
     * @return the packet, or null when none comes within REPLY_TIMEOUT or the thread is interrupted
     */
    public static <T> T waitFor(Supplier<T> source) {
        long end = System.currentTimeMillis() + REPLY_TIMEOUT;
        T packet;
        while ((packet = source.get()) == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return packet;
    }
}
