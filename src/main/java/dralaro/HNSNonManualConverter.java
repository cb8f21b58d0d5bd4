package dralaro;

import lannetro.HNSSiGMLNonManuals;
import lannetro.SiGMLTagDefs;

import util.StringUtils;

/** Basic HamNoSys to SiGML conversion class for non-manuals.
  */
public class HNSNonManualConverter
    {
/** Create converter.
     */
     public HNSNonManualConverter()
         {
         super();
         }

/** Append a sequence of HamNoSys non-manuals as child elements of a <CODE>hamnosys_nonmanual</CODE> element to a <CODE>StringBuilder</CODE>.
     * @param hnsnonman non-manuals to be written.
     * @param indent indentation to be written at beginning of each line.
     * @param hnsbuf <CODE>StringBuilder</CODE> to which new text is appended.
     */
     public void convert(String hnsnonman, String indent, StringBuilder hnsbuf)
         {
         // Blank or null non-manuals produce no element at all, not an empty one.
         String nmstr = hnsnonman == null  ?  ""  :  hnsnonman.trim();
         if (nmstr.length() != 0)
             {
             hnsbuf.append(indent).append(SiGMLTagDefs.EL_OPEN("hamnosys_nonmanual")).append(StringUtils.EOL);
             for (String fullnmtag:nmstr.split("\\s+"))
                 {
                 // Tags without a known element name are skipped, so the element may end up with
                 // no children.
                 String childtag = HNSSiGMLNonManuals.hnsNMElementTagSafe(fullnmtag);
                 String aid = HNSSiGMLNonManuals.hnsNMAttrName(fullnmtag);
                 String aval = HNSSiGMLNonManuals.hnsNMAttrValueFull(fullnmtag);
                 if (childtag != null)
                     {
                     String nmchild = SiGMLTagDefs.EL_ALL(childtag, SiGMLTagDefs.ATTR_DEF(aid, aval));
                     hnsbuf.append(indent).append("  ").append(nmchild).append(StringUtils.EOL);
                     }
                 }
             hnsbuf.append(indent).append(SiGMLTagDefs.EL_CLOSE("hamnosys_nonmanual")).append(StringUtils.EOL);
             }
         }

/** Create a String containing a <CODE>hamnosys_nonmanual</CODE> element with its child elements. 
     * @param hnsnonman non-manuals to be written.
     * @param indent indentation to be written at beginning of each line.
     * @return textual representation of XML <CODE>hamnosys_nonmanual</CODE> element, or <CODE>null</CODE> if <CODE>hnsnonman</CODE> is <CODE>null</CODE>.
     */
     public String nonManElement(String hnsnonman, String indent)
         {
         String nmel = null;
         // A non-null but empty string still allocates and yields the empty string, since convert
         // writes nothing; only null gives null.
         int len = hnsnonman == null  ?  0  : 60 + hnsnonman.length()*40;
         if (len != 0)
             {
             StringBuilder hnsbuf = new StringBuilder(len);
             convert(hnsnonman, indent, hnsbuf);
             nmel = hnsbuf.toString();
             hnsbuf.setLength(0);
             }
         return nmel;
         }

/** Create a String containing a <CODE>hamnosys_nonmanual</CODE> element, using default indentation of <CODE>"  "</CODE>. 
     * @param hnsnonman non-manuals to be written.
     * @return textual representation of XML <CODE>hamnosys_nonmanual</CODE> element.
     */
     public String nonManElement(String hnsnonman)
         {
         return nonManElement(hnsnonman, "  ");
         }
    }
