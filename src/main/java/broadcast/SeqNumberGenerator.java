package broadcast;

/**
 *  Packet sequence numbers, counting from 0 up to one less than the limit
 *  and then round again.  A new generator's first next() gives 0, so a
 *  sender and a receiver that start alike agree.
 */

public class SeqNumberGenerator
{
    protected final int limit;
    protected int       current;

    public SeqNumberGenerator(int lmt)
    {
        limit = lmt;
        current = -1;
    }

    /** Advance, and return the new current number. */
    public synchronized int next()
    {
        // With limit 4 the numbers run 0, 1, 2, 3, 0; limit must be positive, since % 0 throws.
        current = ( current + 1 ) % limit;
        return current;
    }

    /** Make the given number current, so the following next() gives the one after it. */
    public synchronized void resetCurrent(int n)
    {
        // Not reduced modulo limit here; with n of limit-1, the following next() gives 0.
        current = n;
    }
}
