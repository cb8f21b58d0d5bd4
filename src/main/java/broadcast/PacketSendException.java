package broadcast;

/**
 *  Signals that a packet could not be sent.
 */

public class PacketSendException
    extends Exception
{
    /**
     * The message is the exception's only detail of why sending failed.
     */
    public PacketSendException(String msg) { super(msg); }
}
