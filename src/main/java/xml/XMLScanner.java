package xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Generic SAX XML Scanner
 *
 *  1. Defer entity resolution, getting content, etc. to the handler.
 *  2. Warnings and non-fatal errors are left to the handler's
 *     warning(SAXParseException) and error(SAXParseException) methods.
 *  3. Parse failures are thrown up as ScanException's, with the
 *     input tag, source and (where known) line/column in the message.
 */
public class XMLScanner {
   public static class ScanException extends Exception {
      public ScanException(String msg) { super(msg); }
   }
   
   public final static String SAX_NAMESPACES =
      "http://xml.org/sax/features/namespaces";
   public final static String SAX_NS_PREFIXES =
      "http://xml.org/sax/features/namespace-prefixes";
   public final static String SAX_STRING_INTERN =
      "http://xml.org/sax/features/string-interning";
   public final static String SAX_EXTERNAL_GENERAL_ENTITIES =
      "http://xml.org/sax/features/external-general-entities";
   public final static String SAX_EXTERNAL_PARAMETER_ENTITIES =
      "http://xml.org/sax/features/external-parameter-entities";




   protected String inputTag;
   protected SAXParser saxParser;
      
   
      
   /**
    * Create a generic XML Scanner, with given context and validation mode.
    */
	public XMLScanner(String intag) throws ScanException {
		this(intag, true);
	}

   public XMLScanner(String intag, boolean validate) throws ScanException {
      inputTag = intag;
      setUpParser(validate);
   }



   //////////  public methods:  //////////
   
   /**
    * Scan a given XML context, given as an InputSource.
    */
   public void scanXML(InputSource insrc, DefaultHandler hndlr)
         throws ScanException {
      runParser(insrc,hndlr);
   }

   /**
    * Scan a given XML context, using the XML document URI.
    */
   public void scanXML(String inuri, DefaultHandler hndlr)
         throws ScanException {
      runParser(inuri,hndlr);
   }

   /**
    * Scan a given XML document string.
    */
	public void scanXMLText(String txt, DefaultHandler hndlr)
		   throws ScanException {
		Reader txtrdr = new StringReader(txt);
		InputSource insrc = new InputSource(txtrdr);
		runParser(insrc,hndlr);
	}


   /**
    * (Basic "friend function".)  Compose the URI=... and Line.Col
    *  information trailer for a parse mishap report.
    */
   public static String getSPXLocationText(SAXParseException spx)
   {
      String sysid = spx.getSystemId();
      if (sysid == null) sysid = "[unknown]";
      // Example: line 3, column 14, no system id gives "(Line.Col)URI=(3.14)[unknown]".
      return "(Line.Col)URI=(" + spx.getLineNumber() + '.'
                               + spx.getColumnNumber() + ')'
             + sysid;
   }

   /**
    * (Basic "friend function".)  Compose the Line.Col
    *  information trailer for a parse mishap report.
    */
   public static String getSPXLineColText(SAXParseException spx)
   {
      return "(Line.Col)=(" + spx.getLineNumber() + '.'
                             + spx.getColumnNumber() + ')';
   }





   //////////  protected methods:  //////////
   /**
    * In-depth setup of the SAX parser.
    */
   protected void setUpParser(boolean validate) throws ScanException {
	   SAXParserFactory spf = SAXParserFactory.newInstance();
	   spf.setValidating(validate);
	   // Namespace awareness with prefixes off gives handlers URIs and local names, not xmlns
	   // attributes.
	   spf.setNamespaceAware(true);
	   try
	   {
	      spf.setFeature(SAX_NAMESPACES, true);
	      spf.setFeature(SAX_NS_PREFIXES, false);
	      // Interned names let handlers compare element names with ==.
	      spf.setFeature(SAX_STRING_INTERN, true);
	      // External entities are not loaded, so entity content reaches the handler only through
	      // resolveEntity.
	      spf.setFeature(SAX_EXTERNAL_GENERAL_ENTITIES, false);
	      spf.setFeature(SAX_EXTERNAL_PARAMETER_ENTITIES, false);
	      spf.setXIncludeAware(false);
	      saxParser = spf.newSAXParser();
	   }
	   catch (SAXNotRecognizedException nrx)
	   {
	      // Any setup failure becomes a ScanException, so saxParser is never left null after
	      // construction.
	      abort(nrx.toString());
	   }
	   catch (SAXNotSupportedException nsx)
	   {
	      abort(nsx.toString());
	   }
	   catch (ParserConfigurationException pcx)
	   {
	      abort(pcx.toString());
	   }
	   catch (SAXException sx)
	   {
	      abort(sx.toString());
	   }
	}

   /**
    * Scan a (generally dynamic) XML input source, using given context
    *  and source tags to identify the source specifics if something
    *  goes wrong.
    */
   protected void runParser(InputSource insrc, DefaultHandler hndlr)
         throws ScanException {
      // getSystemId is null for string input, so the message reads "null" there.
      String srcpfx = inputTag + ' ' + insrc.getSystemId();
      try {
         saxParser.parse(insrc, hndlr);
      } catch (SAXParseException spx) {
         abort(srcpfx + ' '
               + getSPXLineColText(spx) + ": " + spx.getMessage());
      } catch (SAXException sx) {
         abort(srcpfx + ": " + sx.getMessage());
      } catch (IOException iox) {
         abort(srcpfx + ": " + iox.getMessage());
      }
   }

   /**
    * Scan a document (from or with respect to a URI), using given
    * context and source tags to identify the source specifics if something
    * goes wrong.
    */
   protected void runParser(String inuri, DefaultHandler hndlr)
         throws ScanException {
      String srcpfx = inputTag + ' ' + inuri;
      try {
         saxParser.parse(inuri, hndlr);
      } catch (SAXParseException spx) {
         abort(srcpfx + ' '
               + getSPXLineColText(spx) + ": " + spx.getMessage());
      } catch (SAXException sx) {
         abort(srcpfx + ": " + sx.getMessage());
      } catch (IOException iox) {
         abort(srcpfx + ": " + iox.getMessage());
      }
   }
   
   
   /*
    * Blow up, out, and away.
    */
   protected void abort(String msg) throws ScanException {
      throw new ScanException(msg);
   }

}
