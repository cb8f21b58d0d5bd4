package xml;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Small class for various SAX handler ancestors to use
 * when they don't need all the standard methods.
 * N.b., this class reports warnings and errors, but rethrows fatal errors
 * (which generally are just tossed up the parser hierarchy).
 */
public class BasicSAXHandler extends DefaultHandler {
   
   protected CleanerEntityResolver eResolver;
   protected Locator xmlLocator;

   public BasicSAXHandler() {
      this(null);
   }

   public BasicSAXHandler(CleanerEntityResolver er) {
      eResolver = er;
   }

   @Override
   public InputSource resolveEntity(String publicId, String systemId)
      throws SAXException {
      // With no resolver, returning null lets the parser open the system identifier itself.
      return (eResolver == null) ? null
                                 : eResolver.resolveEntity(publicId,systemId);
   }

   @Override
   public void setDocumentLocator(Locator lctr) {
      xmlLocator = lctr;
   }

   @Override
   public void warning(SAXParseException spx) throws SAXException {
      reportSPX(spx,"SAX WARNING");
   }

   @Override
   public void error(SAXParseException spx) throws SAXException {
      reportSPX(spx,"SAX ERROR");
   }

   @Override
   public void fatalError(SAXParseException spx) throws SAXException {
      // Rethrowing stops the parse; the parser then throws this same exception out of its parse
      // call.
      throw spx; // Terminates the parse.
   }


   protected void reportSPX(SAXParseException spx, String kindtag) {
      System.out.println("####  " + kindtag + ' '
                         + XMLScanner.getSPXLocationText(spx) + ": "
                         + spx.getMessage());
   }

   // Raises a fatal error at the current document location.
   protected void fatalFormatError(String msg) throws SAXException {
      // The location comes from xmlLocator, which is null until the parser calls
      // setDocumentLocator.
      fatalError(new SAXParseException(msg, xmlLocator));
   }
}
