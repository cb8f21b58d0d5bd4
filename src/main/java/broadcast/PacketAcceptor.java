package broadcast;

/**
 *  Receives the packets, and the errors, of a packet receiver.
 */

public interface PacketAcceptor
{
    /**
     * Called once for each packet received; receive errors go to acceptErrorReport instead.
     */
    public void acceptPacket(String pkt);

    public void acceptErrorReport(String msg);
}
