package meldaza.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 *  SAX2 "end element" parsing event for recording in an XMLUnitReader
 *  instance. Used by the XMLUnitFilter to record each XML-element end
 *  encountered during SAX2 parsing.
**/

public final class EndElementEvent
    implements XMLUnitEvent
{


   /**
        The URI of the underlying element whose end is being recorded.
   **/

    private String uri;

   /**
        The local (namespace-trimmed) name of the underlying element
        whose end is being recorded.
   **/

    private String lName;

   /**
        The qualified (prefixed) name of the underlying element
        whose end is being recorded.
   **/

    private String qName;


    /**
        Constructor which records the extracted SAX2 ContentHandler.endElement
        event parameters in the resulting event.
        @param uri   URI string-value of the element being closed.
        @param lname Local-name string-value of the element being closed.
        @param qname Qualified-name string-value of the element being closed.
    **/

    public EndElementEvent(String uri, String lname, String qname)
    {   this.uri   = uri;
        // Names are kept as passed; Strings are immutable, so they stay valid after the parser
        // moves on.
        lName      = lname;
        qName      = qname;
    }


    /**
        @see XMLUnitEvent#feedToContentHandler(ContentHandler)
        @exception SAXException Any such exception will have originated
                                from the receiving content-handler.
    **/
    public void feedToContentHandler(ContentHandler chdlr)
    throws SAXException
    {
        // Replays the same three names the filter received, in the same order of arguments.
        chdlr.endElement(uri, lName, qName);
    }


}
