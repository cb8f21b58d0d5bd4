package alsatia;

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

import util.ResourceUtils;

import xml.InvalidXMLException;
import xml.XmlElementTextGen;
import xml.XmlValidator;

/**
 * Convert gSiGML to gHamNoSys "signs" (elements).
 *
 */
public class GToHNSSignSiGML {

	
	/**
	 * Classpath-relative stylesheet path, resolved to a full URI through ResourceUtils before it
	 * is compiled.
	 */
	protected static final String G_TO_H_URI_STANDARD = "alsatia/gToHNSSignSiGML.xsl";
	
	/**
	 * A single Transformer is reused for every conversion; javax.xml.transform.Transformer is not
	 * thread-safe, so one instance must not run conversions concurrently.
	 */
	protected Transformer g2hXformer;
	protected XmlElementTextGen textGenerator;
	
	/**
	 * Prepare for gSiGML to gHNS sign transformations.
	 */
	public GToHNSSignSiGML()
	throws GToHNSException {
		this(G_TO_H_URI_STANDARD); }
	
	/**
	 * Prepare for gSiGML to gHNS sign transformations,
	 * with customization based on parameter XSLT template.
	 * @param g2huri XSLT template to use
	 */
	public GToHNSSignSiGML(String g2huri)
	throws GToHNSException {
		String fullg2huri = ResourceUtils.getLocalURI(g2huri);
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Source g2hsrc = new StreamSource(fullg2huri);
		
		// A bad stylesheet fails here, at construction, rather than on the first conversion.
		try {
			Templates templates = tfactory.newTemplates(g2hsrc);
			this.g2hXformer = templates.newTransformer(); }
		catch (TransformerConfigurationException tcx) {
			// fail always throws, so a constructed object never holds a null transformer or text
			// generator.
			fail("Bad g-to-h xform uri (" + fullg2huri + ")", tcx); }
		
		try {
			this.textGenerator = new XmlElementTextGen(true); }
		catch (TransformerConfigurationException tcx) {
			fail("XmlElementTextGen creation fails", tcx); }
	}
	
	/**
	 * Wrap gSiGML sign in "document" elements,
	 * like "signingspace" and "sigml".
	 * @return gSiGML sign text, wrapped as document text
	 */
	public String sigmlSignAsDoc(String sigmlsign) {
		return HSDocParameters.wrapSiGMLDocBodyEls(sigmlsign); }
	
	/**
	 * Given a sign XML element, produce the string
	 * containing its XML text.
	 * @param sigmlsel sign element to render as text
	 * @return string containing the element's XML text
	 * @exception GToHNSException unable to generate the text.
	 */
	public String hnsSignElementText(Element sigmlsel)
	throws GToHNSException {
		// Starts as null only to satisfy definite assignment; fail always throws, so null is never
		// returned.
		String sigmltxt = null;
		
		/***
		 * Convert the element to XML text:
		 */
		try {
			sigmltxt = this.textGenerator.getText(sigmlsel); }
		catch (TransformerException tx) {
			fail("SiGML text generation failure", tx); }
		
		return sigmltxt;
	}  
	   	
	/**
	 * Given a gSiGML-sign XML-format text string,
	 * return the string containing the <b>H</b>amburg <b>N</b>otation
	 * <b>S</b>ystem equivalent of the gSiGML element.
	 * @param gsstr string containing gSiGML-sign text to convert
	 * @return string containing HNS-sign text
	 * @exception GToHNSException unable to generate HNS.
	 */
	public String hnsSignTextForGSiGML(String gsstr)
	throws GToHNSException {
		// The text is parsed by the transformer itself and is not validated first; malformed XML
		// surfaces as a GToHNSException.
		Reader gsrdr = new StringReader(gsstr);
		StreamSource gssrc = new StreamSource(gsrdr);
		DOMResult hnssrslt = new DOMResult();
		
		generateHNSSign(gssrc, hnssrslt);
		// The DOMResult was created without a target node, so the transformer supplies a new
		// Document and the cast holds.
		Document hnssdoc = (Document)hnssrslt.getNode();
		Element hnssel = hnssdoc.getDocumentElement();
				
		return hnsSignElementText(hnssel); }
	
	/**
	 * Given a gSiGML-sign XML element (e.g., a "hns_sign" element
	 * that occurs in a valid gSiGML document),  produce the string
	 * containing the XML-text of an <b>H</b>amburg <b>N</b>otation
	 * <b>S</b>ystem equivalent of the gSiGML element.
	 * @param gsel gSiGML-sign element to convert
	 * @return string containing HNS-sign text
	 * @exception GToHNSException unable to generate HNS.
	 */
	public String hnsSignTextForGSiGML(Element gsel)
	throws GToHNSException {
		Element hnssel = hnsSignForGSiGML(gsel);
		return hnsSignElementText(hnssel);     
	}
	
	/**
	 * Given a gSiGML-sign XML element (e.g., a "hns_sign" element
	 * that occurs in a valid gSiGML document),  produce a new
	 * element holding the HamNoSys sign structure.
	 * @param gsel gSiGML-sign element to convert
	 * @return generated HNS-sign element
	 * @exception GToHNSException unable to generate HNS.
	 */
	public Element hnsSignForGSiGML(Element gsel)
	throws GToHNSException {
		DOMResult hnssrslt = new DOMResult();
		
		generateHNSSign(gsel, hnssrslt);
		Document hnssdoc = (Document)hnssrslt.getNode();
		Element hnssel = hnssdoc.getDocumentElement();
		
		return hnssel; }
	
	/**
	 * Returns normally only when the text validates; parser, validity, SAX and IO failures all
	 * become GToHNSException. SiGMLResolver is used to resolve external references.
	 */
	public void validateSiGML(String sdoctxt)
	throws GToHNSException {
		try {
			XmlValidator xv = new XmlValidator();
			Reader srdr = new StringReader(sdoctxt);
			InputSource ins = new InputSource(srdr);
			xv.validate(ins, new SiGMLResolver()); }
		catch (ParserConfigurationException pcx) {
			fail("parser config. error", pcx); }
		catch (InvalidXMLException ixx) {
			fail("SiGML invalid", ixx); }
		catch (SAXException sx) {
			fail("SAX error", sx); }
		catch (IOException iox) {
			fail("IO Error", iox); }
	}
	
	/**
	 * Convert given <b>g</b>SiGML sign element to HNS <b>sign</b>
	 * "sub-elements," per given arguments.
	 */
	protected void generateHNSSign(Element gsel, Result hnssrslt)
	throws GToHNSException {
		// Only the given element's subtree is the transform source, not the document that contains
		// it.
		Source gssrc = new DOMSource(gsel);
		generateHNSSign(gssrc, hnssrslt);     
	}
	
	/**
	 * Convert given <b>g</b>SiGML sign element to HNS <b>sign-document</b>,
	 * per given arguments.
	 */
	protected void generateHNSSign(Source gssrc, Result hnssrslt)
	throws GToHNSException {
		try {
			this.g2hXformer.transform(gssrc, hnssrslt); }
		catch (TransformerException tx) {
			// GToHNSException keeps only the message text, so this printed trace is the only
			// record of the original stack.
			tx.printStackTrace();
			fail("G-SiGML-to-HNS-Sign transform error", tx); }
	}
	
	/**
	 * Never returns normally; callers rely on this to leave no field or result unset.
	 */
	protected void fail(String msg, Exception x)
	throws GToHNSException {
		// A cause with a null message yields text ending in "null".
		String fullmsg = msg + ": " + x.getMessage();
		throw new GToHNSException(fullmsg);
	}
	
	
	public static class GToHNSException
	extends Exception {
		public GToHNSException(String msg) { super(msg); }
	}
}
