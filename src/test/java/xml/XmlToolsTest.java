/*
 * Tests the XML helpers end to end: the bytes decoder's command-line entry, an XSLT wrapper run on
 * a file, a string and a DOM element, and SAX scanner error messages. It also covers extraction of
 * chosen root children, DTD validation error counts in two SiGML converters, and head and tail
 * writers for HML and SiGML documents. Each test feeds small literal documents and compares the
 * produced text. Many expectations end lines with the shared EOL rather than "\n".
 */
package xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import alsatia.GToHNSSignSiGML;
import dralaro.HMLToSiGML;
import lannetro.HSDocParameters;
import lannetro.HSDocWrapping;
import util.StringUtils;

class XmlToolsTest {

   /**
    * Serialised output uses this line ending, so expected strings are built with it to hold on any
    * platform.
    */
   private static final String EOL = StringUtils.EOL;

   @Test
   void bytesDecoderMainPrintsTheFileBetweenMarkersOrUsage(@TempDir Path dir) throws Exception {
      Path f = dir.resolve("in.xml");
      String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>caf\u00e9</a>\n";
      Files.write(f, xml.getBytes(StandardCharsets.ISO_8859_1));
      // System.out is swapped to capture what main prints and restored in finally, so a failing
      // call cannot leave later output going into the buffer.
      PrintStream oldout = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteArrayOutputStream usage = new ByteArrayOutputStream();
      try {
         // A UTF-8 stream lets the é, decoded from ISO-8859-1, be read back unchanged when the
         // buffer is decoded as UTF-8.
         System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
         XMLBytesDecoder.main(new String[] { f.toString() });
         System.setOut(new PrintStream(usage, true, StandardCharsets.UTF_8));
         // With no arguments main prints a usage message instead of decoding.
         XMLBytesDecoder.main(new String[0]);
      } finally {
         System.setOut(oldout);
      }
      String s = out.toString(StandardCharsets.UTF_8);
      String begin = "########  XML:  ########" + EOL, end = "########  (End XML)  ########";
      // The file's text, including its own "\n" endings, must appear exactly between the begin
      // marker with its EOL and the end marker.
      assertEquals(xml, s.substring(s.indexOf(begin) + begin.length(), s.indexOf(end)));
      assertTrue(usage.toString(StandardCharsets.UTF_8).startsWith("Usage:"));
   }

   @Test
   void transformerRunsOnFileStringAndElement(@TempDir Path dir) throws Exception {
      Path xsl = dir.resolve("t.xsl"), in = dir.resolve("in.xml"), out = dir.resolve("out.xml");
      // The stylesheet turns the root into an out element whose n is the child count, with one
      // item per child copying its name attribute.
      Files.writeString(xsl, "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/*\"><out n=\"{count(*)}\"><xsl:for-each select=\"*\">"
            + "<item name=\"{@name}\"/></xsl:for-each></out></xsl:template></xsl:stylesheet>");
      Files.writeString(in, "<list><e name=\"a\"/><e name=\"b\"/></list>");
      XMLTransformer xt = new XMLTransformer(xsl.toString());

      xt.doTransform(in.toString(), out.toString());
      // endsWith leaves any leading XML declaration in the file unchecked.
      assertTrue(Files.readString(out).endsWith("<out n=\"2\"><item name=\"a\"/><item name=\"b\"/></out>"));

      // The string form returns the result indented by two spaces, with EOL after each line and no
      // declaration.
      assertEquals("<out n=\"1\">" + EOL + "  <item name=\"x\"/>" + EOL + "</out>" + EOL,
            xt.doTransform("<list><e name='x'/></list>"));

      Element src = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(in.toFile()).getDocumentElement();
      // The element form returns the result's root element; its last child is the item for the
      // second e, named "b".
      Element res = xt.doTransform(src);
      assertEquals("out", res.getTagName());
      assertEquals("b", ((Element) res.getLastChild()).getAttribute("name"));

      // An unclosed root makes the transform fail, reported as XMLTransformerException with a
      // fixed message prefix.
      XMLTransformer.XMLTransformerException x = assertThrows(
            XMLTransformer.XMLTransformerException.class, () -> xt.doTransform("<list>"));
      assertTrue(x.getMessage().startsWith("XML transform error"));
   }

   @Test
   void scannerParseErrorNamesInputAndLocation() throws Exception {
      class Handler extends XMLStringSAXHandler {
         /**
          * The name "tst" passed to the base constructor starts the scanner's error messages, as
          * the check below relies on.
          */
         Handler(String xml) throws XMLScanner.ScanException { super("tst", xml); }
      }
      new Handler("<a><b/></a>").runSAXScanner();
      XMLScanner.ScanException x = assertThrows(XMLScanner.ScanException.class,
            () -> new Handler("<a>\n<b></a>").runSAXScanner());
      assertTrue(x.getMessage().startsWith("tst-scanner null (Line.Col)=(2.6): "), x.getMessage());
   }

   @Test
   void extractorTakesWantedChildrenOfTheRootOnly() {
      // The document starts with a BOM character and has an unwanted x element plus an hns_sign
      // nested inside q; neither may be returned, since only wanted direct children of the root
      // count.
      String doc = "\uFEFF<sigml><x/><hns_sign gloss=\"A\"/><hamgestural_sign gloss=\"B\"><sign_manual/>"
            + "</hamgestural_sign><q><hns_sign gloss=\"Q\"/></q></sigml>";
      String[] els = new XMLChildElementsExtractor(doc, new String[] { "hns_sign", "hamgestural_sign" },
            false, null).getElementStrings();
      // Each extracted element comes back re-serialised with EOL after every tag, so nested
      // children sit on their own lines.
      assertArrayEquals(new String[] { "<hns_sign gloss=\"A\"/>" + EOL,
            "<hamgestural_sign gloss=\"B\">" + EOL + "<sign_manual/>" + EOL + "</hamgestural_sign>" + EOL },
            els);
   }

   @Test
   void hmlToSiGMLValidationPassesValidAndCountsErrors() throws Exception {
      HMLToSiGML h = new HMLToSiGML();
      // A valid document must pass without an exception.
      h.validateSiGML(HSDocParameters.wrapSiGMLDocBodyEls(
            "<hns_sign gloss=\"A\"><hamnosys_manual><hamflathand/></hamnosys_manual></hns_sign>"
            + "<hamgestural_sign gloss=\"B\"><sign_manual><handconfig handshape=\"flat\"/></sign_manual>"
            + "</hamgestural_sign>"));
      // An undeclared element is one error, and its parent's content model a second.
      HMLToSiGML.HMLToSiGMLException x = assertThrows(HMLToSiGML.HMLToSiGMLException.class,
            () -> h.validateSiGML(HSDocParameters.wrapSiGMLDocBodyEls("<hns_sign><bogus/></hns_sign>")));
      // An undeclared element is reported once for itself and once for its parent's content model,
      // so the count is 2.
      assertTrue(x.getMessage().contains("SiGML invalid: 2 SAX parsing errors."), x.getMessage());
   }

   @Test
   void gToHNSValidationPassesValidAndCountsError() throws Exception {
      GToHNSSignSiGML g = new GToHNSSignSiGML();
      g.validateSiGML(HSDocParameters.wrapSiGMLDocBodyEls("<player_settings avatar=\"a\"/>"));
      // The prefix and suffix built for "bogus" give a document whose root element is undeclared,
      // counted as a single error with the singular wording.
      String undeclaredRoot = HSDocParameters.getSiGMLPrefix("bogus") + HSDocParameters.getSiGMLSuffix("bogus");
      GToHNSSignSiGML.GToHNSException x = assertThrows(GToHNSSignSiGML.GToHNSException.class,
            () -> g.validateSiGML(undeclaredRoot));
      assertTrue(x.getMessage().contains("SiGML invalid: 1 SAX parsing error."), x.getMessage());
   }

   @Test
   void docWrappingWritesHMLAndSiGMLHeadsAndTails() throws Exception {
      ByteArrayOutputStream hml = new ByteArrayOutputStream();
      // With null for the other arguments, head, body and tail together must equal what
      // wrapHMLDocBodyEls builds around the same body.
      XmlStreamDocWrapping hw = HSDocWrapping.getHMLWrap(hml, null, null, null);
      hw.writeDocHead();
      // The body is written straight to the stream between writeDocHead and writeDocTail.
      hml.write("<x/>".getBytes(StandardCharsets.UTF_8));
      hw.writeDocTail();
      assertEquals(HSDocParameters.wrapHMLDocBodyEls("<x/>"), hml.toString(StandardCharsets.UTF_8));

      ByteArrayOutputStream sigml = new ByteArrayOutputStream();
      // The encoding, DTD system id and root name fill the declaration, the DOCTYPE and the root
      // tags; with no body, the output has an empty line between the open and close tags.
      XmlStreamDocWrapping sw = HSDocWrapping.getSiGMLWrap(sigml, "ISO-8859-1", "my.dtd", "sigmlsection");
      sw.writeDocHead();
      sw.writeDocTail();
      assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + EOL
            + "<!DOCTYPE sigmlsection SYSTEM \"my.dtd\">" + EOL + "<sigmlsection>" + EOL + EOL
            + "</sigmlsection>" + EOL, sigml.toString(StandardCharsets.ISO_8859_1));
   }
}
