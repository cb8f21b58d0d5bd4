/*
 * Runs a namespace-aware SAX parse of one stream element holding two XML documents through
 * XMLUnitFilter. The filter reports the start of the stream, then each child document as a list of
 * events, then the end. Each event list is turned into a DOM Document by XMLUnitDOMBuilder as it
 * arrives. The test checks the order of notifications and the rebuilt trees, including the
 * namespace, attribute and prefixed names.
 */
package meldaza.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class XMLUnitFilterTest {

   @Test
   void streamOfTwoDocumentsIsSplitIntoUnitsRebuiltAsDOM() throws Exception {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // Namespace awareness is needed for the namespace URI and local name checked on the second
      // document.
      spf.setNamespaceAware(true);
      XMLReader parent = spf.newSAXParser().getXMLReader();
      XMLUnitDOMBuilder builder = new XMLUnitDOMBuilder();
      List<String> log = new ArrayList<>();
      List<Document> docs = new ArrayList<>();
      XMLUnitFilter filter = new XMLUnitFilter(parent, new XMLUnitStreamHandler() {
         public void notifyBeginXMLUnitStream() { log.add("begin"); }
         public void notifyXMLUnit(ArrayList<XMLUnitEvent> uevts) {
            log.add("unit");
            docs.add(builder.buildDocument(uevts));
         }
         public void notifyEndXMLUnitStream() { log.add("end"); }
      });
      filter.parse(new InputSource(new StringReader("<stream>\n"
            + " <sigml><hns_sign gloss=\"A\"/></sigml>\n"
            + " <p:doc xmlns:p=\"urn:x\" k=\"v\"><p:a/><b><c/></b></p:doc>\n</stream>")));

      // One unit notification comes for each child of stream, between exactly one begin and one
      // end.
      assertEquals(List.of("begin", "unit", "unit", "end"), log);
      Element d1 = docs.get(0).getDocumentElement();
      assertEquals("sigml", d1.getTagName());
      assertEquals("A", ((Element) d1.getFirstChild()).getAttribute("gloss"));
      assertEquals(1, d1.getChildNodes().getLength());
      Element d2 = docs.get(1).getDocumentElement();
      assertEquals("urn:x", d2.getNamespaceURI());
      assertEquals("doc", d2.getLocalName());
      assertEquals("v", d2.getAttribute("k"));
      assertEquals("p:a", d2.getFirstChild().getNodeName());
      assertEquals("c", d2.getLastChild().getFirstChild().getNodeName());
   }
}
