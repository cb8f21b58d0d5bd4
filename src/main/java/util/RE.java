package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for building regular expressions from named parts. Only tag,
 * opttag and seqtag make capturing groups, so callers can count groups by
 * counting those calls.
 */
public class RE {

    public static final String SPACE = "\\s+";
    public static final String TABSP = "[ \\t]+";
    public static final String NON_TABSP = "[^ \\t]+";
    public static final String NON_TABSP_OPT = "[^ \\t]*";
    public static final String WORD = "\\w+";
    public static final String STRING = "[^\"]*";
    /**
     * The (?i:...) group does not capture, so BOOL adds no group.
     */
    public static final String BOOL = "(?i:true|false)";
    public static final String NON_NEG_INT = "[0-9]+";

    /** An attribute name and value found by findAVq. */
    public static class AV {
        public final String attr;
        public final String val;

        public AV(String attr, String val) {
            this.attr = attr;
            this.val = val;
        }
    }

    /** A capturing group. */
    public static String tag(String x) { return "(" + x + ")"; }

    /** An optional capturing group. */
    public static String opttag(String x) { return "(" + x + ")?"; }

    /** An optional part. */
    public static String opt(String x) { return "(?:" + x + ")?"; }

    /** Either part. */
    public static String or(String a, String b) { return "(?:" + a + "|" + b + ")"; }

    /** Zero or more of a part. */
    public static String seq(String x) { return "(?:" + x + ")*"; }

    /** One or more of a part. */
    public static String seqNE(String x) { return "(?:" + x + ")+"; }

    /** A capturing group holding zero or more of a part. */
    public static String seqtag(String x) { return "(" + seq(x) + ")"; }

    /** One character not in the given class body. */
    public static String notChr(String x) { return "[^" + x + "]"; }

    /** Exactly n digits. */
    public static String num(int n) { return "[0-9]{" + n + "}"; }

    /** An attribute whose double-quoted value matches valueRE. */
    public static String reAV(String valueRE) {
        // The value is not grouped; use findAVq to get it back.
        return WORD + "\\s*=\\s*\"" + valueRE + "\"";
    }

    public static Matcher matcher(String re, String s) {
        // Compiles the pattern anew on every call.
        return Pattern.compile(re).matcher(s);
    }

    /** Group 1 of a match of the whole string, or null if it does not match. */
    public static String extract(String re, String s) {
        Matcher m = matcher(re, s);
        // The whole string must match, and re needs at least one capturing group, or group(1)
        // throws.
        return m.matches() ? m.group(1) : null;
    }

    /** The match of re at the start of s, or null if s does not start with one. */
    public static String extractHead(String re, String s) {
        Matcher m = matcher(re, s);
        // lookingAt anchors at the start only; e.g. extractHead(WORD, "ab cd") gives "ab" and
        // extractTail gives " cd".
        return m.lookingAt() ? m.group() : null;
    }

    /** What follows the match of re at the start of s, or null if there is none. */
    public static String extractTail(String re, String s) {
        Matcher m = matcher(re, s);
        return m.lookingAt() ? s.substring(m.end()) : null;
    }

    /**
     * Finds the attribute of the given name whose double-quoted value matches
     * valueRE in a text of attribute definitions; null if there is none.
     */
    public static AV findAVq(String attrs, String name, String valueRE) {
        // The lookbehind keeps name from matching the end of a longer name, e.g. "id" inside
        // "gid". Name is quoted, valueRE is not, and group 1 wraps the whole value.
        Matcher m = matcher("(?<![\\w])" + Pattern.quote(name) + "\\s*=\\s*\"(" + valueRE + ")\"", attrs);
        // Only the first matching attribute is returned.
        return m.find() ? new AV(name, m.group(1)) : null;
    }
}
