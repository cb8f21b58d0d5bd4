package dralaro;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import lannetro.HNSSiGMLNonManuals;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import util.HamNameMap;

/** Converts a SiGML <code>hns_sign</code> element, as text or as a DOM element, to an HNSSign.
  * Problems do not throw: they are reported as the sign's error.
  */
public class HNSSignElementToHNS
    {
/** Map from HNS name to 8-bit value.
     */
     protected HamNameMap hnMap;

/** Create converter using the standard HamNoSys name map.
     */
     public HNSSignElementToHNS()
         {
         // This one shared map serves every conversion this converter makes.
         hnMap = HamNameMap.getStdHamNameMap();
         }

/** Convert the text of an <code>hns_sign</code> element.
     * @param hnssignel the element's text.
     * @return the sign; text that does not parse gives an empty sign whose error says why.
     */
     public HNSSign convert(String hnssignel)
         {
         HNSSign hnss = null;
         try
             {
             // The text goes in through a reader, so that parse treats it as content and not as a
             // system id.
             InputSource ins = new InputSource(new StringReader(hnssignel));
             // The document's root element is converted as if given directly, so it must be named
             // hns_sign.
             hnss = convert(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ins).getDocumentElement());
             }
         catch (Exception x)
             {
             // Any failure, including null text, ends here as an empty sign whose error holds the
             // parser's message.
             hnss = new HNSSign("", "", null, "hns_sign parse error: " + x.getMessage());
             }
         return hnss;
         }

/** Convert an <code>hns_sign</code> element: its gloss and timing attributes, the symbols of its
     * <code>hamnosys_manual</code> and the tokens of its <code>hamnosys_nonmanual</code>.
     * @param hnssignel the element.
     * @return the sign; an unknown symbol or an element of another name is reported as its error.
     */
     public HNSSign convert(Element hnssignel)
         {
         StringBuilder man = new StringBuilder();
         StringBuilder nonman = new StringBuilder();
         // A wrongly named element is still converted; the name problem is kept as the sign's
         // error.
         String err = hnssignel.getTagName().equals("hns_sign") ? null : "not an hns_sign element: " + hnssignel.getTagName();
         for (Node part = hnssignel.getFirstChild();  part != null;  part = part.getNextSibling())
             {
             // Only grandchildren are read: the symbol elements inside each part. Text and comment
             // nodes are skipped.
             for (Node ch = part.getFirstChild();  ch != null;  ch = ch.getNextSibling())
                 {
                 if (ch.getNodeType() != Node.ELEMENT_NODE)
                     continue;
                 if (part.getNodeName().equals("hamnosys_manual"))
                     {
                     int octet = hnMap.octet(ch.getNodeName());
                     // Only the first error is kept; later unknown symbols are left out of the
                     // manual with no message.
                     if (octet < 0  &&  err == null)
                         err = "unknown HamNoSys symbol: " + ch.getNodeName();
                     else if (0 <= octet)
                         man.append((char)octet);
                     }
                 else if (part.getNodeName().equals("hamnosys_nonmanual"))
                     {
                     // Tokens are joined by single spaces with none leading, so two elements give
                     // "a b".
                     if (nonman.length() != 0)
                         nonman.append(' ');
                     // The cast holds because only element nodes get this far.
                     nonman.append(HNSSiGMLNonManuals.hnsNMTokenForNMElement((Element)ch));
                     }
                 }
             }
         // Missing attributes reach the sign as null, not as empty strings.
         HNSSign hnss = new HNSSign(man.toString(), nonman.toString(), attr(hnssignel, "gloss"), err);
         hnss.setTiming(attr(hnssignel, "duration"), attr(hnssignel, "speed"), attr(hnssignel, "timescale"));
         return hnss;
         }

/** The attribute's value, or null if the element does not have it.
     */
     protected static String attr(Element el, String name)
         {
         return el.hasAttribute(name)  ?  el.getAttribute(name)  :  null;
         }
    }
