/*
 * Serializes a DOM element to text through an identity transformer, whose settings fix XML output,
 * the encoding and whether a declaration is written. The getText forms write into one StringWriter
 * that each call empties and reuses, so calls on one instance must not overlap. The one-argument
 * getText then splits that text into tags, drops comments, and puts one tag per line, indented by
 * nesting depth when the constructor asked for it. The prefix-and-suffix form returns the text as
 * serialized, and writeText sends it to the caller's writer.
 */
package xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import util.StringUtils;

public class XmlElementTextGen
{
    protected static final String INDENT_STR = "  ";
    protected static final int INDENT_UNIT = INDENT_STR.length();
    protected static final String DOUBLE_EOL = StringUtils.EOL + StringUtils.EOL;
    protected static final int EOL_LEN = StringUtils.EOL.length();
    protected static final int DOUBLE_EOL_LEN = EOL_LEN + EOL_LEN;

    protected static final String STD_ENCODING = "utf-8";

    /**
     * Made without a stylesheet, so it copies the element as is; only the constructor's output
     * properties shape the text.
     */
    protected Transformer idXformer;


    protected StringWriter outWriter;

    /**
     * Indentation is done by indentedLinesForPureXML rather than by the transformer, whose indent
     * property is never set.
     */
    protected boolean doIndent;


    public XmlElementTextGen(boolean doindent)
        throws TransformerConfigurationException
    {
        this(doindent, false);
    }

    public XmlElementTextGen(boolean doindent, boolean doxmldecl)
        throws TransformerConfigurationException
    {
        this(doindent, STD_ENCODING, doxmldecl);
    }

    public XmlElementTextGen(boolean doindent, String encoding, boolean doxmldecl)
        throws TransformerConfigurationException
    {
        this(doindent, encoding, doxmldecl, 2048);
    }

    public XmlElementTextGen(boolean doindent, String encoding, boolean doxmldecl, int bufsize)
        throws TransformerConfigurationException
    {
        TransformerFactory tfactory = TransformerFactory.newInstance();
        idXformer = tfactory.newTransformer();

        idXformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // The property names the omission, so the flag is inverted: asking for a declaration sets
        // "no".
        idXformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                                    (doxmldecl ? "no" : "yes"));
        idXformer.setOutputProperty(OutputKeys.ENCODING, encoding);

        doIndent = doindent;

        outWriter = new StringWriter(bufsize);
    }


    public String getText(Element el)
        throws TransformerException
    {
        // Clear the outgoing stream buffer
        outWriter.getBuffer().setLength(0);

        Source src = new DOMSource(el);

        Result rslt = new StreamResult(outWriter);

        idXformer.transform(src, rslt);

        outWriter.flush();

        String txt = outWriter.toString();
        // When the serialized text ends in two line ends, one is cut off, so "...</a>" followed by
        // two EOLs keeps just one.
        if (txt.endsWith(DOUBLE_EOL)) { txt = txt.substring(0, (txt.length() - EOL_LEN)); }

        String xmllines = (doIndent ? indentedLinesForPureXML(txt) : linesForPureXML(txt));

        return xmllines;
    }

    public String getText(Element el, String prfx, String sffx)
        throws TransformerException
    {
        // Unlike the one-argument form, the text is returned as serialized, with the prefix and
        // suffix in the same buffer; a null prefix or suffix is skipped.
        StringBuffer outbuf = outWriter.getBuffer(); outbuf.setLength(0); // Clear the outgoing stream buffer

        if (prfx != null) { outWriter.write(prfx); }
        Source src = new DOMSource(el);

        Result rslt = new StreamResult(outWriter);

        idXformer.transform(src, rslt);

        if (sffx != null) { outWriter.write(sffx); }

        outWriter.flush();

        String txt = outbuf.toString();

        return txt;
    }


    public void writeText(Element el, Writer wrtr)
        throws TransformerException
    {
        Source src = new DOMSource(el);

        Result rslt = new StreamResult(wrtr);

        idXformer.transform(src, rslt);

        // The transform has already finished when the flush runs; a flush failure means the text
        // was not written, and is reported as a transform failure.
        try { wrtr.flush(); } catch (IOException iox) { throw new TransformerException(iox); }
    }


    // Assumes "pure" XML w/o CDATA and with *only* valid tags
    public static String indentedLinesForPureXML(String xml)
    {
        String[] tags = tagsForPureXML(xml);
        int N = tags.length;

        Pattern tgpat = Pattern.compile("<([^ >]*)");

        StringBuilder sbuf = new StringBuilder(xml.length() + (N * 8));

        // curil is the indent of the tag being written and futil the indent for the next one; an
        // opening tag raises only futil, so its children, not itself, move right.
        int curil = 0;
        int futil = 0;
        for (int i=0; i!=N; i++)
            {
                String tag = tags[i];
                if (tag.endsWith("/>")) { /* Self-closing: no indent */ }
                else if (tag.startsWith("</"))
                    {
                        // A closing tag lowers both levels before it is printed so it lines up
                        // with its opening tag; the zero check keeps the depth from going negative
                        // on an unmatched close.
                        if (0 != curil) { curil--; futil--; }
                    }
                else if (tag.startsWith("<?") || tag.startsWith("<!"))
                    { /* processing instructions and declarations: no indent change */ }
                else
                    {
                        // opening tag => modify for self-closing if immediate-follower is close.
                        if ((i+1) < N)
                            {
                                // The group takes the element name up to the first space or '>',
                                // so "<b x='1'>" yields "b" and is compared with the exact string
                                // "</b>".
                                Matcher xmatch = tgpat.matcher(tag); xmatch.find();
                                String test = ("</" + xmatch.group(1) + ">");
                                if (test.equals(tags[i+1])) /* self-closing: no extra-indent */
                                    {
                                        // An empty element collapses to one line: "<b>" then
                                        // "</b>" becomes "<b/>", the close is skipped, and the
                                        // depth is unchanged. Tracing "<a>", "<b>", "</b>", "</a>"
                                        // gives "<a>" at depth 0, "<b/>" at 1 and "</a>" at 0.
                                        tag = (tag.substring(0, tag.length()-1) + "/>");
                                        i++;
                                    }
                                else { futil++; } // Non-self-closing: extra-indent
                            }
                        else { futil++; }
                    }

                for (int k=0; k!=curil; k++) { sbuf.append(INDENT_STR); }
                sbuf.append(tag).append(StringUtils.EOL);

                curil = futil;
            }

        String result = sbuf.toString();
        sbuf = null;

        return result;
    }

    // Assumes "pure" XML w/o CDATA and with *only* valid tags
    public static String linesForPureXML(String xml)
    {
        String[] tags = tagsForPureXML(xml);
        StringBuilder sbuf = new StringBuilder(xml.length() + (tags.length * 3));

        for (String tag : tags)
            {
                sbuf.append(tag).append(StringUtils.EOL);
            }

        String xlines = sbuf.toString();
        sbuf.setLength(0); sbuf = null;

        return xlines;
    }


    private static String[] tagsForPureXML(String xml)
    {
        String xmlxcmmt = xml; // ASSUME no comments
        // Comments are removed first so text inside them is not picked up as tags; the regex is
        // compiled only when a comment marker is present.
        if (0 <= xml.indexOf("<!--"))
            { // ASSUME no nested comments - remove and replace with empty.
                Pattern recmmt = Pattern.compile("<!--([^-]|-[^-])*-->", Pattern.DOTALL);
                xmlxcmmt = recmmt.matcher(xml).replaceAll("");
            }

        // Each match runs from a '<' to the next '>', and only these matches reach the output;
        // text between tags is not matched.
        Pattern elpat = Pattern.compile("<[^>]*>");
        Matcher xmatch = elpat.matcher(xmlxcmmt);

        ArrayList<String> tagsal = new ArrayList<String>(xmlxcmmt.length() / 8);
        while (xmatch.find()) { tagsal.add(xmatch.group()); }
        int N = tagsal.size();

        String[] tags = new String[N]; tagsal.toArray(tags); tagsal.clear();

        return tags;
    }
}
