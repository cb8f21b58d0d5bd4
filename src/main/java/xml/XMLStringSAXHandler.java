/*
 * Holds one XML document string together with a scanner of its own. When runSAXScanner is called,
 * it parses that string with itself as the SAX handler, so the inherited and any overriding
 * callbacks receive its events. Entity resolution goes through the optional resolver passed to the
 * superclass.
 */
package xml;

public class XMLStringSAXHandler extends BasicSAXHandler {

   private XMLScanner scanner;
   private String xmlDocumentText;

   public XMLStringSAXHandler(String xmlkindtag,
                              String xml1)
      throws XMLScanner.ScanException
   {
      // The constructors that take no validate flag scan without validation.
      this(xmlkindtag,null,xml1,false);
   }

   public XMLStringSAXHandler(String xmlkindtag,
                              String xml1,
                              boolean validate)
      throws XMLScanner.ScanException
   {
      this(xmlkindtag,null,xml1,validate);
   }

   public XMLStringSAXHandler(String xmlkindtag,
                              CleanerEntityResolver cer,
                              String xml1)
      throws XMLScanner.ScanException
   {
      this(xmlkindtag,cer,xml1,false);
   }

   public XMLStringSAXHandler(String xmlkindtag,
                              CleanerEntityResolver cer,
                              String xml1,
                              boolean validate)
      throws XMLScanner.ScanException
   {
      super(cer);
      // The scanner's tag, the kind tag plus "-scanner", prefixes the message of any ScanException
      // it raises.
      scanner = new XMLScanner(xmlkindtag + "-scanner",validate);
      xmlDocumentText = xml1;
   }


   protected void runSAXScanner()
      throws XMLScanner.ScanException
   {
      scanner.scanXMLText(xmlDocumentText,this);
   }

}
