/*
 * Checks the rules FrequencyFormCheck applies to the cure form fields, and the expected minimal
 * sweep length. Each check returns a FrequencyCheckResults whose flags say which field passed.
 */
package nordemex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FrequencyFormCheckTest {

    @Test
    void cureNameMustBeOneToSixteenPrintableAsciiCharacters() {
        // Exactly 16 characters pass, while an empty name, 17 characters and a non-ASCII name each
        // fail and come with a message.
        assertTrue(FrequencyFormCheck.checkConstant("Candida albicans", null, false, null, null, null).cureNameOK);
        for (String bad : new String[] {"", "Candida albicans1", "Žába"}) {
            FrequencyCheckResults r = FrequencyFormCheck.checkConstant(bad, null, false, null, null, null);
            assertFalse(r.cureNameOK, bad);
            assertNotNull(r.cureNameCheckMessage);
        }
    }

    @Test
    void frequencyAndLengthMustFitTheDevice() {
        // A null name counts as valid, and the comma is read as a decimal mark, so "2,5" is
        // expected as 2500; 255 hours, 59 minutes and 0 seconds are accepted.
        FrequencyCheckResults r = FrequencyFormCheck.checkConstant(null, "2,5", true, "255", "59", "0");
        assertTrue(r.cureNameOK && r.frequencyOK && r.hoursOK && r.minutesOK && r.secondsOK);
        assertEquals(2500, r.frequency);
        assertTrue(FrequencyFormCheck.checkConstant(null, "1000", true, null, null, null).frequencyOK);
        // One step past each limit fails: 1000.001, 256 hours, 60 minutes and -1 seconds.
        r = FrequencyFormCheck.checkConstant(null, "1000.001", true, "256", "60", "-1");
        assertFalse(r.frequencyOK || r.hoursOK || r.minutesOK || r.secondsOK);
        assertFalse(FrequencyFormCheck.checkConstant(null, "0", false, null, null, null).frequencyOK);
        assertFalse(FrequencyFormCheck.checkConstant(null, "12x", false, "x", null, null).frequencyOK);
    }

    @Test
    void minimalSweepLengthIsWholeMinutesAndAtLeast25() {
        // Expected values: (61000 − 1000) / 10 = 6000 steps; (61.599 − 1) / 0.01 ≈ 6059.9 is cut
        // back to 6000, a multiple of 60; (10 − 5) / 0.5 = 10 is raised to the floor of 1500.
        assertEquals(6000, FrequencyFormCheck.countMinimalCureLength(1000, 61000, 10));
        assertEquals(6000, FrequencyFormCheck.countMinimalCureLength(1, 61, 0.01));
        assertEquals(6000, FrequencyFormCheck.countMinimalCureLength(1, 61.599, 0.01));
        assertEquals(1500, FrequencyFormCheck.countMinimalCureLength(5, 10, 0.5));
    }
}
