package rendavia;

/**
 *
 * Receives the strings of an input service, and its start and stop.
 */

public interface StringStreamHandler {

    public void stringStreamStarted ();

    public void stringStreamStopped ();

    /**
     * Takes one string from the service, such as one complete broadcast segment.
     */
    public void acceptString (String s);
}
