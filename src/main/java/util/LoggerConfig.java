package util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * The log4j levels and markers used across the library. LOG and STATS sit
 * between WARN and INFO, so the shipped configuration (level info) shows
 * them; TRACE is shown only when configured.
 */
public class LoggerConfig {

    /**
     * In log4j a lower intLevel is more severe; WARN is 300 and INFO 400, so 350 and 380 sit
     * between them.
     */
    public static final Level LOGLevel = Level.forName("LOG", 350);
    public static final Level INFOLevel = Level.INFO;
    public static final Level STATSLevel = Level.forName("STATS", 380);
    public static final Level TRACELevel = Level.TRACE;

    /**
     * getMarker returns the same marker for a name, so markers made elsewhere with these names
     * match these.
     */
    public static final Marker SESSIONMarker = MarkerManager.getMarker("SESSION");
    public static final Marker THREADMarker = MarkerManager.getMarker("THREAD");
    public static final Marker ANTLRMarker = MarkerManager.getMarker("ANTLR");
}
