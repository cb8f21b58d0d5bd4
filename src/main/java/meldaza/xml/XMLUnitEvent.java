package meldaza.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
  A recorded SAX2 parsing event that can be "fed" to a content handler.
  Sequences of such events capture the content of an XML document so that
  it can be replayed later, typically by an XMLUnitReader.
**/


public interface XMLUnitEvent
{

    /**
        Feeds the receiver event to the indicated ContentHandler.
        @param chdlr  The consumer of the captured event information.
        @exception SAXException Any such exception will have originated
                                from the content-handler itself.
    **/

    public void feedToContentHandler(ContentHandler chdlr)
                throws SAXException;
}
