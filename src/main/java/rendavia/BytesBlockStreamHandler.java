package rendavia;

/**
 *
 * Receives the byte blocks of an input service, and its start and stop.
 */

public interface BytesBlockStreamHandler {

    public void bytesBlockStreamStarted ();

    public void bytesBlockStreamStopped ();

    /**
     * Takes one block of bytes as the service delivers it.
     */
    public void acceptBytesBlock (byte[] bb);
}
