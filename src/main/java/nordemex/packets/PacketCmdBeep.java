package nordemex.packets;

/**
 * The class to build a beep command.
 */
public class PacketCmdBeep extends APacketText {
    
    /** Beep duration */
    private byte duration;
    private boolean clear;

    /**
     * Constructor for receiving a packet.
     * 
     * @param content
     *                Data to extract from.
     */
    public PacketCmdBeep(byte[] content) {
	super(content);
	// decodeAddress reads the duration out of byte 1 of the received content.
	decodeAddress();
    }

    /**
     * Constructs an initiator for sending a packet.
     * 
     * @param duration
     *                Beep duration.
     */
    public PacketCmdBeep(byte duration) {
	super( "");
	// The duration must be set before codeAddress copies it into byte 1; otherwise 0 would be
	// written.
	this.duration = duration;
	setPacketType();
	codeAddress();
    }

    protected void decodeAddress() {
	duration = content[1];
    }

    @Override
    public void codeAddress() {
        content[1] = duration;
    }

    @Override
    public void setPacketType() {
	storePacketType(EPacketTypes.PACKET_28);
    }
}
