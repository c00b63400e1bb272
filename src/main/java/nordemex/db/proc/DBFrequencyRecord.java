package nordemex.db.proc;

/**
 * One frequency of a patogen. Frequencies are in Hz.
 */
public class DBFrequencyRecord {
	/** Id of the frequency within its patogen */
	public long idFrequency;
	/** Id of the patogen */
	public long idPatogen;
	/** Lower bound (the value of a constant frequency) */
	public long freqFrom;
	/** Upper bound (the value of a constant frequency) */
	public long freqTo;
	/** Shift speed in Hz/s, 0 for a constant frequency */
	public long shiftSpeed;
	/** Length: hours */
	public long lenHours;
	/** Length: minutes */
	public long lenMinutes;
	/** Length: seconds */
	public long lenSeconds;
	/** True = shown in Hz, false = in kHz */
	public boolean hzKhz;
	/** True for a constant frequency */
	public boolean constFreq;

	/**
	 * Whether the record matches the frequency filter: a constant frequency within delta percent
	 * of freq; a sweep when a bound is (or, with findInFloat, when freq lies between the bounds)
	 * within that margin.
	 * @param freq frequency in Hz; below 0 nothing matches
	 * @param delta percent below and above freq
	 */
	public boolean matches(float freq, float delta, boolean findInFloat) {
		if (freq < 0) {
			return false;
		}
		float margin = freq * delta / 100;
		if (this.constFreq || !findInFloat) {
			return Math.abs(this.freqFrom - freq) <= margin || Math.abs(this.freqTo - freq) <= margin;
		}
		return this.freqFrom - margin <= freq && freq <= this.freqTo + margin;
	}
}
