package util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input stream to its end and keeps its bytes.
 */
public class InputStreamAsBytes {

    private final byte[] bytes;

    public InputStreamAsBytes(InputStream ins) throws IOException {
        // Blocks until end of stream; the stream is not closed here.
        bytes = ins.readAllBytes();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
