package nordemex.db.proc;

/**
 * A patient (client), as far as the patogen list shows one.
 */
public class PatientData {
	/** Name of the patient */
	public String name;

	/**
	 * @param name name of the patient
	 */
	public PatientData(String name) {
		this.name = name;
	}
}
