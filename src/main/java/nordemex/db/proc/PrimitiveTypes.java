package nordemex.db.proc;

/**
 * Helpers for values read from the database.
 */
public class PrimitiveTypes {

	/**
	 * @return the text, or "" for null
	 */
	public static String nTS(String text) {
		return text == null ? "" : text;
	}
}
