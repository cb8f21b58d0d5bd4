package xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.BytesEncodingChecker;
import util.InputStreamAsBytes;

/*
 * Given an array of bytes, make a (hopefully accurate, and XML declared, if
 *  possible) string decoding of the bytes, including the XML declaration.
 *  
 */
public class XMLBytesDecoder {
   private static final String ENC_DECL_SINGLE_QUOTE =
      "encoding\\s*=\\s*'([^']+)'";
   private static final String ENC_DECL_DOUBLE_QUOTE =
      "encoding\\s*=\\s*\"([^\"]+)\"";
   private static final String XML_DECL_BEGIN = "<?xml";
   private static final String XML_DECL_END = "?>";
   /**
    * The declaration ends at the first '?', so a '?' inside an attribute value cuts the match
    * short.
    */
   private static final String XML_DECL =
      "<\\?xml[^\\?]*\\?>";

   
   public static void main(String[] args) throws IOException {
      if (args.length != 1)
         System.out.println("Usage: java -cp ... xml.XMLBytesDecoder path");
      else {
         InputStreamAsBytes inb;
         try (InputStream fins = new FileInputStream(args[0])) { inb = new InputStreamAsBytes(fins); }
         XMLBytesDecoder xbd = new XMLBytesDecoder(inb.getBytes());
         System.out.println("########  XML:  ########");
         System.out.print(xbd.getXMLString());
         System.out.println("########  (End XML)  ########");
      }
   }


   private final static Pattern XML_DECL_PATTERN = Pattern.compile(XML_DECL);

   private final static String UTF8_ENCODING = "UTF-8";
   private final static String ISO_ENCODING = "ISO-8859-1";
   
   protected final static String DEFAULT_ENCODING = "UTF-8";
   
   private byte[] bytes;
   private String result;
   private boolean explicitEncChecked;
   private String explicitEnc;
   private BytesEncodingChecker encChecker;
   private String defaultEncoding;
      
   /**
    * Decodes the byte-array with cheap-to-determine encoding information
    * or UTF-8 default encoding
    */
   public XMLBytesDecoder(byte[] inb) throws IOException {
      this(inb,DEFAULT_ENCODING); 
   }

   /**
    * Decodes the byte-array with cheap-to-determine encoding information,
    * and the passed in default encoding if no explicit xml decl encoding
    * is found
    */
   public XMLBytesDecoder(byte[] inb, String dfltenc) throws IOException {
      bytes = inb;
      defaultEncoding = dfltenc;
      explicitEncChecked = false;
      explicitEnc = null;
      // Determine (cheap) encoding in upshot
      encChecker = new BytesEncodingChecker(bytes);

         // if know 16 bit, decode in that encoding;
         //  else if known UTF-8, decode as UTF-8;
         //  else, seek an explicit encoding in an 8-bit XML decl.
         String NON_XML_ENC =
            encChecker.encodingIsKnown16Bit() ? encChecker.encodingForUCS16()
            :
            encChecker.encodingIsKnownUTF8() ? UTF8_ENCODING
            : null;
         System.out.println("####  Basic byte-level encoding: " +
                            (NON_XML_ENC == null ? "NONE" : NON_XML_ENC));
            
         // The declaration is consulted only when the byte-level check gives no encoding, so a
         // 16-bit or UTF-8 result overrides any declared encoding.
         if (NON_XML_ENC == null)
            checkFor8BitXMLEncoding();
            
         // Decode in NON_XML_ENC, else the XML-declared encoding,
         //  else defaultEncoding, skipping any BOM:
         String ENC = (NON_XML_ENC != null) ? NON_XML_ENC
                                            : (explicitEnc != null) ? explicitEnc
                                                                    : defaultEncoding;
         // The BOM bytes are skipped so the decoded string starts with "<" and not with U+FEFF.
         int NSKIP = encChecker.countBOMPrefixBytes();
         result = encChecker.getDecodedString(ENC,NSKIP);
      }
      
      /**
       * Return the (XML-declared) string decoding
       */
      public String getXMLString() { return result; }
      
      /**
       * Return the explicitly XML-declared encoding (or null if none found)
       */
      public String explicitXMLEncoding() {
         // The scan runs lazily, at most once; after the constructor's byte check it is skipped,
         // even when that check found nothing.
         if (!explicitEncChecked) {
            explicitEncChecked = true;
            explicitEnc = explicitEncoding(result);
         }
         return explicitEnc;
     }

      
      /*
       * Quick check:  If first five bytes are '<', '?', 'x', 'm' and 'l',
       *  then scan for first '?', '>' byte pair.  If found, take the
       *  'encoding=...' from that XML decl.  The check is picky and
       *  assumes an ASCII-compatible 8-bit layout.
       */
      protected void checkFor8BitXMLEncoding() throws UnsupportedEncodingException
      {
         byte[] thebytes = bytes;
         final int N = thebytes.length;
         if (5 <= N)
         {
            String s5 = new String(thebytes, 0, 5, ISO_ENCODING);
            if (s5.equals(XML_DECL_BEGIN))
            {
               // The search starts at index 4, the 'l' of "<?xml", because no "?>" can begin
               // earlier.
               int i=4, ii=N - 1;
               // The loop stops at the first "?>" pair; it never reads past byte N-1, since i+1
               // stays below N.
               while (i != ii)
               {
                  if (thebytes[i] == '?' && thebytes[i + 1] == '>')
                     ii = i;
                  else
                     ++i;
               }
            
               // If i < N - 1, we found the "?>" end tag at [i,i+1].
               // From byte 0 on, then, we could have an explicit xml encoding:
               if (i != N - 1)
               {
                  String THE_XML_DECL =
                     new String(thebytes, 0, i + 2, ISO_ENCODING);
                  explicitEnc = xmlDeclEncoding(THE_XML_DECL);
               }
            } 
         }
         // Marking this checked stops explicitXMLEncoding from rescanning the decoded string, even
         // when nothing was found.
         explicitEncChecked = true; // if this check fails, do not check again.
      }
         
         
      /**
       * Given a string expected to be in the form of an XML-declaration
       * (e.g. from getXMLString()), return a string representation of the
       * encoding (if any), or null (if not found, etc.).
       */
      public static String explicitEncoding(String xml1)
      {
         Matcher xdmatcher = XML_DECL_PATTERN.matcher(xml1);
         // lookingAt requires the declaration at the very start; a declaration after leading
         // whitespace or a BOM gives null.
         return xdmatcher.lookingAt() ? xmlDeclEncoding(xdmatcher.group())
                                      : null;
      }

      protected static String xmlDeclEncoding(String xmldecl)
      {
         return xmlDeclEncoding(xmldecl,null);
      }

      protected static String xmlDeclEncoding(String xmldecl,
                                              String dfltenc)
      {
         String enc = null;
         Matcher encmatcher =
            Pattern.compile(ENC_DECL_DOUBLE_QUOTE).matcher(xmldecl);
         // Double quotes are tried first; single quotes only when no double-quoted value appears.
         if (encmatcher.find())
         {
            enc = encmatcher.group(1);
         }
         else
         {
            encmatcher = Pattern.compile(ENC_DECL_SINGLE_QUOTE).matcher(xmldecl);
            if (encmatcher.find())
               enc = encmatcher.group(1);
         }
         
         if (enc != null)
            System.out.println("####  XML-declared-encoding=" + enc);
            
         return (enc == null) ? dfltenc : enc;
      }
}
