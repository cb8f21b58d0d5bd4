package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads text a line at a time as tokens: each delimiter character is a
 * one-character token of its own, and each run of other characters is a
 * token.
 */
public class TokenizedLinesReader {

    private final BufferedReader lineReader;
    private final Pattern delimiters;

    public TokenizedLinesReader(Reader rdr, String delimiterRE) {
        lineReader = new BufferedReader(rdr);
        delimiters = Pattern.compile(delimiterRE);
    }

    /** The next line's tokens, or null at the end of input or on a read error. */
    public String[] getLineAsTokens() {
        String ln = null;
        try {
            // On a read error ln stays null, so the caller sees the error as end of input.
            ln = lineReader.readLine();
        }
        catch (IOException iox) {
            System.out.println("TokenizedLinesReader: " + iox.getMessage());
        }
        if (ln == null) {
            return null;
        }
        ArrayList<String> toks = new ArrayList<>();
        Matcher m = delimiters.matcher(ln);
        int i = 0;
        while (m.find()) {
            // Skips the empty run between delimiters that stand side by side.
            if (i < m.start()) {
                toks.add(ln.substring(i, m.start()));
            }
            // A match longer than one char is split into one-char tokens; e.g. with "[\\[\\], ]+",
            // "[a, b]" gives "[", "a", ",", " ", "b", "]".
            for (int j = m.start(); j != m.end(); j++) {
                toks.add(ln.substring(j, j + 1));
            }
            i = m.end();
        }
        if (i < ln.length()) {
            toks.add(ln.substring(i));
        }
        // An empty line gives an empty array, not null.
        return toks.toArray(new String[0]);
    }
}
