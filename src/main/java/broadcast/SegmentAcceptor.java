package broadcast;

/**
 *  Receives the complete segments, and the errors, of a segment receiver.
 */

public interface SegmentAcceptor
{
    /** A signing sequence starts. */
    public void acceptStarter();

    /** A signing sequence ends, at the given transmission clock. */
    public void acceptTerminator(long clock);

    /**
     * Called with each complete segment; errors go to acceptErrorReport instead.
     */
    public void acceptSegment(String sgmt);

    public void acceptErrorReport(String msg);
}
