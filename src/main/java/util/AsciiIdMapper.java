package util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * Maps gloss identifiers to ASCII: accented letters become their ASCII base
 * letters.
 */
public class AsciiIdMapper {

    private static final AsciiIdMapper MAPPER = new AsciiIdMapper();

    public static AsciiIdMapper getAsciiIdMapper() {
        return MAPPER;
    }

    /** The identifier with accents removed from its letters; null stays null. */
    public String toAscii(String id) {
        if (id == null) {
            return null;
        }
        String nfd = Normalizer.normalize(id, Normalizer.Form.NFD);
        // NFD splits a letter such as é into e and a combining mark, and removing \p{M} leaves e.
        // Letters with no decomposition are kept, so the result is not always ASCII.
        return nfd.replaceAll("\\p{M}", "");
    }

    /**
     * As toAscii, for an identifier whose chars are Mac Roman bytes that were
     * read as ISO-8859-1.
     */
    public String rawMactoAscii(String id) {
        if (id == null) {
            return null;
        }
        try {
            // ISO-8859-1 maps each char 0 to FF back to one byte, so the original bytes are
            // recovered unchanged.
            byte[] macbytes = id.getBytes(StandardCharsets.ISO_8859_1);
            return toAscii(new String(macbytes, "x-MacRoman"));
        }
        catch (UnsupportedEncodingException uex) {
            // Without a Mac Roman charset the chars are mapped as they stand.
            return toAscii(id);
        }
    }
}
