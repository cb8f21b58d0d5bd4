package dralaro;

import lannetro.HNSSiGMLNonManuals;
import lannetro.SiGMLTagDefs;

import util.StringUtils;

/** Writes an HNSSign as the text of a SiGML <code>hns_sign</code> element.
  */
public class HNSSignToElementText
    {
     protected HNSManualConverter manConverter;
     protected HNSNonManualConverter nonManConverter;

/** Create a writer using the standard converters.
     */
     public HNSSignToElementText()
         {
         manConverter = new HNSManualConverter();
         nonManConverter = new HNSNonManualConverter();
         }

/** Create the <code>hns_sign</code> element text for a sign: its gloss and timing as attributes, then its non-manual and manual elements.
     * @param sign the sign to be written.
     * @return the element text, ending with a line end.
     */
     public String hnsSignElement(HNSSign sign)
         {
         // 200 is only the starting capacity; longer signs grow the buffer.
         StringBuilder buf = new StringBuilder(200);
         buf.append(SiGMLTagDefs.EL_BEG("hns_sign"));
         // Null values are left out, so HNSSignElementToHNS reads them back as null.
         appendAttr(buf, "gloss", sign.gloss());
         appendAttr(buf, "duration", sign.duration());
         appendAttr(buf, "speed", sign.speed());
         appendAttr(buf, "timescale", sign.timeScale());
         // The start tag is closed before the children; both converters indent their elements by
         // two spaces.
         buf.append('>').append(StringUtils.EOL);
         // Non-manual elements are written before the manual ones.
         nonManConverter.convert(sign.nonMan(), "  ", buf);
         manConverter.convert(sign.man(), "  ", buf);
         buf.append(SiGMLTagDefs.EL_CLOSE("hns_sign")).append(StringUtils.EOL);
         return buf.toString();
         }

/** Append an attribute definition, escaped, unless its value is null.
     */
     protected static void appendAttr(StringBuilder buf, String name, String val)
         {
         if (val != null)
             buf.append(' ').append(SiGMLTagDefs.ATTR_DEF(name, HNSSiGMLNonManuals.xmlAttrValueString(val)));
         }
    }
