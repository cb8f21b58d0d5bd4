package lannetro;

import dralaro.HMLToSiGML;
import dralaro.HNSSign;
import dralaro.HNSSignElementToHNS;
import dralaro.HNSToHML;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import xml.BasicSAXHandler;
import xml.XmlElementTextGen;

/**
 * The <code>SiGMLDocHNSToGestural</code> class converts the
 * <code>hns_sign</code> elements of a SiGML document into their
 * equivalent gestural SiGML (<code>hamgestural_sign</code>)
 * elements, and provides the resulting document text together
 * with any conversion errors.
 */
public class SiGMLDocHNSToGestural
{
    protected HNSSignElementToHNS hstohConverter;
    protected HNSToHML htohConverter;
    protected HMLToSiGML htosConverter;

    protected String sigmlDocText;
    protected String sigmlDocElementType;

    protected DocumentBuilder docBuilder;
    protected Document sigmlDoc;

    protected String gesturalSiGMLDocText;
    protected int gesturalErrorCount;
    protected String gesturalErrorText;
    
    private final boolean DO_SHOW_HML;

    /**
     * Convert the HamNoSys elements of a SiGML document to their
     * corresponding gestural SiGML elements. Signs that cannot be
     * converted are replaced with an empty gestural sign.
     */
    public SiGMLDocHNSToGestural(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final String sigmltext
    )
    throws SiGMLConvertException
    {
        this(hstoh, htoh, htos, sigmltext, "sigml");
    }

    /**
     * Convert the HamNoSys elements of a SiGML-like document to their
     * corresponding gestural SiGML elements. Signs that cannot be
     * converted are replaced with an empty gestural sign.
     * The specified <code>doceltype</code> is the type of the document's root
     * element; document text prior to the start of that element is stripped
     * out by the conversion.
     */
    public SiGMLDocHNSToGestural(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final String sigmltext,
        final String doceltype
    )
    throws SiGMLConvertException
    {
        this(hstoh, htoh, htos, sigmltext, doceltype, false);
    }

    /**
     * Convert the HamNoSys elements of a SiGML-like document to their
     * corresponding gestural SiGML elements. Signs that cannot be
     * converted are replaced with an empty gestural sign.
     * The specified <code>doceltype</code> is the type of the document's root
     * element; document text prior to the start of that element is stripped
     * out by the conversion.
     * If <code>showhml</code> is <code>true</code>, the intermediate HML
     * of each sign is logged to the standard error stream.
     */
    public SiGMLDocHNSToGestural(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final String sigmltext,
        final String doceltype,
        final boolean showhml
    )
    throws SiGMLConvertException
    {
        hstohConverter = hstoh;
        htohConverter = htoh;
        htosConverter = htos;
        sigmlDocText = sigmltext;
        sigmlDocElementType = doceltype;
        DO_SHOW_HML = showhml;

        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setIgnoringComments(true);

        try {
            docBuilder = dbf.newDocumentBuilder();
        }
        catch ( ParserConfigurationException pcx ) {
            fail("doc-builder", pcx);
        }
        // Reached only if no exception was thrown, because fail always throws.
        docBuilder.setEntityResolver(new SiGMLResolver());
        docBuilder.setErrorHandler(new BasicSAXHandler(null));

        buildSiGMLDocument();
        doConvertSiGML();
    }

    /**
     * Get the gestural SiGML document text produced
     * by the conversion.
     */
    public String getGesturalSiGMLDoc()
    {
        return gesturalSiGMLDocText;
    }

    /**
     * Get the number of errors generated for a gestural
     * SiGML document conversion.
     */
    public int getGesturalErrorCount()
    {
        return gesturalErrorCount;
    }

    /**
     * Get the error text rendered from the
     * conversion attempt.
     */
    public String getGesturalErrorText()
    {
        return gesturalErrorText;
    }

    /**
     * Make a DOM tree for the given SiGML text document.
     */
    protected void buildSiGMLDocument()
    throws SiGMLConvertException
    {
        String sigmltxt = sigmlDocText;

        // Text before the root element's start tag, such as an XML declaration or DOCTYPE, is
        // dropped. If the tag is not found, the whole text is parsed.
        final String docelbegin = SiGMLTagDefs.EL_BEG(sigmlDocElementType);
        final int i = sigmltxt.indexOf(docelbegin);
        if ( 0 <= i )
            sigmltxt = sigmltxt.substring(i);
        final Reader srdr = new StringReader(sigmltxt);

        InputSource sins = new InputSource(srdr);
        try {
            sigmlDoc = docBuilder.parse(sins);
        }
        catch ( IOException iox ) {
            fail("parse", iox);
        }
        catch ( SAXException sx ) {
            fail("parse", sx);
        }
    }

    /**
     * Replaces each <code>hns_sign</code> element of the document
     * with its gestural equivalent, then generates the resulting
     * document text, recording any errors.
     */
    protected void doConvertSiGML()
    {
        gesturalErrorCount = 0;
        gesturalErrorText = "";

        final Element SIGML_DOC_EL = sigmlDoc.getDocumentElement();
        final NodeList DOC_CHILDREN = SIGML_DOC_EL.getChildNodes();
        final int N = DOC_CHILDREN.getLength();
        int sign_ix = 0;

        // The loop index stays valid while replacing, because replaceChild swaps one node for one
        // node, so the child list length is unchanged.
        for ( int i = 0; i != N; i++ ) {
            final Node NODE = DOC_CHILDREN.item(i);
            final String NODE_TAG = NODE.getNodeName();
            final int NODE_TYPE = NODE.getNodeType();

            // Only direct children of the root are converted; nested hns_sign elements are left as
            // they are.
            if ( (NODE_TYPE == Node.ELEMENT_NODE)
                && NODE_TAG.equals(
                    "hns_sign") ) {
                final Element HNS_S_EL = (Element)NODE;
                doConvertHNSSignElement(HNS_S_EL);

                // Any error from rendering the sign's own text or from converting it is counted
                // once. Each error is tagged with the sign's position among hns and gestural
                // signs.
                if ( gesturalSignError != null ) {
                    final String gloss = HNS_S_EL.getAttribute("gloss");

                    gesturalErrorCount++;
                    
                    gesturalErrorText =
                        gesturalErrorText + gesturalSignError +
                            " [Sign: " + sign_ix + " Gloss: \"" + gloss + "\"]" +
                                SiGMLTagDefs.EOL;
                }
                // gesturalSign is never null here unless emptyGesturalEl itself failed.
                SIGML_DOC_EL.replaceChild(gesturalSign, NODE);
            }
            // sign_ix counts both sign kinds, so the reported index is the sign's position in the
            // document, starting at 0.
            if ( (NODE_TYPE == Node.ELEMENT_NODE) 
                 && (    NODE_TAG.equals("hns_sign")
                      || NODE_TAG.equals("hamgestural_sign")
                    )
               )
                sign_ix += 1;
        }

        makeElText(SIGML_DOC_EL);
        // The XML declaration is added in front of the text rendered from the root element.
        final String sigmlhdr = HSDocParameters.getSiGMLXMLDecl(null);
        gesturalSiGMLDocText = sigmlhdr + elText;

        // A rendering failure of the whole document leaves elText null, so the text becomes the
        // header followed by "null".
        if ( elTextError != null ) {
            gesturalErrorCount++;
            
            gesturalErrorText =
                gesturalErrorText + elTextError + SiGMLTagDefs.EOL;
        }
    }

    /**
     * Uses multiple intermediate operations to get a
     * gestural SiGML sign element from a <code>hns_sign</code>
     * element.
     */
    protected transient Element gesturalSign;
    protected transient String gesturalSignError;
    protected void doConvertHNSSignElement(
        final Element hel
    )
    {
        gesturalSign = null;
        gesturalSignError = null;

        // The element's text is rendered only to record any rendering error; hnssignel is not read
        // afterwards.
        makeElText(hel);
        final String hnssignel = elText;
        gesturalSignError = elTextError;

        final HNSSign hnssign = hstohConverter.convert(hel);
        // HML conversion is attempted only when HNS parsing reported no error.
        if ( hnssign.error() == null ) {
            try {
                final Element hml = htohConverter.hmlSign(hnssign);
                logHMLIfNeeded(hml);

                final Element gsigml = htosConverter.sigmlSignForHML(hml);
                // Imported so the converted element belongs to sigmlDoc and can replace a child of
                // its root.
                gesturalSign = (Element) sigmlDoc.importNode(gsigml, true);
            }
            catch ( HNSToHML.HNSToHMLException hhx ) {
                gesturalSignError = "HNSToHML error: " + hhx.getMessage();
            }
            catch ( HMLToSiGML.HMLToSiGMLException hsx ) {
                gesturalSignError = "HMLToSiGML error: " + hsx.getMessage();
            }
            catch ( DOMException dx ) {
                gesturalSignError = "import error: " + dx.getMessage();
            }
        }
        else
            gesturalSignError = "HNSElementToHNS error: " + hnssign.error();

        if ( gesturalSign == null )
            gesturalSign = emptyGesturalEl(hnssign.gloss());
    }

    /**
     * Note: logs HML to standard error stream.
     * @param hml - The HML corresponding to some HNS
     */
    private void logHMLIfNeeded(final Element hml) {
        if (DO_SHOW_HML) {
            final String gloss = (hml == null) ? "unknown" : hml.getAttribute("gloss");

            System.err.println("########  HML -- gloss: " + gloss + "  ########");
            if (hml == null) {
                System.err.println("null");
            } else {
                // makeElText overwrites the shared elText and elTextError fields. elText is saved
                // and restored so logging does not disturb the caller; elTextError is not
                // restored.
                final String saveet = elText;
                makeElText(hml);
                final String hmltxt = elText;
                elText = saveet;
                System.err.println(hmltxt);
            }
        }
    }

    /**
     * Create a hamgestural null sign with the given gloss.
     */
    protected Element emptyGesturalEl(
        final String gloss
    )
    {
        Element gsel = null;
        try {
            gsel = sigmlDoc.createElement("hamgestural_sign");
            gsel.setAttribute("gloss", gloss);
        }
        catch ( DOMException dx ) {
            // This overwrites any earlier conversion error message for the sign.
            gesturalSignError = "g-sign create: " + dx.getMessage();
        }
        return gsel;
    }

    // storage values below to return iterated element data
    protected transient String elText;
    protected transient String elTextError;
    /**
     * Generates textual output for element into text-type
     * fields elText and elTextError.
     */
    protected void makeElText(final Element el) {
        makeElText(el, false);
    }

    /**
     * Generates textual output for element into text-type
     * fields elText and elTextError.
     */
    protected void makeElText(
        final Element el,
        final boolean doxmldecl
    )
    {
        // Both fields are reset first, so a failure leaves elText null and only the error set.
        elText = null;
        elTextError = null;

        try {
            // A new text generator is created on each call.
            final XmlElementTextGen etgen = new XmlElementTextGen(true, doxmldecl);
            elText = etgen.getText(el);
        }
        catch ( TransformerException tx ) {
            elTextError = "convert: " + tx.getMessage();
        }
    }

    /**
     * Throws an exception with a message built from the
     * given message and the given exception.
     */
    protected void fail(
        final String msg,
        final Exception x
    )
    throws SiGMLConvertException
    {
        final String fullmsg =
            "SiGMLDocHNSToGestural: " + msg + ": " + x.getMessage();
        throw new SiGMLConvertException(fullmsg);
    }

    /**
     * Exception class for <code>SiGMLDocHNSToGestural</code> errors.
     */
    public static class SiGMLConvertException
    extends Exception
    {
        public SiGMLConvertException(final String msg) {
            super(msg);
        }
    }
}
