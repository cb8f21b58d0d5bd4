/*
 * Validates an XML source against its DTD with a validating SAX parser whose external general and
 * parameter entities and XInclude are turned off. Each validate overload builds an InputSource and
 * ends in the InputSource form. That form resets an error count, parses with a handler that
 * reports every problem and counts recoverable errors, then throws InvalidXMLException if any were
 * counted. Reports go to the given PrintWriter, or to standard error when none was given.
 */
package xml;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import util.FileUtils;

public class XmlValidator
{
    protected SAXParser validatingParser;

    /**
     * Shared with the inner handler, which increments it; it is reset at the start of each
     * validation, so calls on one instance must not overlap.
     */
    protected int nErrors;

    protected PrintWriter printer;


    public XmlValidator()
        throws ParserConfigurationException, SAXException
    { setUpParser(); }


    public XmlValidator(PrintWriter prntr)
        throws ParserConfigurationException, SAXException
    {
        printer = prntr;
        setUpParser();
    }


    protected void setUpParser()
        throws ParserConfigurationException, SAXException
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setValidating(true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setXIncludeAware(false);
        validatingParser = spf.newSAXParser();
    }


    public void validate(InputSource ins, CleanerEntityResolver er)
        throws IOException, SAXException, InvalidXMLException
    {
        nErrors = 0;
        validatingParser.parse(ins, new VDefaultHandler(er));
        if (nErrors != 0)
        { throw new InvalidXMLException("" + nErrors + " SAX parsing error" + (nErrors == 1 ?  "." : "s.")); }
    }

    public void validate(InputSource ins)
        throws IOException, SAXException, InvalidXMLException
    { validate(ins, null); }


    public void validate(File f, CleanerEntityResolver er)
        throws IOException, SAXException, InvalidXMLException
    {
        InputSource ins = FileUtils.fileInputSource(f);
        validate(ins, er);
    }

    public void validate(File f)
        throws IOException, SAXException, InvalidXMLException
    { validate(f, null); }


    public void validate(String uri, CleanerEntityResolver er)
        throws IOException, SAXException, InvalidXMLException
    {
        InputSource ins = new InputSource(uri);
        validate(ins, er);
    }

    public void validate(String uri)
        throws IOException, SAXException, InvalidXMLException
    { validate(uri, null); }


    protected void doPrint(String s)
    {
        // Each write is flushed at once so reports appear even if parsing then stops on an
        // exception.
        if (printer == null) { System.err.print(s); }
        else { printer.print(s); printer.flush(); }
    }

    protected void doPrintLn(String s)
    {
        if (printer == null) { System.err.println(s); }
        else { printer.println(s);  printer.flush(); }
    }


    public void printSAXParseException(SAXParseException e)
    { printSAXParseException(e, ""); }

    public void printSAXParseException(SAXParseException e, String kind)
    {
        String systemId = e.getSystemId();
        int lineNum = e.getLineNumber();
        int colNum = e.getColumnNumber();
        if (systemId != null) { doPrint(systemId); }
        // A location line is printed only when the system id or line number is known, as "a.xml,
        // at [3,5], ERROR:"; the message always follows on its own line, indented two spaces.
        if (lineNum >= 0) { doPrint(", at [" + lineNum + (colNum >= 0 ? "," + colNum : "") + "]"); }
        if ((systemId != null) || (lineNum >= 0))
        { doPrintLn((kind == null || kind.isEmpty( ) ?  "" : ", " + kind) + ":"); }

        String exMsg = e.getMessage();
        doPrintLn("  " + exMsg);
    }


    protected class VDefaultHandler extends DefaultHandler
    {
        protected CleanerEntityResolver eResolver;

        public VDefaultHandler(CleanerEntityResolver er)
        { eResolver = er; }


        public void warning(SAXParseException e)
            throws SAXException
        { printSAXParseException(e, "WARNING"); }

        public void error(SAXParseException e)
            throws SAXException
        { nErrors++; printSAXParseException(e, "ERROR"); }

        /**
         * A fatal error is printed and then rethrown, which ends the parse, so validate exits with
         * this SAXException rather than InvalidXMLException; it is not added to the error count.
         */
        public void fatalError(SAXParseException e)
            throws SAXException
        { printSAXParseException(e, "FATAL ERROR"); throw e; }


        public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException
        {
            InputSource src = null;
            // With no resolver the method returns null, which under SAX lets the parser resolve
            // the entity itself.
            if (eResolver != null) { src = eResolver.resolveEntity(publicId, systemId); }
            return src;
        }
    }

}
