/*
 * Checks that the shared mapper strips accents from glosses, maps null to null, and converts a raw
 * Mac Roman character to ASCII.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AsciiIdMapperTest {

    @Test
    void accentedGlossesBecomeAscii() {
        AsciiIdMapper m = AsciiIdMapper.getAsciiIdMapper();
        assertEquals("ECOLE_fete_Uber", m.toAscii("\u00c9COLE_f\u00eate_\u00dcber"));
        assertNull(m.toAscii(null));
        // Mac Roman 0x8E is e-acute
        assertEquals("cafe", m.rawMactoAscii("caf\u008e"));
    }
}
