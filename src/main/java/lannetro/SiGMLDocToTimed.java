/*
 * Parses a SiGML text and a CAS text into DOM documents with one shared builder, then walks the
 * SiGML root's hns_sign and hamgestural_sign children in step with the signStart children of the
 * first CAS frames element. For each pair whose glosses agree, the frame durations after that
 * signStart are summed, scaled by speed and timescale, and written as the sign's duration
 * attribute. All the work happens inside the constructor, which sets errorTag before each phase so
 * a thrown SiGMLConvertException names the failing step. Afterwards the accessors return the
 * serialized document and the serialization error tally.
 */
package lannetro;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import xml.BasicSAXHandler;
import xml.XmlElementTextGen;

/* SiGMLDocToTimed sets the duration of each sign in a SiGML document from
 * the summed frame durations of the matching sign in a CAS document,
 * adjusted for the sign's speed and timescale.
 */

public class SiGMLDocToTimed
{

    //-----------------------------------------------------------------------------------//

    public static class SiGMLConvertException extends Exception
        { public SiGMLConvertException(String msg) {super(msg) ;} }

    //-----------------------------------------------------------------------------------//

    protected String sigmlDocText ;
    protected String sigmlDocElementType ;
    protected String casDocText ;
    protected String casDocElementType ;
    protected DocumentBuilder docBuilder ;
    protected Document sigmlDoc ;
    /**
     * Parsed CAS input, read only by doConvertSiGML to supply per-sign frame timing.
     */
    protected Document casDoc ;

    /**
     * Result text: an XML declaration followed by the serialized SiGML root, set at the end of
     * doConvertSiGML.
     */
    protected String gesturalSiGMLDocText ;
    protected int gesturalErrorCount ;
    protected String gesturalErrorText ;
    protected String errorTag ;
    /**
     * Fixed at construction; when false, logHMLIfNeeded returns at once and prints nothing.
     */
    private final boolean DO_SHOW_HML ;


//-----------------------------------------------------------------------------------//
//-----------------------------  Constructor ----------------------------------------//
//-----------------------------------------------------------------------------------//

public SiGMLDocToTimed(String sigmltext, String cas)
throws SiGMLConvertException
{
   this(sigmltext, cas, "sigml") ;
}

public SiGMLDocToTimed(String sigmltext, String cas,String doceltype)
throws SiGMLConvertException
{
   this(sigmltext, cas,doceltype, false) ;
}

    public SiGMLDocToTimed(String sigmltext, String cas, String doceltype, boolean loghml)
           throws SiGMLConvertException
    {
      sigmlDocText = sigmltext ;
      sigmlDocElementType = doceltype ;
      casDocText = cas ;
      // The CAS root tag is always "CAS", so buildDocument trims the CAS text to start at that
      // element's begin tag.
      casDocElementType = "CAS" ;
      DO_SHOW_HML = loghml ;

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance() ;
      dbf.setValidating(false) ;
      dbf.setIgnoringElementContentWhitespace(true) ;

      try {
         errorTag = "" ;
         // fail always throws, so docBuilder is never left null when execution reaches the
         // resolver setup below.
         docBuilder = dbf.newDocumentBuilder() ;
      } catch (ParserConfigurationException pcx)
        { fail("Document Builder", pcx) ; } 

      docBuilder.setEntityResolver( new SiGMLResolver() ) ;
      docBuilder.setErrorHandler( new BasicSAXHandler(null) ) ;

      // Try to interpret source; create Document objects

      errorTag = "SiGML " ;
      sigmlDoc = buildDocument(sigmlDocText, sigmlDocElementType) ;

       // Try to interpret CAS source; create Document objects

      errorTag = "CAS " ;
      // Both documents must be built before doConvertSiGML, which reads sigmlDoc and casDoc
      // together.
      casDoc = buildDocument(casDocText, casDocElementType) ;

      // Perform actual conversion

      errorTag = "Processing" ;
      doConvertSiGML() ;
   }

//-----------------------------------------------------------------------------------//
//---------------------------------  Accessors  -------------------------------------//
//-----------------------------------------------------------------------------------//

   public String getGesturalSiGMLDoc()
       { return gesturalSiGMLDocText ; }

   public int getGesturalErrorCount()
       { return gesturalErrorCount ; }

   public String getGesturalErrorText()
       { return gesturalErrorText ; }


//-----------------------------------------------------------------------------------//
//----------------------  Document and Node Conversion Routines  --------------------//
//-----------------------------------------------------------------------------------//


   protected Document buildDocument(String sigmltxt, String elBegin)
   throws SiGMLConvertException
   {
      Document newDoc = null ;

      // Any text before the first begin tag of the requested element is dropped before parsing; if
      // the tag is absent, the whole text is parsed unchanged.
      String docelbegin = SiGMLTagDefs.EL_BEG(elBegin) ;
      int i = sigmltxt.indexOf(docelbegin) ;
      if (0 <= i)
         { sigmltxt = sigmltxt.substring(i) ; }

      Reader srdr = new StringReader(sigmltxt) ;
      InputSource sins = new InputSource(srdr) ;

      try {
         newDoc = docBuilder.parse(sins) ;
      } catch (IOException iox) { fail("Badly-formed", iox) ; }
        catch (SAXException sx) { fail("Badly-formed", sx) ; }

      // Reached only after a successful parse, because each catch calls fail, which throws.
      return newDoc ;
   }

   //-----------------------------------------------------------------------------------//


   protected void doConvertSiGML()
   {

     Element SIGML_DOC_EL ;
     NodeList DOC_CHILDREN ;

     int N ;

     int sigml_ix = 0, sign_ix = 0;

     gesturalErrorCount = 0 ;
     gesturalErrorText = "" ;

        // Find the frames element of the CAS document, then step through
        // the SiGML signs and the CAS signStart nodes together.
        // If the glosses don't match, log an error.
        // Else sum the frame durations up to the next signStart and set the
        // sign's duration to that sum multiplied by the speed and divided by the timescale.

       SIGML_DOC_EL = sigmlDoc.getDocumentElement() ;
        DOC_CHILDREN = SIGML_DOC_EL.getChildNodes() ;
        N = DOC_CHILDREN.getLength() ;

        int cas_ix = 0;



        Element CAS_DOC_EL = casDoc.getDocumentElement() ;
        NodeList CAS_FRAMES = CAS_DOC_EL.getChildNodes() ;
         // Skips non-element children and elements with other names to find the first element
         // named frames under the CAS root.
         while (cas_ix < CAS_FRAMES.getLength() &&
             (CAS_FRAMES.item(cas_ix).getNodeType() != Node.ELEMENT_NODE
             || !CAS_FRAMES.item(cas_ix).getNodeName().equals("frames"))) {cas_ix++;}

          // Null when the CAS root has no frames element; CASN then becomes 0, so every SiGML sign
          // meets the default CAS gloss "null".
          NodeList CAS_CHILDREN = (cas_ix < CAS_FRAMES.getLength())? CAS_FRAMES.item(cas_ix).getChildNodes() : null;


        int CASN =  CAS_CHILDREN == null ? 0 : CAS_CHILDREN.getLength();

     cas_ix = 0;

        // Runs while either side still has nodes, and each pass consumes at most one sign from
        // each side. Pairing is purely positional: a mismatch advances both sides anyway, with no
        // resynchronisation.
        while (sigml_ix < N || cas_ix < CASN) {

             while( sigml_ix < N
                   && ( DOC_CHILDREN.item(sigml_ix).getNodeType() != Node.ELEMENT_NODE
                        || (!DOC_CHILDREN.item(sigml_ix).getNodeName().equals("hns_sign")
						     && !DOC_CHILDREN.item(sigml_ix).getNodeName().equals("hamgestural_sign"))
                      )  ) { sigml_ix++ ; }

             Element NODE =
		           ((sigml_ix < N) ? (Element)DOC_CHILDREN.item(sigml_ix) : null) ;



            while( cas_ix < CASN
                   && ( CAS_CHILDREN.item(cas_ix).getNodeType() != Node.ELEMENT_NODE
                        || (!CAS_CHILDREN.item(cas_ix).getNodeName().equals("signStart"))
                      )  ) { cas_ix++ ; }

             Node CASNODE =  cas_ix < CASN ? CAS_CHILDREN.item(cas_ix) : null;

             // Literal "null" stands for a missing sign or a missing gloss attribute, so two
             // gloss-less signs still compare as equal.
             String SiGMLGloss = "null";
             if (NODE != null)
				{
                Node glossAttr = NODE.getAttributes().getNamedItem("gloss") ;
                if(glossAttr != null)
                     SiGMLGloss = glossAttr.getNodeValue() ;
				// Advances past the current sign so the next pass searches from the following
				// child.
				sigml_ix++ ;
                }

             String CASGloss =  "null";
             double CASDuration = 0.0 ;

             if (CASNODE != null)
				{
                 Node glossAttr = CASNODE.getAttributes().getNamedItem("gloss") ;
                 if(glossAttr != null)
                     CASGloss = glossAttr.getNodeValue() ;
                    // Steps over the current signStart before summing. The inner scan stops at the
                    // next signStart without consuming it, so the next pass's search begins
                    // exactly there.
                    cas_ix++;
                    // Advance to next signStart
                 while (cas_ix < CASN &&
             (CAS_CHILDREN.item(cas_ix).getNodeType() != Node.ELEMENT_NODE
                 || !CAS_CHILDREN.item(cas_ix).getNodeName().equals("signStart"))) {
                     // Only frame elements that carry a duration attribute add to the sum; any
                     // other element between signStarts is skipped.
                     if (CAS_CHILDREN.item(cas_ix).getNodeType() == Node.ELEMENT_NODE   && CAS_CHILDREN.item(cas_ix).getNodeName().equals("frame") )
                        {   // Get duration in ms
                            Node durAttr = CAS_CHILDREN.item(cas_ix).getAttributes().getNamedItem("duration") ;
                            if(durAttr != null)
                             CASDuration += (double) Float.valueOf(durAttr.getNodeValue()) ;
                          }
                        cas_ix++;


                    }
                        //convert to seconds
                  CASDuration = CASDuration / 1000;


                }

             // Mismatches go only to stderr and never reach gesturalErrorCount. Because sign_ix
             // counts only matched pairs, the reported number is one past the matches so far, not
             // the sign's position.
             if (!SiGMLGloss.equals(CASGloss))
                 System.err.println("Sign " + (sign_ix + 1) + ": Mismatched SiGML gloss ("+ SiGMLGloss+") and CAS gloss ("+CASGloss+")");
             else if (NODE != null && CASNODE!=null)
				{
				
				// Counts matched pairs only. When one side is exhausted its gloss is "null", which
				// can equal the other side's default; the NODE and CASNODE guard then stops a null
				// node from being processed.
				sign_ix++ ;


                NamedNodeMap Attrs = NODE.getAttributes() ;


				 double speed = 1.0 ;
                 // will use default if not null
  				 if (Attrs.getNamedItem("speed") != null)
                    speed = Float.valueOf(Attrs.getNamedItem("speed").getNodeValue()).floatValue();


				 double timescale = 1.0 ;
  				 if (Attrs.getNamedItem("timescale") != null)
                     timescale = Float.valueOf(Attrs.getNamedItem("timescale").getNodeValue()).floatValue() ;


                // Update duration. At this point the CASDuration has been
                 // converted to seconds.
                    double scaledDuration =  CASDuration * speed / timescale ;
                // If there is an existing duration value, we alert the user, and
                // remove that attribute because the CAS provides the answer
                Node DurationNode = Attrs.getNamedItem("duration");
                if(DurationNode != null) {
                    double oldDuration = Float.valueOf(DurationNode.getNodeValue()).floatValue();
                    // The 0.0001 s tolerance only decides whether a warning is printed; the old
                    // attribute is removed either way.
                    if (Math.abs(scaledDuration - oldDuration) > 0.0001)  // tolerance for floating point comparison
                        System.err.println("Sign " + sign_ix + ": (" + SiGMLGloss + ")" +
                                " Overriding old duration " +
                                oldDuration + " with " + scaledDuration);

                    NODE.removeAttribute("duration");
                }

				// Output updated Hamnosys SiGML with the duration attribute.
                NODE.setAttribute("duration", Double.toString(scaledDuration));



			  }
       }


       // ---------------------------------------------------------------------------
       // Build the XML string

       makeElText(SIGML_DOC_EL) ;
       String sigmlhdr = HSDocParameters.getSiGMLXMLDecl(null) ;
       gesturalSiGMLDocText = sigmlhdr + elText ;

       // This is the only place the error count grows: only a serialization failure from
       // makeElText is counted.
       if (elTextError != null)
      {
        gesturalErrorCount++ ;
        gesturalErrorText += elTextError + SiGMLTagDefs.EOL ;
      }

   }

//-----------------------------------------------------------------------------------//

private void logHMLIfNeeded(Element hml) {
    if(!DO_SHOW_HML)
        return;

    // DOM getAttribute returns an empty string, not null, when the gloss attribute is missing.
    String gloss = (hml == null)? "unknown" : hml.getAttribute("gloss");
    System.err.println("########  HML -- gloss: " + gloss + "  ########");

    if(hml == null)
        System.err.println("null");
    else {
        // makeElText overwrites the shared elText field, so it is saved and restored to keep the
        // document text built by doConvertSiGML.
        String saveet = elText;
        makeElText(hml);
        String hmltxt = elText;
        elText = saveet;
        System.err.println(hmltxt);
    }



}

//-----------------------------------------------------------------------------------//
//-----------------------------  Basic utilities  -----------------------------------//
//-----------------------------------------------------------------------------------//

   protected transient Element gesturalSign ;
   protected transient String gesturalSignError ;


   /**
    * Builds a hamgestural_sign owned by sigmlDoc but does not insert it into the tree. On a
    * DOMException the message goes to gesturalSignError, and null is returned if creation itself
    * failed.
    */
   protected Element emptyGesturalEl(String gloss)
   {
      Element gsel = null ;

      try {
         gsel = sigmlDoc.createElement("hamgestural_sign") ;
         gsel.setAttribute("gloss", gloss) ;
      } catch (DOMException dx)
         { gesturalSignError = "g-sign create: " + dx.getMessage() ; }
      
      return gsel ;
   }

//-----------------------------------------------------------------------------------//

   protected transient String elText, elTextError ;

   protected void makeElText(Element el)
     { makeElText(el, false) ; }

   protected void makeElText(Element el, boolean doxmldecl)
   {
     // Both fields are cleared first so a failed call cannot leave text or an error message from
     // an earlier call.
     elText = null ;
     elTextError = null ;
     try {
       // The second argument decides whether the generator emits its own XML declaration;
       // doConvertSiGML passes false and prepends the header from HSDocParameters instead.
       XmlElementTextGen etgen = new XmlElementTextGen(true, doxmldecl) ;
       elText = etgen.getText(el) ;
     } catch (TransformerException tx)
         { elTextError = "convert: " + tx.getMessage() ; }
   }

//-------------------------------------------------------------------------------------//

   protected void fail(String msg, Exception x)
   throws SiGMLConvertException
   {
      // errorTag is set by the constructor before each phase, so the message starts with "SiGML ",
      // "CAS " or an empty tag, as in "CAS Badly-formed: ...".
      String fullmsg = errorTag + msg + ": " + x.getMessage() ;
      throw new SiGMLConvertException(fullmsg) ;
   }

}
