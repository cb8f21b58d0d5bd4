package meldaza.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 *  Document-closure event, recorded by the XMLUnitFilter as the last
 *  event of each document unit in an XML unit stream.
**/

public final class EndDocumentEvent
    implements XMLUnitEvent
{

    /**
        @see XMLUnitEvent#feedToContentHandler(ContentHandler)
    **/
    public void feedToContentHandler(ContentHandler chdlr)
        throws SAXException
    {
        // Carries no data; it only closes the replayed unit document.
        chdlr.endDocument( );
    }
}
