package util;

/**
 * A log to which lines of input are written.
 */
public interface Logging {

    /** Writes one line of input to the log. */
    void logLine(String line);

    /** Closes the log. */
    void closeLogFile();
}
