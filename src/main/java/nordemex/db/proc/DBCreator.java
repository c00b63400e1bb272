package nordemex.db.proc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nordemex.RavoRifeProperties;
import nordemex.loggers.IRifeLogger;
import nordemex.packets.PacketCmdRunCure;

/**
 * Opens the program's H2 database and runs every query of the patogen list. Errors go to the
 * logger; the methods then return what their callers test for (null, -1 or an empty list).
 */
public class DBCreator {
	private static final DBCreator CREATOR = new DBCreator();
	private static final String SOURCE = "DBCreator";
	private static final String SELECT_PATOGENS = "SELECT id_patogen, id_group, short_name,"
			+ " long_name, description, (SELECT MAX(b.batch_date) FROM batches b"
			+ " JOIN batch_patogens bp ON bp.id_batch = b.id_batch"
			+ " WHERE bp.id_patogen = p.id_patogen) FROM patogens p"
			+ " WHERE (? = -1 OR id_group = ?) AND (LOCATE(?, UPPER(short_name)) > 0"
			+ " OR LOCATE(?, UPPER(long_name)) > 0)"
			+ " ORDER BY UPPER(short_name), id_patogen";
	private static final String SELECT_FREQUENCIES = "SELECT id_frequency, id_patogen, freq_from,"
			+ " freq_to, shift_speed, len_hours, len_minutes, len_seconds, hz_khz, const_freq"
			+ " FROM frequencies";

	/** Reads one row of a result. */
	private interface Row<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/**
	 * @return the single instance
	 */
	public static DBCreator getCreator() {
		return CREATOR;
	}

	/**
	 * Opens the database file "nordemex" in the data folder, creating the schema with one default
	 * group when the database is new.
	 * @return the connection, or null on error
	 */
	public Connection openConnection(IRifeLogger logger) {
		try {
			File file = new File(RavoRifeProperties.getHomeFolder(), "nordemex");
			Connection conn = DriverManager.getConnection("jdbc:h2:file:" + file.getAbsolutePath());
			try (ResultSet rs = conn.getMetaData().getTables(null, null, "PATOGEN_GROUPS", null)) {
				if (!rs.next()) {
					conn.createStatement().execute("RUNSCRIPT FROM 'classpath:/nordemex/db/schema.sql'");
				}
			}
			return conn;
		} catch (SQLException e) {
			logger.logError(SOURCE, e);
			return null;
		}
	}

	/**
	 * @return the lowest group id, or -1 when there is none or on error
	 */
	public long getFirstGroupId(Connection conn, IRifeLogger logger) {
		return queryLong(conn, logger, "SELECT COALESCE(MIN(id_group), -1) FROM patogen_groups");
	}

	/**
	 * @return all groups ordered by id
	 */
	public List<DBPatogenGroup> loadAllPatogensGroups(Connection conn, IRifeLogger logger) {
		return query(conn, logger, rs -> new DBPatogenGroup(rs.getLong(1), rs.getString(2),
				rs.getString(3)), "SELECT id_group, group_name, description FROM patogen_groups"
				+ " ORDER BY id_group");
	}

	/**
	 * @param idGroup group id, -1 for all groups
	 * @return the patogens of the group
	 */
	public List<DBPatogenRecord> loadAllPatogens(Connection conn, long idGroup, IRifeLogger logger) {
		return loadAllPatogensFltFreq(conn, idGroup, "", -1, 0, false, logger);
	}

	/**
	 * @param name text that the short or long name contains (any case); "" for all
	 * @return the patogens of the group whose name contains the text
	 */
	public List<DBPatogenRecord> loadAllPatogensFlt(Connection conn, long idGroup, String name,
			IRifeLogger logger) {
		return loadAllPatogensFltFreq(conn, idGroup, name, -1, 0, false, logger);
	}

	/**
	 * Patogens of the group whose name contains the text and, when freq is not -1, that have a
	 * frequency matching freq (see {@link DBFrequencyRecord#matches}).
	 * @param freq frequency in Hz, -1 for no frequency filter
	 * @param delta percent below and above freq
	 * @param findInFloat whether a sweep matches anywhere between its bounds
	 */
	public List<DBPatogenRecord> loadAllPatogensFltFreq(Connection conn, long idGroup, String name,
			float freq, float delta, boolean findInFloat, IRifeLogger logger) {
		List<DBPatogenRecord> patogens = query(conn, logger, rs -> {
			DBPatogenRecord r = new DBPatogenRecord(rs.getLong(1), rs.getLong(2), rs.getString(3),
					rs.getString(4), rs.getString(5));
			r.batchRecord = new BatchData(rs.getTimestamp(6));
			return r;
		}, SELECT_PATOGENS, idGroup, idGroup, name.trim().toUpperCase(), name.trim().toUpperCase());
		if (freq >= 0) {
			Set<Long> matching = new HashSet<>();
			for (DBFrequencyRecord f : query(conn, logger, DBCreator::readFrequency, SELECT_FREQUENCIES)) {
				if (f.matches(freq, delta, findInFloat)) {
					matching.add(f.idPatogen);
				}
			}
			patogens.removeIf(p -> !matching.contains(p.IDPatogen));
		}
		return patogens;
	}

	/**
	 * @param excludeId id not counted (the edited patogen), -1 for none
	 * @return the number of patogens with this long name, -1 on error
	 */
	public int patogenNamesCount(Connection conn, IRifeLogger logger, String longName, long excludeId) {
		return (int) queryLong(conn, logger, "SELECT COUNT(*) FROM patogens WHERE TRIM(long_name) = ?"
				+ " AND id_patogen <> ?", longName.trim(), excludeId);
	}

	/**
	 * @return the next free patogen id, -1 on error
	 */
	public long getNewPatogenID(Connection conn, IRifeLogger logger) {
		return queryLong(conn, logger, "SELECT COALESCE(MAX(id_patogen), 0) + 1 FROM patogens");
	}

	/**
	 * Inserts the patogen, or updates it when its id exists.
	 */
	public void saveNewPatogenRecord(Connection conn, IRifeLogger logger, DBPatogenRecord r) {
		update(conn, logger, "MERGE INTO patogens (id_patogen, id_group, short_name, long_name,"
				+ " description) KEY (id_patogen) VALUES (?, ?, ?, ?, ?)", r.IDPatogen, r.idGroup,
				r.shortName, r.longName, r.description);
	}

	/**
	 * Deletes the patogen with its frequencies and its places in batches.
	 */
	public void deletePatogen(Connection conn, IRifeLogger logger, long idPatogen) {
		update(conn, logger, "DELETE FROM patogens WHERE id_patogen = ?", idPatogen);
	}

	/**
	 * @return the next free frequency id of the patogen, -1 on error
	 */
	public long getNewFrequencyID(long idPatogen, Connection conn, IRifeLogger logger) {
		return queryLong(conn, logger, "SELECT COALESCE(MAX(id_frequency), 0) + 1 FROM frequencies"
				+ " WHERE id_patogen = ?", idPatogen);
	}

	/**
	 * Inserts the frequency, or updates it when the ids exist. A shift speed of 0 stores a
	 * constant frequency (from = to).
	 */
	public void saveFrequency(Connection conn, IRifeLogger logger, PacketCmdRunCure p,
			long idPatogen, long idFrequency) {
		boolean constant = p.getShiftSpeed() == 0;
		long to = constant ? p.getConstantFrequencyValue() : p.getUpperBound();
		long from = constant ? to : p.getLowerBound();
		update(conn, logger, "MERGE INTO frequencies KEY (id_patogen, id_frequency)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", idPatogen, idFrequency, from, to,
				p.getShiftSpeed(), p.getCureLengthHours(), p.getCureLengthMinutes(),
				p.getCureLengthSeconds(), p.getFrequencyRegime() == 0, constant);
	}

	/**
	 * Deletes one frequency.
	 */
	public void deleteFrequency(Connection conn, IRifeLogger logger, long idPatogen, long idFrequency) {
		update(conn, logger, "DELETE FROM frequencies WHERE id_patogen = ? AND id_frequency = ?",
				idPatogen, idFrequency);
	}

	/**
	 * @return the frequencies of the patogen ordered by id
	 */
	public List<DBFrequencyRecord> loadFrequenciesForPatogen(long idPatogen, Connection conn,
			IRifeLogger logger) {
		return query(conn, logger, DBCreator::readFrequency, SELECT_FREQUENCIES
				+ " WHERE id_patogen = ? ORDER BY id_frequency", idPatogen);
	}

	/**
	 * @return the patients with a batch that uses the patogen, null on error
	 */
	public List<PatientData> getPatientsWithPatogen(Connection conn, IRifeLogger logger, long idPatogen) {
		try {
			return select(conn, rs -> new PatientData(rs.getString(2)), "SELECT DISTINCT pa.id_patient,"
					+ " pa.name FROM patients pa JOIN batches b ON b.id_patient = pa.id_patient"
					+ " JOIN batch_patogens bp ON bp.id_batch = b.id_batch WHERE bp.id_patogen = ?"
					+ " ORDER BY pa.name", idPatogen);
		} catch (SQLException e) {
			logger.logError(SOURCE, e);
			return null;
		}
	}

	/**
	 * @return the number of all patogens, -1 on error
	 */
	public long getNumberOfPatogens(Connection conn, IRifeLogger logger) {
		return queryLong(conn, logger, "SELECT COUNT(*) FROM patogens");
	}

	/**
	 * @return the number of all frequencies, -1 on error
	 */
	public long getNumberOfFrequencies(Connection conn, IRifeLogger logger) {
		return queryLong(conn, logger, "SELECT COUNT(*) FROM frequencies");
	}

	private static DBFrequencyRecord readFrequency(ResultSet rs) throws SQLException {
		DBFrequencyRecord f = new DBFrequencyRecord();
		f.idFrequency = rs.getLong(1);
		f.idPatogen = rs.getLong(2);
		f.freqFrom = rs.getLong(3);
		f.freqTo = rs.getLong(4);
		f.shiftSpeed = rs.getLong(5);
		f.lenHours = rs.getLong(6);
		f.lenMinutes = rs.getLong(7);
		f.lenSeconds = rs.getLong(8);
		f.hzKhz = rs.getBoolean(9);
		f.constFreq = rs.getBoolean(10);
		return f;
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static <T> List<T> select(Connection conn, Row<T> row, String sql, Object... params)
			throws SQLException {
		List<T> list = new ArrayList<>();
		try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				list.add(row.read(rs));
			}
		}
		return list;
	}

	/** Runs a select; on error logs it and returns an empty list. */
	private static <T> List<T> query(Connection conn, IRifeLogger logger, Row<T> row, String sql,
			Object... params) {
		try {
			return select(conn, row, sql, params);
		} catch (SQLException e) {
			logger.logError(SOURCE, e);
			return new ArrayList<>();
		}
	}

	/** Runs a select of one number; on error logs it and returns -1. */
	private static long queryLong(Connection conn, IRifeLogger logger, String sql, Object... params) {
		List<Long> result = query(conn, logger, rs -> rs.getLong(1), sql, params);
		return result.isEmpty() ? -1 : result.get(0);
	}

	private static void update(Connection conn, IRifeLogger logger, String sql, Object... params) {
		try (PreparedStatement ps = prepare(conn, sql, params)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			logger.logError(SOURCE, e);
		}
	}
}
