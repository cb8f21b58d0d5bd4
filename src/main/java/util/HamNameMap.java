package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map between HamNoSys symbol names and their 8-bit octets, read from the
 * symbol table resource (name, Unicode code point, octet; hex, tab separated).
 */
public class HamNameMap {

    /** The symbol table resource, beside this class. */
    static final String SYMBOL_TABLE = "hamnosys-symbols.tsv";

    private static HamNameMap stdMap;

    /**
     * Indexed by octet, so every octet in the table must lie from 0 to FF, or building the map
     * throws.
     */
    private final String[] names = new String[256];
    private final HashMap<String, Integer> octets = new HashMap<>();

    /** The map of the standard symbol table, loaded once. */
    public static synchronized HamNameMap getStdHamNameMap() {
        // Synchronized so that concurrent first calls read the table only once.
        if (stdMap == null) {
            stdMap = new HamNameMap(readSymbolTable());
        }
        return stdMap;
    }

    private HamNameMap(List<String[]> rows) {
        for (String[] row : rows) {
            int oct = Integer.parseInt(row[2], 16);
            // If an octet repeats, the last row's name wins here, while octets keeps every name.
            names[oct] = row[0];
            octets.put(row[0], oct);
        }
    }

    /** The symbol name of the octet, or null if it has none. */
    public String hamName(int octet) {
        return (0 <= octet && octet < names.length) ? names[octet] : null;
    }

    /** The octet of the named symbol, or -1 if the name is unknown. */
    public int octet(String name) {
        Integer oct = octets.get(name);
        return (oct == null) ? -1 : oct;
    }

    /**
     * The rows of the symbol table, each {name, unicode, octet}; comment
     * lines are skipped.
     */
    static List<String[]> readSymbolTable() {
        ArrayList<String[]> rows = new ArrayList<>();
        // Class-relative lookup: the table sits beside this class in its package.
        try (InputStream ins = HamNameMap.class.getResourceAsStream(SYMBOL_TABLE)) {
            BufferedReader rdr = new BufferedReader(new InputStreamReader(ins, StandardCharsets.UTF_8));
            for (String ln = rdr.readLine(); ln != null; ln = rdr.readLine()) {
                // Only lines whose first char is # are comments; blank lines are skipped as well.
                if (!ln.startsWith("#") && !ln.trim().isEmpty()) {
                    // Trimming first keeps leading or trailing whitespace from becoming empty
                    // fields.
                    rows.add(ln.trim().split("\t"));
                }
            }
        }
        catch (IOException iox) {
            // Unchecked, so a load failure reaches whoever first asks for a map.
            throw new IllegalStateException("HamNoSys symbol table: " + iox.getMessage());
        }
        return rows;
    }
}
