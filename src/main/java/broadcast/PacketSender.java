package broadcast;

/**
 *  Sends packets to a receiver.
 */

public interface PacketSender
{
    /**
     * A packet that cannot be sent is signalled to the caller by PacketSendException.
     */
    public void sendPacket(String pkt)
        throws PacketSendException;
}
