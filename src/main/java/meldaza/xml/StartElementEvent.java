package meldaza.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 *  SAX2 "start element" parsing event for recording in an XMLUnitReader
 *  instance. Used by the XMLUnitFilter to record each XML-element start
 *  encountered during SAX2 parsing.
**/

public final class StartElementEvent
    implements XMLUnitEvent
{

   /**
        Static allocation of an "empty" singular Attributes instance for
        use whenever any such element-start is found to carry no Attribute
        values--as is typically the case.
   **/

    private static Attributes EMPTY_ATTRS = new AttributesImpl();

   /**
        The URI of the underlying element whose start is being recorded.
   **/

    private String uri;

   /**
        The local (namespace-trimmed) name of the underlying element
        whose start is being recorded.
   **/

    private String lName;

   /**
        The qualified (prefixed) name of the underlying element
        whose start is being recorded.
   **/

    private String qName;

   /**
        The list of Attributes corresponding to the element-start being
        recorded. Where the element has attributes, the value of THIS field
        is a copy of the underlying parser's attributes list, since the
        parser may reuse its own list.
   **/

    private Attributes attrs;

    /**
        Constructor which records the extracted SAX2 ContentHandler.startElement
        event parameters in the resulting event. Note that the attrs parameter
        value is copied here to an independent Attributes instance, unless it
        is empty, in which case the shared empty instance is used.
        @param uri   URI string-value of the element being opened.
        @param lname Local-name string-value of the element being opened.
        @param qname Qualified-name string-value of the element being opened.
        @param attrs List of Attributes for the element being opened.
    **/

    public StartElementEvent(String uri, String lname, String qname,
                             Attributes attrs)
    {   this.uri   = uri;
        lName      = lname;
        qName      = qname;
        // Copied because a SAX parser may reuse its Attributes object after startElement returns.
        // All attribute-free events share one empty instance. A null attrs throws
        // NullPointerException here.
        this.attrs = (attrs.getLength( ) == 0) ? EMPTY_ATTRS :
                                                 new AttributesImpl(attrs);
    }


    /**
        @see XMLUnitEvent#feedToContentHandler(ContentHandler)
        @exception SAXException Any such exception will have originated
                                from the receiving content-handler.
    **/
    public void feedToContentHandler(ContentHandler chdlr)
    throws SAXException
    {
        // Passes the stored copy, not the parser's original list.
        chdlr.startElement(uri, lName, qName, attrs);
    }


}
