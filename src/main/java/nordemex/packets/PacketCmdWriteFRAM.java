package nordemex.packets;

/**
 * Memory write (0x10) of a FRAM record (Ravo Rife with old firmware), in the layout of
 * {@link APacketCureRecordSpecBytes}, address in bytes 1-2. The device replies 0x13.
 */
public class PacketCmdWriteFRAM extends APacketCureRecordSpecBytes {

    /**
     * @param content a write frame, kept as given
     */
    public PacketCmdWriteFRAM(byte[] content) {
        super(content);
    }

    /**
     * Creates the cure record of a cure: a constant frequency in Hz with its regime, or bounds in
     * kHz (Hz / 1000) with the shift speed. The seconds of the length are not stored.
     *
     * @param address record address (0..127)
     * @param cure    the cure
     */
    public PacketCmdWriteFRAM(int address, PacketCmdRunCure cure) {
        super(record(cure));
        storePacketType(EPacketTypes.PACKET_10);
        storeAddress(address);
    }

    private PacketCmdWriteFRAM(String cureName, int frequencyValue, byte frequencyRegime, int hours, int minutes) {
        super(cureName, frequencyValue, frequencyRegime, hours, minutes);
    }

    private PacketCmdWriteFRAM(String cureName, int lowerBound, int upperBound, int shiftSpeed, byte frequencyRegime,
            int hours, int minutes) {
        super(cureName, lowerBound, upperBound, shiftSpeed, frequencyRegime, hours, minutes);
    }

    /** Builds the record bytes through the constant or the dynamic record constructor. */
    private static byte[] record(PacketCmdRunCure cure) {
        int hours = cure.getCureLengthHours().intValue();
        int minutes = cure.getCureLengthMinutes().intValue();
        if (cure.isConstantFrequency()) {
            return new PacketCmdWriteFRAM(cure.getCureName(), (int) cure.frequencyFrom(), cure.getFrequencyRegime(),
                    hours, minutes).getContent();
        }
        return new PacketCmdWriteFRAM(cure.getCureName(), (int) (cure.frequencyFrom() / 1000),
                (int) (cure.frequencyTo() / 1000), (int) cure.speed(), cure.getFrequencyRegime(), hours, minutes)
                .getContent();
    }
}
