package dralaro;

import lannetro.SiGMLTagDefs;

import util.HamNameMap;
import util.StringUtils;

/** Class providing conversion of String representations of HamNoSys manual
  * notation to formatted HamNoSys XML declarations.
  */
public class HNSManualConverter
    {
/** Map from HNS name to 8-bit value and back again.
     */
     protected HamNameMap hnMap;

/** Create converter using the standard HamNoSys name map.
     */
     public HNSManualConverter()
         {
         hnMap = HamNameMap.getStdHamNameMap();
         }

/** Create a <code>hamnosys_manual</code> element containing sequence of values for ORDERED manuals as a String of bytes.
     * @param hnsman byte string of values for HamNoSys symbols in the correct order for writing.
     * @param indent indentation prefix for each line to be created
     */
     public void convert(String hnsman, String indent, StringBuilder hnsbuf)
         {
         // A null manual string produces an empty hamnosys_manual element rather than no element.
         String man = hnsman == null  ?  ""  :  hnsman;
         hnsbuf.append(indent).append(SiGMLTagDefs.EL_OPEN("hamnosys_manual")).append(StringUtils.EOL);
         for (int N = man.length(), i = 0;  i != N;  ++i)
             {
             // Each char holds one 8-bit symbol code; masking to 0xFF keeps the lookup within the
             // byte range.
             String htok = hnMap.hamName(0xFF & man.charAt(i));
             hnsbuf.append(indent).append("  ").append(SiGMLTagDefs.EL_ALL(htok)).append(StringUtils.EOL);
             }
         hnsbuf.append(indent).append(SiGMLTagDefs.EL_CLOSE("hamnosys_manual")).append(StringUtils.EOL);
         }

/** Create a String containing a <code>hamnosys_manual</code> element containing a sequence of tags representing an ORDERED list of manuals.
     * @param hnsman byte string of values for HamNoSys symbols in the correct order for writing.
     * @param indent indentation prefix for each line to be created
     */
     public String manElement(String hnsman, String indent)
         {
         // Capacity guesses 25 characters per symbol element plus 40 for the enclosing tags.
         StringBuilder buf = new StringBuilder(40 + (hnsman == null  ?  0  :  hnsman.length()*25));
         convert(hnsman, indent, buf);
         String man = buf.toString();
         buf.setLength(0);
         return man;
         }
    }
