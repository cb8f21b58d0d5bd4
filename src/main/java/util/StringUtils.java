package util;

/**
 * String helpers shared by the SiGML document and HNS input code.
 */
public class StringUtils {

    /** The platform line separator, used at the end of every generated line. */
    public static final String EOL = System.lineSeparator();

    /**
     * Joins the given lines into one string, each line followed by EOL, so a
     * trailing "" line gives a blank line.
     */
    public static String linesToOneString(String[] lines) {
        StringBuilder sbuf = new StringBuilder();
        for (String ln : lines) {
            // E.g. {"a", ""} gives "a" followed by two EOLs; an empty array gives an empty string.
            sbuf.append(ln).append(EOL);
        }
        return sbuf.toString();
    }

    /**
     * Returns the value of an all-digit string, or -1 if the string is null,
     * empty, holds any other character or is too large for an int.
     * The tag names the value for the caller's own reports and may be null.
     */
    public static int nnVal(String s, String tag) {
        int val = -1;
        // The digits test refuses the signs parseInt would accept; e.g. "+5" gives -1.
        if (s != null && s.matches("[0-9]+")) {
            try {
                val = Integer.parseInt(s, 10);
            }
            catch (NumberFormatException nfx) {
                // Only overflow gets here, since the text is all digits; e.g. "2147483648" gives
                // -1.
                val = -1;
            }
        }
        return val;
    }
}
