/*
 * Parses a whole XML document string into a DOM in the constructor and keeps, as text, each
 * element directly under the root whose name is wanted, in document order. A caller names either
 * one element or a list of them, and isWantedElement checks the single name first, falling back to
 * a search of the list. Parsing is done once, so getElementStrings and getExtractError only read
 * stored results. An empty array means either no match or a failure, and getExtractError tells
 * these apart by being non-null on failure.
 */
package xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLChildElementsExtractor {
   // Note, this takes a whole document; only the wanted child elements
   // directly under its root element are extracted, as text.
   protected final String xmlDocText;
   /**
    * Names searched by wantedElementIndex; consulted only when onlyWantedElement is null.
    */
   protected final String[] wantedElements;
   protected final String onlyWantedElement;
   protected final boolean doValidate;
   protected final CleanerEntityResolver resolver;
   /**
    * Starts as an empty array, so getElementStrings returns an empty array rather than null when
    * nothing matched or parsing failed.
    */
   protected String[] extractedElements;
   // The failure that stopped the extraction, or null when the document was read.
   protected Exception extractError;

   public XMLChildElementsExtractor(String xmldoc,
                                    String elnm,
                                    CleanerEntityResolver rslvr)
   {
      this(xmldoc,elnm,true,rslvr);
   }

   public XMLChildElementsExtractor(String xmldoc,
                                    String elnm,
                                    boolean validate,
                                    CleanerEntityResolver rslvr)
   {
      this(xmldoc,elnm,null,validate,rslvr);
   }

   public XMLChildElementsExtractor(String xmldoc,
                                    String[] elnames,
                                    CleanerEntityResolver rslvr)
   {
      this(xmldoc,elnames,true,rslvr);
   }

   public XMLChildElementsExtractor(String xmldoc,
                                    String[] elnames,
                                    boolean validate,
                                    CleanerEntityResolver rslvr)
   {
      this(xmldoc,null,elnames,validate,rslvr);
   }

   /**
    * The public constructors arrive here with a name in only one of elname and elnames, passing
    * the other as null.
    */
   private XMLChildElementsExtractor(String xmldoc,
                                     String elname,
                                     String[] elnames,
                                     boolean validate,
                                     CleanerEntityResolver rslvr)
   {
      // A leading U+FEFF or U+FFFE char is dropped so the parser starts at the first markup
      // character.
      xmlDocText = stripInitBOM(xmldoc);
      onlyWantedElement = elname;
      wantedElements = elnames;
      doValidate = validate;
      resolver = rslvr;
      extractedElements = new String[0];
      // Extraction runs here, so a new instance already holds its results or its error.
      extractWantedElements();
   }


   public String[] getElementStrings() { return extractedElements; }

   public Exception getExtractError() { return extractError; }

   protected void extractWantedElements() {
      try {
         // Comments are dropped and validation follows doValidate; external general and parameter
         // entities, XInclude and entity-reference expansion are switched off before the builder
         // is made.
         DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
         dbfactory.setIgnoringComments(true);
         dbfactory.setValidating(doValidate);
         dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbfactory.setXIncludeAware(false);
         dbfactory.setExpandEntityReferences(false);
         DocumentBuilder db = dbfactory.newDocumentBuilder();
         db.setEntityResolver(resolver);
         InputSource source = new InputSource(new StringReader(xmlDocText));
         Document doc = db.parse(source);
         XmlElementTextGen xmltxtgen = new XmlElementTextGen(false,false);
         // Only the root's direct children are visited; wanted elements nested deeper are not
         // collected.
         NodeList children = doc.getDocumentElement().getChildNodes();
         final int NC = children.getLength();
         ArrayList<String> wlist = new ArrayList<String>(NC);
         for (int c=0; c != NC; ++c)
         {
            Node CHILD = children.item(c);
            // Text, comment and other non-element nodes are skipped, and names are compared as
            // getNodeName gives them, prefix included.
            if (CHILD.getNodeType() == Node.ELEMENT_NODE &&
                isWantedElement(CHILD.getNodeName()))
            {
               wlist.add(xmltxtgen.getText((Element)CHILD));
            }
         }
         final int N_WANTED = wlist.size();
         if (N_WANTED != 0)
         {
            extractedElements = new String[N_WANTED];
            wlist.toArray(extractedElements);
         }
      } catch (SAXException sx) {
         sx.printStackTrace();
         extractError = sx;
      } catch (ParserConfigurationException pcx) {
         pcx.printStackTrace();
         extractError = pcx;
      } catch (IOException iox) {
         iox.printStackTrace();
         extractError = iox;
      } catch (TransformerConfigurationException tcx) {
         tcx.printStackTrace();
         extractError = tcx;
      } catch (TransformerException tx) {
         tx.printStackTrace();
         extractError = tx;
      }
   }
      
   protected boolean isWantedElement(String eltag)
   {
      return (onlyWantedElement != null)
               ? eltag.equals(onlyWantedElement)
               : 0 <= wantedElementIndex(eltag);
   }

   /**
    * Linear scan for the first index whose name equals eltag, or -1. With {"a","b","a"}, "a" stops
    * the loop at 0 and returns 0, while "c" runs i to 3 and returns -1.
    */
   protected int wantedElementIndex(String eltag)
   {
      final int N_EN = wantedElements.length;
      // First match wins:
      int i=0, ii=N_EN;
      while (i != ii)
      {
         if (eltag.equals(wantedElements[i]))
            ii = i;
         else
            ++i;
      }
      return (i == N_EN) ? -1 : i;
   }

   protected static String stripInitBOM(String s)
   {
      char ch0 = s.charAt(0);
      return (ch0 != '\uFEFF' && ch0 != '\uFFFE') ? s : s.substring(1);
   }

   protected static String[] singleton(String s)
   {
      String[] onestr = { s };
      return onestr;
   }

}
