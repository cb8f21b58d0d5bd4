package rendavia;

import java.io.IOException;

import broadcast.BPSReceiver;
import broadcast.BroadcastSiGMLDefs;
import broadcast.SegmentAcceptor;
import broadcast.SiGMLSegmentReceiver;

import util.Logging;

/**
 *
 * Input service for broadcast SiGML: receives packets on the receive port of
 * the given base from its send port, rebuilds the segments, and hands each
 * complete segment to the string handler.
 */

public class BroadcastSiGMLInputService implements SegmentAcceptor {

    protected final StringStreamHandler handler;
    protected final Logging logger;
    protected BPSReceiver receiver;

    /**
     * Starts receiving at once; the handler hears of the start unless the
     * receiver socket cannot be opened, which is reported to the log.
     */
    public BroadcastSiGMLInputService (StringStreamHandler sshdlr, Logging lggr,
            int baseport) {
        handler = sshdlr;
        logger = lggr;
        try {
            // The receive port and send port both derive from the one base port.
            receiver = new BPSReceiver (BroadcastSiGMLDefs.B_SIGML_RCV_PORT (baseport),
                    BroadcastSiGMLDefs.B_SIGML_SEND_PORT (baseport),
                    new SiGMLSegmentReceiver (this));
            // Reached only when the receiver was built, so a failed setup never reports a start.
            handler.stringStreamStarted();
        }
        catch (IOException iox) {
            // On failure receiver stays null and the handler hears nothing now, but kill still
            // reports a stop.
            acceptErrorReport ("broadcast input setup error: " + iox.getMessage());
        }
    }

    /**
     * Stops receiving; the handler hears of the stop.
     */
    public void kill () {
        // The null check lets kill run after a failed setup, or twice; each call reports a stop to
        // the handler.
        if (receiver != null) {
            receiver.kill();
            receiver = null;
        }
        handler.stringStreamStopped();
    }

    @Override
    public void acceptStarter () {
        logger.logLine ("## broadcast start");
    }

    @Override
    public void acceptTerminator (long clock) {
        logger.logLine ("## broadcast end, clock=" + clock);
    }

    @Override
    public void acceptSegment (String sgmt) {
        // Every complete segment is logged before it is handed on.
        logger.logLine (sgmt);
        handler.acceptString (sgmt);
    }

    @Override
    public void acceptErrorReport (String msg) {
        logger.logLine ("## broadcast error: " + msg);
    }
}
