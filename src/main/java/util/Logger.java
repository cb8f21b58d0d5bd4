package util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A log written to the named file, or to standard output when the name is
 * null or the file cannot be opened.
 */
public class Logger implements Logging {

    private final PrintWriter out;
    private final boolean ownsOut;

    public Logger(String file) {
        PrintWriter pw = null;
        if (file != null) {
            try {
                // Opened in append mode, so earlier log lines are kept.
                pw = new PrintWriter(new FileWriter(file, true));
            }
            catch (IOException iox) {
                System.out.println("Logger: " + iox.getMessage());
            }
        }
        // Only a file this logger opened is closed later; System.out is never closed by
        // closeLogFile.
        ownsOut = (pw != null);
        out = ownsOut ? pw : new PrintWriter(System.out, true);
    }

    @Override
    public void logLine(String line) {
        out.println(line);
        // Flushed after every line, so the log is up to date even if it is never closed.
        out.flush();
    }

    @Override
    public void closeLogFile() {
        if (ownsOut) {
            out.close();
        }
    }
}
