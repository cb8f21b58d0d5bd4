package meldaza.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 *  Document-opening event, recorded by the XMLUnitFilter as the first
 *  event of each document unit in an XML unit stream.
**/

public final class StartDocumentEvent
    implements XMLUnitEvent
{

    /**
        @see XMLUnitEvent#feedToContentHandler(ContentHandler)
    **/
    public void feedToContentHandler(ContentHandler chdlr)
        throws SAXException
    {
        // Carries no data; it opens each replayed unit document.
        chdlr.startDocument( );
    }
}
