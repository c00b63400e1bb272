/*
 * Checks the database layer against a new database in a temporary home folder, with one connection
 * and the singleton creator shared by all tests. The helper patogen stores a group 1 patogen with
 * one frequency and returns its id, so each test builds its own rows. The tests fix four rules:
 * how the frequency filter matches by percent and inside sweeps, that saving an existing id
 * replaces the row, that reopening keeps the data and the single group, and what calls return on a
 * closed connection.
 */
package nordemex.db.proc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nordemex.loggers.IRifeLogger;
import nordemex.loggers.RifeLogger;
import nordemex.packets.PacketCmdRunCure;

class DBCreatorTest {
	static final DBCreator DB = DBCreator.getCreator();
	static final IRifeLogger LOG = new RifeLogger();
	static Connection conn;

	@BeforeAll
	static void openFreshDatabase() throws Exception {
		// The home property must be set before openConnection, so the database is created in the
		// empty temp folder.
		System.setProperty("nordemex.home", Files.createTempDirectory("dbrules").toString());
		conn = DB.openConnection(LOG);
	}

	/**
	 * Each frequency runs 0 h 30 min 0 s; the same argument order is read back in the second test
	 * as freqFrom, freqTo, shiftSpeed, lenHours, lenMinutes and lenSeconds.
	 */
	static long patogen(String name, long from, long to, long shift) {
		long id = DB.getNewPatogenID(conn, LOG);
		DB.saveNewPatogenRecord(conn, LOG, new DBPatogenRecord(id, 1, name, name, ""));
		DB.saveFrequency(conn, LOG, new PacketCmdRunCure("", from, to, (byte) 0, (int) shift, 0, 30, 0), id,
				DB.getNewFrequencyID(id, conn, LOG));
		return id;
	}

	/**
	 * A freq of -1 turns the frequency filter off, and the name filter "rule" leaves out the rows
	 * of the other test, so both tests can run in either order.
	 */
	static List<String> found(float freq, float delta, boolean findInFloat) {
		return DB.loadAllPatogensFltFreq(conn, -1, "rule", freq, delta, findInFloat, LOG).stream()
				.map(p -> p.longName).toList();
	}

	@Test
	void frequencyFilterMatchesWithinDeltaPercent() {
		patogen("rule const", 1000, 1000, 0);
		patogen("rule sweep", 2000, 3000, 10);
		assertEquals(List.of("rule const", "rule sweep"), found(-1, 0, false));
		assertEquals(List.of("rule const"), found(1000, 0, false));
		// 1050 is 5 % above the constant 1000 and matches with delta 5, while 1060 is 6 % above
		// and does not.
		assertEquals(List.of("rule const"), found(1050, 5, false));
		assertEquals(List.of(), found(1060, 5, false));
		// Without findInFloat only the ends of the 2000..3000 sweep count, so 2500 misses; with
		// it, any value inside the range matches.
		assertEquals(List.of(), found(2500, 0, false));
		assertEquals(List.of("rule sweep"), found(2500, 0, true));
		// 3100 is about 3.3 % above the sweep's upper end 3000, so it is within 5 %.
		assertEquals(List.of("rule sweep"), found(3100, 5, false));
		assertEquals(List.of(), found(1900, 0, true));
		// 1900 lies below the sweep, and only a delta of 10 % reaches 2000 from it: 1900 is 5 %
		// below 2000.
		assertEquals(List.of("rule sweep"), found(1900, 10, true));
	}

	@Test
	void savesAreUpsertsAndDeleteTakesTheFrequencies() throws Exception {
		long id = patogen("upsert", 100, 100, 0);
		long patogens = DB.getNumberOfPatogens(conn, LOG);
		long frequencies = DB.getNumberOfFrequencies(conn, LOG);
		// Same patogen id and frequency id 1 as the rows just stored, so both saves must replace
		// rows; the unchanged counts below prove it.
		DB.saveNewPatogenRecord(conn, LOG, new DBPatogenRecord(id, 1, "up2", "upsert 2", "d"));
		DB.saveFrequency(conn, LOG, new PacketCmdRunCure("", 200, 900, (byte) 1, 7, 1, 2, 3), id, 1);
		assertEquals(patogens, DB.getNumberOfPatogens(conn, LOG));
		assertEquals(frequencies, DB.getNumberOfFrequencies(conn, LOG));
		assertEquals(1, DB.patogenNamesCount(conn, LOG, "upsert 2", -1));
		// Passing the patogen's own id leaves that patogen out of the count, so its own name
		// counts 0.
		assertEquals(0, DB.patogenNamesCount(conn, LOG, "upsert 2", id));
		DBFrequencyRecord f = DB.loadFrequenciesForPatogen(id, conn, LOG).get(0);
		assertEquals(List.of(200L, 900L, 7L, 1L, 2L, 3L, false, false), List.of(f.freqFrom, f.freqTo,
				f.shiftSpeed, f.lenHours, f.lenMinutes, f.lenSeconds, f.hzKhz, f.constFreq));
		// Frequency id 1 already exists for this patogen, so the next id is 2.
		assertEquals(2, DB.getNewFrequencyID(id, conn, LOG));

		conn.close(); // the program restarts: data kept, schema not created again
		conn = DB.openConnection(LOG);
		// The default group is not seeded again on reopening, so there is still exactly one.
		assertEquals(1, DB.loadAllPatogensGroups(conn, LOG).size());
		DB.deletePatogen(conn, LOG, id);
		assertEquals(patogens - 1, DB.getNumberOfPatogens(conn, LOG));
		assertEquals(frequencies - 1, DB.getNumberOfFrequencies(conn, LOG));
		assertEquals(List.of(), DB.loadFrequenciesForPatogen(id, conn, LOG));
	}

	@Test
	void errorsGiveWhatCallersTestFor() throws Exception {
		// On a closed connection each call returns its error value: -1 for a new id, null for
		// patients and an empty list for patogens; the last line shows an open connection gives
		// non-null even when there are no patients.
		Connection closed = DB.openConnection(LOG);
		closed.close();
		assertEquals(-1, DB.getNewPatogenID(closed, LOG));
		assertNull(DB.getPatientsWithPatogen(closed, LOG, 1));
		assertEquals(List.of(), DB.loadAllPatogens(closed, -1, LOG));
		assertNotNull(DB.getPatientsWithPatogen(conn, LOG, 1));
	}
}
