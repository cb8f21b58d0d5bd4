package broadcast;

/**
 *  Port numbers and marker segments of broadcast SiGML.  A sender sends
 *  from the send port to the receive port of the same base.
 */

public class BroadcastSiGMLDefs
{
    /** The base port used when none is given. */
    public static final int DEFAULT_BASE_PORT = 8060;

    /** Segment opening a signing sequence. */
    public static final String[] STARTER_SEGMENT = { "SIGML_BROADCAST_START" };

    /** Segment closing a signing sequence; a sender appends the clock to its line. */
    public static final String[] TERMINATOR_SEGMENT = { "SIGML_BROADCAST_END" };

    /** The sender's port for the given base (base < 0: the default). */
    public static int B_SIGML_SEND_PORT(int base)
    {
        // A negative base selects the default, so a base of -1 gives the send port 8060.
        return ( base < 0 ? DEFAULT_BASE_PORT : base );
    }

    /** The receiver's port for the given base (base < 0: the default). */
    public static int B_SIGML_RCV_PORT(int base)
    {
        // The receive port is always one above the send port: 8060 sends to 8061.
        return B_SIGML_SEND_PORT( base ) + 1;
    }
}
