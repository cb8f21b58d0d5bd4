/*
 * Builds one Transformer from an XSLT stylesheet and reuses it for every transform, so an instance
 * must not be used by several threads at once. Each doTransform variant wraps its input as a
 * Source and ends in doTransform(Source, Result). The element and string variants collect output
 * in a DOM and take its root element, and the string variant then renders that element to text
 * with textGen. Checked failures from the transformer, parser or I/O are turned by fail into
 * XMLTransformerException, which carries a prefix and the cause's message.
 */
package xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import util.ResourceUtils;

/**
 * <p>Wrapper around a transformer built from a given XSLT stylesheet URI.
 * Transforms files, strings, elements or general sources, and can render
 * resulting elements back to text.</p>
 *
 * <p>The transformer is created once, via TransformerFactory.newTemplates(src)
 * and templates.newTransformer(), and reused for each transform.</p>
 */
public class XMLTransformer {
   protected Transformer xformer;
   protected XmlElementTextGen textGen;

   /**
    * Because fail always throws, a bad stylesheet ends construction before textGen is made.
    */
   public XMLTransformer(String xslturi) throws XMLTransformerException {
      // Resolve the stylesheet URI to a local one.
      String fullxuri = ResourceUtils.getLocalURI(xslturi);

      TransformerFactory tfactory = TransformerFactory.newInstance();
      Source xsrc = new StreamSource(fullxuri);
      try {
         Templates templates = tfactory.newTemplates(xsrc);
         xformer = templates.newTransformer();
      } catch (TransformerConfigurationException tcx) {
         fail("Bad xform URI (" + fullxuri + ')', tcx);
      }
      
      // A generic extractor for DOM->text:
      try {
         textGen = new XmlElementTextGen(true);
      } catch (TransformerConfigurationException tcx) {
         fail("XmlElementTextGen creation fails",tcx);
      }
   }



   /**
    * Extract a string from an XML element.
    * 
    * @param el XML element
    * @return extracted text
    * @throws XMLTransformerException
    */
   public String elText(Element el) throws XMLTransformerException {
      // The null start only satisfies definite assignment; fail throws, so null is never returned.
      String xmltxt = null;
      try {
         xmltxt = textGen.getText(el);
      } catch (TransformerException tx) {
         fail("XML transform text generation failure",tx);
      }
      return xmltxt;
   }


   public void doTransform(String inf, String outf)
      throws XMLTransformerException {
      // Both streams are closed even when the transform fails. The output file is created or
      // truncated when it is opened, before any transform runs, and a missing input file surfaces
      // as the I/O failure.
      try (InputStream ins = new FileInputStream(inf);
           OutputStream outs = new FileOutputStream(outf)) {
         Source src = new StreamSource(ins);
         Result rslt = new StreamResult(outs);
         doTransform(src,rslt);
      } catch (IOException iox) {
         fail("Transform I/O error",iox);
      }
   }

   public String  doTransform(String srcstr)
      throws XMLTransformerException {
      Reader srdr = new StringReader(srcstr);
      InputSource sins = new InputSource(srdr);
      // The string is parsed through a fresh reader from newSourceReader, so its external entities
      // are not fetched; the root element of the DOM result is then rendered to text.
      Source src = new SAXSource(newSourceReader(), sins);
      Element rsltel = doTransform(src);
      return elText(rsltel);
   }

   
   public Element doTransform(Element srcel)
      throws XMLTransformerException {
      Source src = new DOMSource(srcel);
      return doTransform(src);
   }

   public Element doTransform(Source src) throws XMLTransformerException {
      // With no node given, the transformer creates a new Document to hold the output, which is
      // why the result node is cast to Document.
      DOMResult rslt = new DOMResult();
      doTransform(src,rslt);
      Document rdoc = (Document)rslt.getNode();
      Element rsltel = rdoc.getDocumentElement();
      return rsltel;
   }

   public void doTransform(Source src, Result rslt)
         throws XMLTransformerException {
      try {
         xformer.transform(src,rslt);
      } catch (TransformerException tx) {
         fail("XML transform error", tx);
      }
   }

   /**
    * Makes a new namespace-aware reader on each call, with external general and parameter entities
    * and XInclude switched off.
    */
   private XMLReader newSourceReader() throws XMLTransformerException {
      XMLReader rdr = null;
      try {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         spf.setNamespaceAware(true);
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         spf.setXIncludeAware(false);
         rdr = spf.newSAXParser().getXMLReader();
      } catch (ParserConfigurationException pcx) {
         fail("XML source reader creation fails", pcx);
      } catch (SAXException sx) {
         fail("XML source reader creation fails", sx);
      }
      return rdr;
   }

   /**
    * Only the message survives and the cause is not attached: a TransformerException with message
    * "bad", passed with "XML transform error", yields "XML transform error: bad".
    */
   protected void fail(String msg, Exception x) throws XMLTransformerException
   {
      String fullmsg = msg + ": " + x.getMessage();
      throw new XMLTransformerException(fullmsg);
   }

   public static class XMLTransformerException extends Exception {
      public XMLTransformerException(String msg) { super(msg); }
   }


}
