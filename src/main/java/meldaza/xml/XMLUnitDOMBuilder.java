package meldaza.xml;

import java.util.ArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Provides DOM building capability for XML unit segments composed at
 * the element level as a sequence of XMLUnitEvents.
 * <p>
 * Class instances essentially "package" an identity-only JAXP transform
 * around SAX2 elements from which to extract the desired DOM structure.
**/

public class XMLUnitDOMBuilder
{

    /**
     * newTransformer() with no stylesheet gives the identity transform. Its
     * TransformerConfigurationException escapes from the constructor. A Transformer must not be
     * used by two threads at once, so neither must one builder.
     */
    private final Transformer ID_TRANSFORM =
        TransformerFactory.newInstance().newTransformer( );


    /**
        Constructor for the DOM-builder capability.
        @exception TransformerException If thrown, then document-object
                                           construction will not be possible.
    **/

    public XMLUnitDOMBuilder( )
    throws TransformerException
    { }


    /**
        Builds a DOM document from the given event list. The events are "fed"
        by an XMLUnitReader instance, from which they are obtained by a JAXP
        SAXSource passed through the identity transform.
        @param uevts List of the XMLUnitEvents constituting the new object.
        @return The DOM representation corresponding to the parsed event sequence,
                or null if the transform fails.
    **/

    public Document buildDocument(ArrayList<XMLUnitEvent> uevts)
    {
        Document      unitdoc   = null;
        // This empty InputSource only serves as a token; XMLUnitReader.parse accepts no other
        // object.
        InputSource   usource   = new InputSource( );
        XMLUnitReader urdr      = new XMLUnitReader(usource, uevts);
        // The transform calls urdr.parse(usource), which replays the events into the DOM result.
        SAXSource     saxin     = new SAXSource(urdr, usource);
        DOMResult     domout    = new DOMResult( );

        try { ID_TRANSFORM.transform(saxin, domout);
              // On a failed transform the error goes to standard output and null is returned.
              unitdoc = (Document) domout.getNode( );
            }
        catch (TransformerException tx)
            { System.out.println("####  XMLUnitDOMBuilder: " + tx); }

        return unitdoc ;
    }
}
