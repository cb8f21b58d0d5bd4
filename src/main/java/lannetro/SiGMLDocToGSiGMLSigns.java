package lannetro;

import dralaro.HMLToSiGML;
import dralaro.HNSSignElementToHNS;
import dralaro.HNSToHML;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import util.NetUtils;

import xml.BasicSAXHandler;
import xml.XmlElementTextGen;

/**
 * Top level container of <code>GSiGMLSign</code> objects
 * for a <code>sigml</code> Document. A <code>base_uri</code>
 * attribute on the document's root element, if present,
 * is resolved against the given base URI to give the base
 * URI used for the document's signs.
 */
public class SiGMLDocToGSiGMLSigns
{
    protected URI baseURI;
    protected HNSSignElementToHNS hstohConverter;
    protected HNSToHML htohConverter;
    protected HMLToSiGML htosConverter;
    protected XmlElementTextGen xmlTextGen;

    protected InputSource sigmlSource;
    protected DocumentBuilder docBuilder;

    protected Document sigmlDoc;
    protected Element sigmlElement;

    protected GSiGMLSign[] gsSigns;

    /**
     * Creates a new <code>SiGMLDocToGSiGMLSigns</code> object,
     * using a sign structure defined in a <code>String</code>
     * as the input sign structure, with no base URI.
     */
    public SiGMLDocToGSiGMLSigns(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen,
        final String sigmltext
    )
    throws SignGenException
    {
        this(hstoh, htoh, htos, xtgen, null, sigmltext);
    }

    /**
     * Creates a new <code>SiGMLDocToGSiGMLSigns</code> object,
     * using a sign structure defined in a <code>String</code>
     * as the input sign structure.
     */
    public SiGMLDocToGSiGMLSigns(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen,
        final URI base,
        final String sigmltext
    )
    throws SignGenException
    {
        baseURI = base;
        setConverters(hstoh, htoh, htos, xtgen);
        makeSiGMLSourceFromString(sigmltext);
        processSiGMLSource();
    }

    /**
     * Creates a new <code>SiGMLDocToGSiGMLSigns</code> object,
     * using a sign structure defined in an <code>InputStream</code>
     * as the input sign structure.
     * @param hstoh HNS sign element converter
     * @param htoh HamNoSys to HML converter
     * @param htos HML to SiGML converter
     * @param xtgen XML Text generator
     * @param base Base URI of the document
     * @param sigmlins Stream of SiGML text
     */
    public SiGMLDocToGSiGMLSigns(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen,
        final URI base,
        final InputStream sigmlins
    )
    throws SignGenException
    {
        baseURI = base;
        setConverters(hstoh, htoh, htos, xtgen);
        makeSiGMLSourceFromStream(sigmlins);
        processSiGMLSource();
    }

    /**
     * Gets the sign structures obtained from the
     * input SiGML text document. <code>HamNoSys</code>
     * elements found in the document are converted to
     * <code>HamGestural</code> data.
     */
    public GSiGMLSign[] getSigns() {
        return gsSigns;
    }

    protected void setConverters(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen
    )
    {
        hstohConverter = hstoh;
        htohConverter = htoh;
        htosConverter = htos;
        xmlTextGen = xtgen;
    }
    
    protected void makeSiGMLSourceFromString(
        final String doctext
    )
    {
        final Reader srdr = new StringReader(doctext);
        sigmlSource = new InputSource(srdr);
    }
    
    protected void makeSiGMLSourceFromStream(
        final InputStream docins
    )
    {
        sigmlSource = new InputSource(docins);
    }
    
    protected void processSiGMLSource()
    throws SignGenException
    {
        makeDocumentBuilder();
        buildSiGMLDocument();
        
        // The parse sets sigmlElement or throws, so this check only guards against an unexpected
        // missing document element.
        if ( sigmlElement != null ) {
            updateBaseURI();
            generateSignsData();
        }
    }
    
    protected void makeDocumentBuilder()
    throws SignGenException
    {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        dbf.setIgnoringElementContentWhitespace(true);

        try {
            docBuilder = dbf.newDocumentBuilder();
        }
        catch ( ParserConfigurationException pcx ) {
            fail("doc-builder", pcx);
        }
        docBuilder.setEntityResolver(new SiGMLResolver());
        docBuilder.setErrorHandler(new BasicSAXHandler(null));
    }

    protected void buildSiGMLDocument()
    throws SignGenException
    {
        try {
            sigmlDoc = docBuilder.parse(sigmlSource);
            sigmlElement = sigmlDoc.getDocumentElement();
        }
        catch ( IOException iox ) {
            fail("parse", iox);
        }
        catch ( SAXException sx ) {
            fail("parse", sx);
        }
    }

    protected void updateBaseURI()
    {
        final Attr buattr = sigmlElement.getAttributeNode("base_uri");
        final String docbase = (buattr == null ? null : buattr.getValue());
        // The document's base_uri attribute is resolved against the base URI passed in; when the
        // attribute is absent, the resolution uses null.
        baseURI = NetUtils.getResolvedURI(baseURI, docbase);
        if ( docbase != null )
            System.out.println( "####  SiGMLDoc, revised base URI: " +
                (baseURI == null ? "[null]" : baseURI.toASCIIString()) );
    }

    protected void generateSignsData()
    {
        final NodeList children = sigmlElement.getChildNodes();
        // Only the direct children of the root element are processed.
        final SiGMLChildNodesProcessor scnprocessor =
            new SiGMLChildNodesProcessor(
                hstohConverter, htohConverter, htosConverter,
                xmlTextGen, baseURI, sigmlDoc, children);
        // The sign array is still unset if generateSignsData never ran, so getSigns then returns
        // null.
        gsSigns = scnprocessor.getSigns();
    }
    
    protected void fail(
        final String msg,
        final Exception x
    )
    throws SignGenException
    {
        // Always throws, so callers rely on the code after the catch not running when it is
        // called.
        final String fullmsg = "SiGMLDocToGSiGMLSigns: " + msg + ": " + x.getMessage();
        throw new SignGenException(fullmsg);
    }
    
    /**
     * Exception class for errors in the SiGMLDocToGSiGMLSigns class.
     */
    public static class SignGenException
    extends Exception
    {
        public SignGenException(final String msg) {
            super(msg);
        }
    }
}
