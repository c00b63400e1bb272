package nordemex;

import nordemex.languages.Languages;

/**
 * Checks the values of the frequency form against what the device accepts.
 */
public class FrequencyFormCheck {
    /** Highest frequency of the device in Hz */
    private static final long MAX_FREQUENCY = 1000000;

    /**
     * Checks the fields; a null argument is not checked. The name must have 1 to 16 printable
     * ASCII characters, the frequency 1 to 1 000 000 Hz, hours 0 to 255, minutes and seconds 0 to
     * 59.
     * @param kHz whether the frequency text is in kHz
     */
    public static FrequencyCheckResults checkConstant(String cureName, String frequency, boolean kHz,
            String hours, String minutes, String seconds) {
        FrequencyCheckResults r = new FrequencyCheckResults();
        if (cureName != null) {
            r.cureNameOK = cureName.matches("[\\x20-\\x7E]{1,16}");
            r.cureNameCheckMessage = r.cureNameOK ? null : Languages.getTranslation("CHK_CURE_NAME");
        }
        if (frequency != null) {
            try {
                r.frequency = Math.round(Double.parseDouble(frequency.trim().replace(',', '.'))
                        * (kHz ? 1000 : 1));
                r.frequencyOK = r.frequency >= 1 && r.frequency <= MAX_FREQUENCY;
            } catch (NumberFormatException e) {
                r.frequencyOK = false;
            }
        }
        r.hours = parse(hours, 255);
        r.hoursOK = r.hours >= 0;
        r.minutes = parse(minutes, 59);
        r.minutesOK = r.minutes >= 0;
        r.seconds = parse(seconds, 59);
        r.secondsOK = r.seconds >= 0;
        return r;
    }

    /** Reads a whole number 0..max; null gives 0, invalid text -1. */
    private static long parse(String text, long max) {
        try {
            long value = text == null ? 0 : Long.parseLong(text.trim());
            return value <= max ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The shortest length of a sweep, as the device checks it: (to - from) / shift / 60 minutes in
     * whole numbers, at least 25 minutes.
     * @param shiftSpeed shift speed in the unit of the bounds per second, above 0
     * @return the length in seconds
     */
    public static int countMinimalCureLength(double from, double to, double shiftSpeed) {
        // The small addition keeps exact quotients whole despite binary fractions.
        long minutes = (long) ((to - from) / shiftSpeed + 1e-6) / 60;
        return (int) Math.max(25, minutes) * 60;
    }
}
