package meldaza.xml;

import java.util.ArrayList;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *  An XMLReader whose parse operation "plays back" a pre-acquired list of
 *  SAX2 parsing events to its content handler. The parse call succeeds only
 *  when the received <code>input</code> parameter is the same InputSource
 *  with which the reader was initialized.
 *  <p>
 *  Implementing the "feed events" model as a reader allows a captured
 *  document to be used directly with JAXP facilities, for instance as a
 *  SAXSource for DOM-building of an XMLUnitEvent-captured document segment.
**/

public class XMLUnitReader
    implements XMLReader
{
   /**
        The only InputSource accepted by the <code>parse</code> method.
   **/

    private final InputSource FIXED_DUMMY_SOURCE;

    /**
        The PRESET list of parsing events that will be "played back"
        in response to any legal <code>parse</code> call.
    **/

    private final ArrayList<XMLUnitEvent>  EVENTS;

    /**
        The current content handler with which this XMLReader is
        registered.
   **/
    private ContentHandler   contentHandler;

    /**
        The current error handler with which this XMLReader is
        registered, if one has been registered.
   **/
    private ErrorHandler     errorHandler;


    /**
     * The event list is stored as given, not copied. parse compares its argument to fixsrc by
     * reference, so only this exact object is accepted; an equal one is not.
     */
    public XMLUnitReader(InputSource fixsrc, ArrayList<XMLUnitEvent> events)
    {
        FIXED_DUMMY_SOURCE = fixsrc;
        EVENTS             = events ;
    }


    // XMLReader IMPLEMENTATION METHODS /////////////////////////////////////


   /**
        @see org.xml.sax.XMLReader#parse(InputSource)
        @exception SAXException If the received input parameter is not
                                the value of the contained
                                <code>FIXED_DUMMY_SOURCE</code> field.
   **/

    public void parse(InputSource input)
        throws SAXException
    {   if (input != FIXED_DUMMY_SOURCE)
            throw new SAXException("XMLUnitReader: invalid parse source.");
        // With no content handler set, a valid parse returns without replaying anything.
        if (contentHandler != null)
            { for (XMLUnitEvent uevt : EVENTS) uevt.feedToContentHandler(contentHandler); }
    }


   /**
        @see org.xml.sax.XMLReader#parse(String)
        @exception SAXException This method never returns normally.
   **/
    public void parse(String systemid)
                throws SAXException
    {
             // Always throws: this reader can only be driven through parse(InputSource).
             throw new SAXException("XMLUnitReader does not "
                                    + "parse from SystemID.");
    }


   /**
        @see org.xml.sax.XMLReader#getContentHandler
   **/

    public ContentHandler getContentHandler( )
    {   return contentHandler;
    }


   /**
        @see org.xml.sax.XMLReader#getDTDHandler
   **/
    public DTDHandler getDTDHandler( )
    {
        // setDTDHandler ignores its argument, so this stays null.
        return null;
    }


   /**
        @see org.xml.sax.XMLReader#getEntityResolver
   **/

    public EntityResolver getEntityResolver( )
    {
        // setEntityResolver ignores its argument, so this stays null.
        return null;
    }


   /**
        @see org.xml.sax.XMLReader#getErrorHandler
   **/

    public ErrorHandler getErrorHandler( )
    {   return errorHandler;
    }


   /**
        @see org.xml.sax.XMLReader#getFeature
        @return Always returns the value <code>false</code>, as this reader
                does not implement any features.
   **/

    public boolean getFeature(String name)
    {
        // setFeature accepts any name silently, so this stays false for every feature.
        return false;
    }


   /**
        @see org.xml.sax.XMLReader#getProperty
        @return Always returns the value <code>null</code>, as this reader
                does not implement any properties.
   **/

    public Object getProperty(String name)
    {
        return null;
    }


   /**
        @see org.xml.sax.XMLReader#setContentHandler
   **/

    public void setContentHandler(ContentHandler chdlr)
    {
        // Must be set before parse for any events to be delivered.
        contentHandler = chdlr;
    }


   /**
        @see org.xml.sax.XMLReader#setDTDHandler
   **/

    public void setDTDHandler(DTDHandler dhdlr)
    {
    }


   /**
        @see org.xml.sax.XMLReader#setEntityResolver
   **/

    public void setEntityResolver(EntityResolver erslvr)
    {
    }


   /**
        @see org.xml.sax.XMLReader#setErrorHandler
   **/

    public void setErrorHandler(ErrorHandler ehdlr)
    {   errorHandler = ehdlr;
    }


   /**
        @see org.xml.sax.XMLReader#setFeature
   **/

    public void setFeature(String name, boolean feature)
    {
    }


   /**
        @see org.xml.sax.XMLReader#setProperty
   **/

    public void setProperty(String name, Object property)
    {
    }

}
