package dralaro;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import lannetro.HSDocParameters;
import lannetro.SiGMLResolver;
import lannetro.xslth4.H2SAccess;

import xml.InvalidXMLException;
import xml.XmlElementTextGen;
import xml.XmlValidator;

/**
 * Wrapper for a  h2s Transform instance  along with other 
 * methods for SiGML text production and output
 *
 */
public class HMLToSiGML {
  protected Transformer h2sXformer;
  protected XmlElementTextGen textGenerator;
  
  /**
   * Constructor: finds the h2s stylesheet and sets up the
   * Transformer from it, together with the SiGML text generator
   * @throws HMLToSiGMLException 
   */
  public HMLToSiGML() throws HMLToSiGMLException {
    // The same stylesheet address appears in any configuration failure message, which helps locate
    // a bad setup.
    String h2saddr = HSDocParameters.getH2SSignsURI(null);
    TransformerFactory tfactory = TransformerFactory.newInstance();
    Source h2ssrc = new StreamSource(H2SAccess.xsltReader(h2saddr));
    try {
      // Compiling to Templates first separates stylesheet parsing from the Transformer it
      // produces; only the one Transformer is kept.
      Templates templates = tfactory.newTemplates(h2ssrc);
      // A Transformer is not safe for concurrent use, so an instance of this class should not
      // serve transforms from several threads at once.
      h2sXformer = templates.newTransformer();
    }
    catch (TransformerConfigurationException tcx) {
      // fail always throws, so the constructor stops here and the text generator is never built.
      fail("H2S transform set up for " + h2saddr,tcx);
    }
    try {
      textGenerator = new XmlElementTextGen(true);
    }
    catch (TransformerConfigurationException tcx) {
      fail("XmlElementTextGen creation fails",tcx);
    }
  }
  
  /**
   * Inserts the SiGML element text into the standard SiGML
   * document wrapping
   * @param sigmlsign String
   * @return String
   */
  public String sigmlSignAsDoc(String sigmlsign) {
   return HSDocParameters.wrapSiGMLDocBodyEls(sigmlsign);
  }
  
  /**
   * Renders a SiGML element (e.g. as output by sigmlSignForHML)
   * as a text string
   * @param sigmlsel Element
   * @return String
   * @throws HMLToSiGMLException
   */
  public String sigmlSignText(Element sigmlsel) throws HMLToSiGMLException {
    String sigmltxt = null;
    try {
      // fail always throws, so null is never returned.
      sigmltxt = textGenerator.getText(sigmlsel);
    }
    catch (TransformerException tx) {
      fail("SiGML text generation failure",tx);
    }
    return sigmltxt;
  }
  
  /**
   * Gets the SiGML text of an XML-formatted HamNoSys element
   * @param hmlstxt String: the text with valid XML syntax
   * @return String: SiGML text
   * @throws HMLToSiGMLException
   */
  @SuppressWarnings("resource")
  public String sigmlSignTextForHML(String hmlstxt) throws HMLToSiGMLException {
    Reader hrdr = new StringReader(hmlstxt);
    StreamSource hmlsrc =  new StreamSource(hrdr);
    DOMResult ssrslt = new DOMResult();
    generateSiGMLSign(hmlsrc,ssrslt);
    // A DOMResult created without a node is filled with a new Document by the transform, which
    // makes this cast hold.
    Document ssdoc = (Document) ssrslt.getNode();
    // If the stylesheet produces no root element, this is null and text generation receives null.
    Element ssel = ssdoc.getDocumentElement(); 
    return sigmlSignText(ssel);
  }
  
  /**
   * Gets the SiGML text for a HamNoSys element
   * @param hmlsel Element: 'symbol' element
   * @return String
   * @throws HMLToSiGMLException
   */
  public String sigmlSignTextForHML(Element hmlsel) throws HMLToSiGMLException {
    Element sigmlsel = sigmlSignForHML(hmlsel);
    return sigmlSignText(sigmlsel);
  }

  /**
   * Generate the SiGML Element for a HamNoSys Element
   * @param hmlsel Element: 'symbol' element
   * @return Element: root element of the generated SiGML
   * @throws HMLToSiGMLException
   */
  public Element sigmlSignForHML(Element hmlsel) throws HMLToSiGMLException {
    DOMResult ssrslt = new DOMResult();
    generateSiGMLSign(hmlsel,ssrslt);
    Document ssdoc = (Document) ssrslt.getNode();
    Element ssel = ssdoc.getDocumentElement(); 
    return ssel;
  }

  /**
   * Validates supplied SiGML; fails if the SiGML is invalid
   * @param sdoctxt String: SiGML document text containing just one
   *   'sign'
   * @param emptywsok boolean: if T, white space between elements is 
   *   removed before validation
   * @throws HMLToSiGMLException
   */
  public void validateSiGML(String sdoctxt,boolean emptywsok) throws HMLToSiGMLException {
    try {
      // Removes only whitespace that sits entirely between a closing '>' and the next '<';
      // whitespace inside text that also holds other characters is kept.
      String sdoc = emptywsok ? sdoctxt.replaceAll(">[\\s]+<","><") : sdoctxt;
      XmlValidator xv = new XmlValidator();
      Reader srdr = new StringReader(sdoc);
      InputSource ins = new InputSource(srdr);
      // The SiGML resolver supplies the schema or DTD references the document needs for
      // validation.
      xv.validate(ins, new SiGMLResolver());
    }
    catch (ParserConfigurationException pcx) {
      fail("parser config. error",pcx);
    }
    catch (InvalidXMLException ixx) {
      fail("SiGML invalid",ixx);
    }
    catch (SAXException sx) {
      fail("SAX error",sx);
    }
    catch (IOException iox) {
      fail("IO Error",iox);
    }
  }
  
  /**
   * Validates supplied SiGML; fails if the SiGML is invalid
   * @param sdoctxt String: SiGML document text containing just one
   *   'sign'
   * @throws HMLToSiGMLException
   */
  public void validateSiGML(String sdoctxt) throws HMLToSiGMLException {
    validateSiGML(sdoctxt,false);
  }
  
  
  /**
   * Makes a SiGML sign for a HamNoSys Element
   * @param hmlsel Element: HamNoSys element to be transformed
   * @param ssrslt Result into which the SiGML sign is written
   * @throws HMLToSiGMLException
   */
  protected void generateSiGMLSign(Element hmlsel,Result ssrslt) throws HMLToSiGMLException {
    Source hssrc = new DOMSource(hmlsel);
    generateSiGMLSign(hssrc,ssrslt);
  }

  /**
   * Transforms HamNoSys input (whatever form it takes as the Source
   * class) into SiGML Signs.
   * @param hssrc Source
   * @param ssrslt Result
   * @throws HMLToSiGMLException
   */
  protected void generateSiGMLSign(Source hssrc,Result ssrslt) throws HMLToSiGMLException {
    try {
      // Reuses the single Transformer set up in the constructor; parameters set on it would
      // persist between calls.
      h2sXformer.transform(hssrc,ssrslt);
    }
    catch (TransformerException tx) {
      fail("HML-to-SiGML transform error",tx);
    }
  }



  
  /**
   * Creates and throws an exception with a text that incorporates
   * the argument message and the 'getMessage' output of the exception
   * argument
   * @param msg String 
   * @param x Exception (e.g. SAX, IO, Transform, etc.)
   * @throws HMLToSiGMLException
   */
  protected void fail(String msg,Exception x) throws HMLToSiGMLException {
    // Only the message of the cause is kept, not the cause itself or its stack trace.
    String fullmsg = msg + ": " + x.getMessage();
    throw new HMLToSiGMLException(fullmsg);
  }
  

  

  
  
  
  /**
   * Local Exception class
   *
   */
  public static class HMLToSiGMLException extends Exception {
    public HMLToSiGMLException(String msg) {
      super(msg);
    }
  }
}
