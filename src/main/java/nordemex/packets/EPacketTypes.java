package nordemex.packets;

/**
 * Packet types: PACKET_xx is the packet whose byte 0 is 0xxx.
 */
public enum EPacketTypes {
    /** Ask haloo, PC to device. */
    PACKET_04(0x04),
    /** Reply to ask haloo. */
    PACKET_05(0x05),
    /** Answer haloo, PC to device. */
    PACKET_06(0x06),
    /** Reply to answer haloo: communication is ready. */
    PACKET_07(0x07),
    /** Memory read. */
    PACKET_08(0x08),
    /** Reply to memory read: the record. */
    PACKET_0B(0x0B),
    /** Memory write. */
    PACKET_10(0x10),
    /** Reply to memory write. */
    PACKET_13(0x13),
    /** Print to the display. */
    PACKET_20(0x20),
    /** Reply to print. */
    PACKET_23(0x23),
    /** Beep (no reply). */
    PACKET_28(0x28),
    /** Actual frequency request. */
    PACKET_38(0x38),
    /** Reply to the frequency request. */
    PACKET_3B(0x3B),
    /** Run cure. */
    PACKET_40(0x40),
    /** Reply to run cure. */
    PACKET_43(0x43),
    /** EPROM read. */
    PACKET_48(0x48),
    /** Reply to EPROM read: the block. */
    PACKET_4B(0x4B),
    /** EPROM write. */
    PACKET_50(0x50),
    /** Reply to EPROM write. */
    PACKET_53(0x53),
    /** Hardware error reported by the device. */
    PACKET_5B(0x5B),
    /** Stop cure. */
    PACKET_80(0x80),
    /** Reply to stop cure. */
    PACKET_83(0x83),
    /** Firmware version request. */
    PACKET_98(0x98),
    /** Reply to the firmware request. */
    PACKET_9B(0x9B),
    /** Empty content or a type byte not listed here. */
    PACKET_UNKNOWN(-1);

    private final byte typeByte;

    EPacketTypes(int typeByte) {
        this.typeByte = (byte) typeByte;
    }

    /** @return the value of byte 0 of packets of this type */
    public byte getTypeByte() {
        return typeByte;
    }
}
