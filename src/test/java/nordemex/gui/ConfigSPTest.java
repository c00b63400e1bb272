/*
 * ConfigSP shows or hides components by their name. activateComponent shows and enables a listed
 * name such as "mnuHelp" and hides and disables others. deactivateComponent hides and disables a
 * listed name such as "btnCache" and shows and enables others.
 */
package nordemex.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class ConfigSPTest {

    private final ConfigSP config = new ConfigSP();

    @Test
    void activateShowsOnlyListedComponents() {
        JButton listed = new JButton();
        JButton other = new JButton();
        config.activateComponent(listed, "mnuHelp");
        config.activateComponent(other, "mnupatogenslist");
        assertTrue(listed.isVisible() && listed.isEnabled());
        assertFalse(other.isVisible() || other.isEnabled());
    }

    @Test
    void deactivateHidesOnlyListedComponents() {
        JButton listed = new JButton();
        JButton other = new JButton();
        // Disabled first, so the assert proves deactivateComponent enables an unlisted component,
        // not only that it leaves it alone.
        other.setEnabled(false);
        config.deactivateComponent(listed, "btnCache");
        config.deactivateComponent(other, "btnOK");
        assertFalse(listed.isVisible() || listed.isEnabled());
        assertTrue(other.isVisible() && other.isEnabled());
    }
}
