package rendavia;

import broadcast.BroadcastSiGMLDefs;

/**
 *
 * The kinds of SiGML input service, and their ports.
 */

public class SIDefs {

    /**
     * Kinds index DEFAULT_PORTS, so they must stay consecutive from 0 and in the array's order.
     */
    public static final int HNST = 0;
    public static final int HNS = 1;
    public static final int SIGML = 2;
    public static final int BROADCAST_SIGML = 3;

    /** Default input ports, indexed by kind. */
    private static final int[] DEFAULT_PORTS = {
        8056,
        8058,
        8052,
        BroadcastSiGMLDefs.DEFAULT_BASE_PORT
    };

    private static final int MAX_PORT = 65535;

    public static boolean isHNST (int kind) { return kind == HNST; }

    public static boolean isHNS (int kind) { return kind == HNS; }

    public static boolean isSiGML (int kind) { return kind == SIGML; }

    public static boolean isBroadcastSiGML (int kind) { return kind == BROADCAST_SIGML; }

    /**
     * Relies on BROADCAST_SIGML being the largest kind; a new kind needs a default port and a new
     * upper bound.
     */
    public static boolean isValid (int kind) {
        return HNST <= kind && kind <= BROADCAST_SIGML;
    }

    /**
     * The given port, or the kind's default for port 0; negative for an
     * invalid kind or port.
     */
    public static int inPort (int kind, int port) {
        int pt = -1;
        if (isValid (kind) && 0 <= port && port <= MAX_PORT) {
            // Port 0 means the kind's default; e.g. inPort(SIGML, 0) gives 8052 and inPort(SIGML,
            // 9000) gives 9000.
            pt = (port == 0) ? DEFAULT_PORTS[kind] : port;
        }
        return pt;
    }

    /**
     * The given stop port, or the input port + 1 for stop port 0; negative
     * when either port is invalid or they are the same.
     */
    public static int stopPort (int inport, int stopport) {
        int pt = -1;
        if (0 < inport && inport <= MAX_PORT && 0 <= stopport) {
            // E.g. inport 8052 with stopport 0 gives 8053; inport 65535 gives 65536, which the
            // check below turns to -1.
            pt = (stopport == 0) ? inport + 1 : stopport;
        }
        // A stop port equal to the input port would clash, so it is refused like an out-of-range
        // one.
        return (pt == inport || MAX_PORT < pt) ? -1 : pt;
    }
}
