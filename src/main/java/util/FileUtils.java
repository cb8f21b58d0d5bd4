package util;

import java.io.File;

import org.xml.sax.InputSource;

/**
 * File helpers for XML input.
 */
public class FileUtils {

    /** An input source for the file, with the file's URI as its system id. */
    public static InputSource fileInputSource(File f) {
        // Only the system id is set, so the parser opens the file itself and resolves relative
        // references against its URI.
        return new InputSource(f.toURI().toString());
    }
}
