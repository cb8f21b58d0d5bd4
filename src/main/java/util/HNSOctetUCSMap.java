package util;

import java.util.HashMap;

/**
 * Map between HamNoSys text held as octets (one symbol per char) and
 * HamNoSys Unicode text, from the same symbol table as HamNameMap.
 * Characters with no entry are kept as they are.
 */
public class HNSOctetUCSMap {

    private static HNSOctetUCSMap allMap;

    private final HashMap<Character, Character> toUCS = new HashMap<>();
    private final HashMap<Character, Character> toOctet = new HashMap<>();

    /** The map of every symbol in the table, loaded once. */
    public static synchronized HNSOctetUCSMap getHNSMapOctetAllUCS() {
        // Synchronized so that concurrent first calls build the map only once.
        if (allMap == null) {
            allMap = new HNSOctetUCSMap();
        }
        return allMap;
    }

    private HNSOctetUCSMap() {
        for (String[] row : HamNameMap.readSymbolTable()) {
            // Table columns are hex: column 2 is the octet and column 1 the Unicode code point.
            char oct = (char) Integer.parseInt(row[2], 16);
            char ucs = (char) Integer.parseInt(row[1], 16);
            toUCS.put(oct, ucs);
            // Should an octet or a code point repeat, the later row replaces the earlier one in
            // that direction.
            toOctet.put(ucs, oct);
        }
    }

    /** Unicode text for octet text; null stays null. */
    public String ucs(String octets) {
        return mapChars(octets, toUCS);
    }

    /** Octet text for Unicode text; null stays null. */
    public String octet(String ucs) {
        return mapChars(ucs, toOctet);
    }

    private static String mapChars(String s, HashMap<Character, Character> map) {
        if (s == null) {
            return null;
        }
        StringBuilder sbuf = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            // A char with no entry passes through, so text can mix mapped and unmapped characters.
            sbuf.append(map.getOrDefault(ch, ch));
        }
        return sbuf.toString();
    }
}
