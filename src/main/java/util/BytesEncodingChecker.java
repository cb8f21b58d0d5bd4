package util;

import java.io.UnsupportedEncodingException;

/**
 * Byte-order-mark level facts about a block of bytes: a UTF-16 or UTF-8 BOM,
 * or UTF-16 text starting with '<' and no BOM.
 */
public class BytesEncodingChecker {

    private final byte[] bytes;
    private final String enc16;
    private final boolean isUTF8;
    private final int nBOM;

    public BytesEncodingChecker(byte[] bb) {
        bytes = bb;
        // Bytes are read unsigned, and as -1 past the end, so a short or empty block matches no
        // pattern.
        int b0 = byteAt(0), b1 = byteAt(1), b2 = byteAt(2);
        if (b0 == 0xFE && b1 == 0xFF) {
            enc16 = "UTF-16BE";
            nBOM = 2;
        }
        else if (b0 == 0xFF && b1 == 0xFE) {
            enc16 = "UTF-16LE";
            nBOM = 2;
        }
        else if (b0 == 0 && b1 == '<') {
            enc16 = "UTF-16BE";
            nBOM = 0;
        }
        else if (b0 == '<' && b1 == 0) {
            enc16 = "UTF-16LE";
            nBOM = 0;
        }
        else {
            enc16 = null;
            // A UTF-8 BOM is looked for only when no UTF-16 sign was found.
            nBOM = (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) ? 3 : 0;
        }
        isUTF8 = (nBOM == 3);
    }

    public boolean encodingIsKnown16Bit() { return enc16 != null; }

    /** The UTF-16 byte order found, or null if the bytes are not known to be UTF-16. */
    public String encodingForUCS16() { return enc16; }

    public boolean encodingIsKnownUTF8() { return isUTF8; }

    public int countBOMPrefixBytes() { return nBOM; }

    /** Decodes the bytes after the first nskip in the given encoding. */
    public String getDecodedString(String enc, int nskip) throws UnsupportedEncodingException {
        // nskip is usually countBOMPrefixBytes(); e.g. 3 after a UTF-8 BOM drops EF BB BF. An
        // unknown encoding name throws.
        return new String(bytes, nskip, bytes.length - nskip, enc);
    }

    private int byteAt(int i) {
        return (i < bytes.length) ? (bytes[i] & 0xFF) : -1;
    }
}
