package meldaza.xml;

import java.util.ArrayList;

/**
 *   The basic client interface through which an application receives
 *   the results produced by the XMLUnitFilter as it splits an
 *   input stream into its contained <em>units</em>, where each such
 *   unit represents one complete XML document.
 *
 *   @see    XMLUnitFilter
*/

public interface XMLUnitStreamHandler
{

    /**
        Called by the XMLUnitFilter instance to notify the client of the start of a sequence of units forming an XMLUnitStream.
    **/
    void notifyBeginXMLUnitStream( );

    /**
        Called by the XMLUnitFilter instance to notify the client of the event sequence for an XML unit segment,
         which begins with a StartDocumentEvent and ends with an EndDocumentEvent.
         @param uevts List of the XMLUnitEvents constituting the new object.
    **/
    void notifyXMLUnit(ArrayList<XMLUnitEvent> uevts);

    /**
        Called by the XMLUnitFilter instance to notify the client of the closure of an XMLUnitStream.
    **/
    void notifyEndXMLUnitStream( );

}
