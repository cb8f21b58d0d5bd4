/*
 * Checks that the decoder picks its charset from a byte-order mark or from the XML declaration and
 * returns the decoded text.
 */
package xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XMLBytesDecoderTest {

   @Test
   void utf16WithBOMIsDecodedWithoutTheBOM() throws Exception {
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?><a>\u00e9\u20ac</a>";
      // U+FEFF is encoded little-endian ahead of the text, so the bytes start with a UTF-16LE
      // mark; the decoded string must match the text without it.
      byte[] bytes = ("\uFEFF" + xml).getBytes(StandardCharsets.UTF_16LE);
      assertEquals(xml, new XMLBytesDecoder(bytes).getXMLString());
   }

   @Test
   void declaredIsoEncodingIsUsed() throws Exception {
      String xml = "<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>";
      XMLBytesDecoder xbd = new XMLBytesDecoder(xml.getBytes(StandardCharsets.ISO_8859_1));
      assertEquals(xml, xbd.getXMLString());
      // explicitXMLEncoding gives the encoding name as written in the declaration.
      assertEquals("ISO-8859-1", xbd.explicitXMLEncoding());
   }
}
