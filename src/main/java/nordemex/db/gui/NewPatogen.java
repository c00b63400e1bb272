package nordemex.db.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import nordemex.db.proc.DBPatogenRecord;
import nordemex.packets.PacketCmdRunCure;

/**
 * A patogen waiting to be imported, with its frequencies. Two are equal when their names and
 * their frequencies (in any order) are equal.
 */
public class NewPatogen {
	/** The patogen */
	public final DBPatogenRecord record;
	/** Its frequencies */
	public final List<PacketCmdRunCure> frequencies;

	/**
	 * @param frequencies copied
	 */
	public NewPatogen(DBPatogenRecord record, Collection<PacketCmdRunCure> frequencies) {
		this.record = record;
		this.frequencies = new ArrayList<>(frequencies);
	}

	/** Names and the sorted frequency values. */
	private List<Object> key() {
		List<String> values = new ArrayList<>();
		for (PacketCmdRunCure f : this.frequencies) {
			values.add(f.getLowerBound() + "/" + f.getUpperBound() + "/" + f.getShiftSpeed() + "/"
					+ f.getFrequencyRegime() + "/" + f.getCureLengthHours() + ":"
					+ f.getCureLengthMinutes() + ":" + f.getCureLengthSeconds());
		}
		values.sort(null);
		return List.of(Objects.toString(this.record.shortName), Objects.toString(this.record.longName),
				values);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NewPatogen && key().equals(((NewPatogen) o).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}
}
