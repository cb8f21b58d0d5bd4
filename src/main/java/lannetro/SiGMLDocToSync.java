package lannetro;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;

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

/* SiGMLDocToSync adjusts the durations of the signs in a SiGML document so
 * that each sign starts at its requested begin time, inserting gap signs
 * where needed, and folds any speed and timescale attributes into the
 * duration of each sign.
 */

public class SiGMLDocToSync
{

    // Default gap durations and speed adjustment parameters.

    // These values are in milliseconds, but may be used as floats
    private static final int std_gap_ms     = 330 ;

    private static final int min_gap_ms = 280  ;
    private static final int max_gap_ms = 380  ;

    // Factor for minimum signing speedup if needed to catch up in case of
    // a delay caused by a too-early start time
    private static final double min_sign_speedup = 0.85f ;

    //-----------------------------------------------------------------------------------//

    public static class SiGMLConvertException extends Exception
        { public SiGMLConvertException(String msg) {super(msg) ;} }

    //-----------------------------------------------------------------------------------//

    protected String sigmlDocText ;
    protected String sigmlDocElementType ;
    protected DocumentBuilder docBuilder ;
    protected Document sigmlDoc ;

    protected String gesturalSiGMLDocText ;
    protected int gesturalErrorCount ;
    protected String gesturalErrorText ;
    protected String errorTag ;
    private final boolean DO_SHOW_HML ;


//-----------------------------------------------------------------------------------//
//-----------------------------  Constructor ----------------------------------------//
//-----------------------------------------------------------------------------------//

public SiGMLDocToSync(String sigmltext)
throws SiGMLConvertException
{
   this(sigmltext, "sigml") ;
}

public SiGMLDocToSync(String sigmltext, String doceltype)
throws SiGMLConvertException
{
   this(sigmltext, doceltype, false) ;
}

    /**
     * Parses the text and converts it immediately, so the result getters are ready as soon as
     * construction returns. errorTag is updated before each stage so that any
     * SiGMLConvertException names the stage that failed.
     */
    public SiGMLDocToSync(String sigmltext, String doceltype, boolean loghml)
           throws SiGMLConvertException
    {
      sigmlDocText = sigmltext ;
      sigmlDocElementType = doceltype ;
      DO_SHOW_HML = loghml ;

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance() ;
      dbf.setValidating(false) ;
      dbf.setIgnoringElementContentWhitespace(true) ;

      // fail always throws, so docBuilder is never null after this block.
      try {
         errorTag = "" ;
         docBuilder = dbf.newDocumentBuilder() ;
      } catch (ParserConfigurationException pcx)
        { fail("Document Builder", pcx) ; } 

      docBuilder.setEntityResolver( new SiGMLResolver() ) ;
      docBuilder.setErrorHandler( new BasicSAXHandler(null) ) ;

      // Try to interpret source; create Document objects

      errorTag = "SiGML " ;
      // errorTag is prepended to any parse failure message raised from here.
      sigmlDoc = buildDocument(sigmlDocText, sigmlDocElementType) ;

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
      // Drops anything before the first opening tag of elBegin, such as a prolog or leading text,
      // so parsing starts at that element. If the tag is not found, the whole text is parsed
      // unchanged.
      Document newDoc = null ;

      String docelbegin = SiGMLTagDefs.EL_BEG(elBegin) ;
      int i = sigmltxt.indexOf(docelbegin) ;
      if (0 <= i)
         { sigmltxt = sigmltxt.substring(i) ; }

      Reader srdr = new StringReader(sigmltxt) ;
      InputSource sins = new InputSource(srdr) ;

      // fail always throws, so a null Document is never returned.
      try {
         newDoc = docBuilder.parse(sins) ;
      } catch (IOException iox) { fail("Badly-formed", iox) ; }
        catch (SAXException sx) { fail("Badly-formed", sx) ; }

      return newDoc ;
   }

   //-----------------------------------------------------------------------------------//


   protected void doConvertSiGML()
   {

     Element SIGML_DOC_EL ;
     NodeList DOC_CHILDREN ;

     int N ;

     // sigml_ix indexes the live child list of the document element. sign_ix counts the signs
     // reached, starting at 1, and is used only in messages. end_ms_last is the time at which the
     // output so far actually ends, while end_ms_target is where it should end according to the
     // requested begin times.
     int sigml_ix = 0, sign_ix = 0;
     int end_ms_last = 0 ;
	 int end_ms_target = 0 ;

	 // Initialize gesture error variables.
     gesturalErrorCount = 0 ;
     gesturalErrorText = "" ;

	 int sigml_ix_last = 0 ;

      // Get the top (document) element of the SiGML being converted

        SIGML_DOC_EL = sigmlDoc.getDocumentElement() ;
        DOC_CHILDREN = SIGML_DOC_EL.getChildNodes() ;
        N = DOC_CHILDREN.getLength() ;

        //  Loop over all the signs, inserting timing and speed adjustments

	 while (sigml_ix < N)
         {
            // Find next active (tag) node
            while( sigml_ix < N
                   && ( DOC_CHILDREN.item(sigml_ix).getNodeType() != Node.ELEMENT_NODE
                        || (!DOC_CHILDREN.item(sigml_ix).getNodeName().equals("hns_sign")
						     && !DOC_CHILDREN.item(sigml_ix).getNodeName().equals("hamgestural_sign"))
                      )  )
               { sigml_ix++ ; }

            // NODE is null once no further hns_sign or hamgestural_sign child remains, and the
            // loop then ends.
            Element NODE =
		           ((sigml_ix < N) ? (Element)DOC_CHILDREN.item(sigml_ix) : null) ;
			if (NODE != null)
				{
				
				sign_ix++ ;
				
				// Use gloss as identifier if it has one.

		        Node glossAttr = NODE.getAttributes().getNamedItem("gloss") ;
                String SiGMLGloss = (glossAttr == null) ? null
				                                        : glossAttr.getNodeValue() ;

                // Retrieve the attributes and their values for the current sign node

                NamedNodeMap Attrs = NODE.getAttributes() ;

                // If no duration then error. Otherwise calculate duration.
                if ( (Attrs.getNamedItem("duration") == null))
                {
                    String err_msg = "Sign " + sign_ix + ":" 
                    + (SiGMLGloss == null ? "" : " gloss \"" + SiGMLGloss + "\"") 
                    + " start " + end_ms_last / 1000.0
                    + " has no duration so processing invalid" ;
                    System.err.println(err_msg) ;
                    }
                else
                {
                     // A duration, speed, timescale or begin value that is not a number throws
                     // NumberFormatException, which escapes the constructor.
                     double duration = 
					 Float.valueOf(Attrs.getNamedItem("duration").getNodeValue()).floatValue() ;  // in seconds

                    // Retrieve optional speed and timescale attributes, which we will apply into the actual duration field;
                    //we also no longer output speed and scale

					 double speed = 1.0 ;
  					 // speed and timescale are removed because they are folded into the duration
  					 // written back below. Leaving them in place would make them apply a second
  					 // time.
  					 if (Attrs.getNamedItem("speed") != null)
                        { speed = Float.valueOf(Attrs.getNamedItem("speed").getNodeValue()).floatValue() ;
                          NODE.removeAttribute("speed") ; } // we will be adding this into the duration


  					 double timescale = 1.0 ;
  					 if (Attrs.getNamedItem("timescale") != null)
                        { timescale = Float.valueOf(Attrs.getNamedItem("timescale").getNodeValue()).floatValue() ;
                          NODE.removeAttribute("timescale") ; } // we will be adding this into the duration

                    // Use duration derived from timescale and speed
                    double effectiveDuration = duration*timescale/speed;

                    int duration_ms = (int) Math.round(effectiveDuration*1000.0);

                    //          Deal with the requested start time if it exists

                    if (Attrs.getNamedItem("begin") != null)
                       {
                        //	Remove BEGIN attribute, if present on this node.
		                     // calculate end_ms_target for matching
                        float begin =
						        Float.valueOf(Attrs.getNamedItem("begin").getNodeValue()).floatValue();
                        	// The requested begin time resets the target clock. Any earlier drift
                        	// is therefore measured against this point only.
                        	int begin_ms = (int) Math.round(begin*1000.0);
							end_ms_target = begin_ms ;
                        	NODE.removeAttribute("begin") ;

							// generate as many filler signs as necessary to match.
							int gap = begin_ms - end_ms_last ;
							// When the gap is under 280 ms, including negative gaps where the
							// previous output runs past the begin time, a 280 ms filler is still
							// inserted. This keeps end_ms_last later than the target, which the
							// catch-up step below then tries to reduce.
							if (gap < min_gap_ms)
							  { // need to speed up on the current sign
  					            String err_msg = "Sign " + sign_ix + ":"
                                    + (SiGMLGloss == null ? "" : " gloss \"" + SiGMLGloss + "\"") 
								  + " current time " + end_ms_last / 1000.0
								  + " too late for proposed begin time " + begin_ms / 1000.0 ;
                                System.err.println(err_msg) ;

								// insert a sign of minimum gap duration
								int dur = min_gap_ms ;
								Element GapNode = sigmlDoc.createElement("hns_sign") ;
								GapNode.setAttribute("duration",String.format(Locale.ROOT,"%.2f",dur/1000.0)) ;
								SIGML_DOC_EL.insertBefore(GapNode, NODE) ;
								N++ ;
		     	                 sigml_ix++ ; // so we get back to the node we are dealing with
								 end_ms_last += dur ; // just the min duration - we can't speed up
							  }
							else
							  { // can use filler timing precisely
								     // insert gap signs. ideal duration 330 ms.

										int dur = (gap > max_gap_ms) ? std_gap_ms : gap ;

										Element GapNode = sigmlDoc.createElement("hns_sign") ;
										GapNode.setAttribute("duration",String.format(Locale.ROOT,"%.2f",dur/1000.0)) ;
										SIGML_DOC_EL.insertBefore(GapNode, NODE) ;
		    		                 	N++ ;
         		                 	    sigml_ix++ ; // so we get back to the node we are dealing with
                           	 		  	end_ms_last += dur ;

											//  we added one sign earlier, do we need to add another?
										if (gap > dur) // we need to add another one to start at the right time
										  { dur = gap - dur ;
										    GapNode = sigmlDoc.createElement("hns_sign") ;
										    GapNode.setAttribute("duration",String.format(Locale.ROOT,"%.2f",dur/1000.0)) ;
										    SIGML_DOC_EL.insertBefore(GapNode, NODE) ;
		    		                 	    N++ ;
         		                 	        sigml_ix++ ; // so we get back to the node we are dealing with
                           	 		  	    end_ms_last += dur ;
										  }
							  }
					   }

					// Now deal with the run time.

                    int new_duration = duration_ms ;
					// A mismatch arises only when the sign starts late, whether from a short gap
					// or from earlier shortening that hit its limit. The sign is shortened so that
					// it ends where it would have ended without the delay, but it is never
					// shortened below min_sign_speedup of its scaled duration. For example, with
					// duration_ms 1000 and a lateness of 100 ms, the new duration is 900. With a
					// lateness of 200 ms, the calculation gives 800, which is clamped to 850, and
					// 50 ms of lag carries on to the next sign.
					if (end_ms_last != end_ms_target)
					   { // we have a problem - the start times don't match the applied
					     // duration - the scaled duration will have a bearing on
						 // possible correction

						 int min_duration = (int)Math.round(effectiveDuration*1000.0*min_sign_speedup) ;

						 if (end_ms_last + min_duration > end_ms_target + duration_ms)
						    // cannot fully catch up: use the shortest allowed duration
						   { new_duration = min_duration ;
						   }
						 else
						   { new_duration = end_ms_target + duration_ms - end_ms_last ;
						   }

  					     String err_msg = "Sign " + sign_ix + ":"
                                    + (SiGMLGloss == null ? ""
							                              : " gloss \"" + SiGMLGloss + "\"") 
								  + " shortfall " + ((double) end_ms_last-end_ms_target) / 1000.0  
								  + " adjusted duration from " 
								  + duration_ms / 1000.0  
								  + " to " 
								  + new_duration / 1000.0  
								   ;

                        System.err.println(err_msg) ;  // this is informational

					   }

                        // After the timing adjustments, assign the FINAL DURATION

	               	   NODE.setAttribute("duration", String.format(Locale.ROOT,"%.2f",new_duration/1000.0)) ;
	                    end_ms_last += new_duration ;
	                    // The target advances by the unshortened scaled duration. Any lag that
	                    // could not be absorbed is therefore seen again at the next sign.
	                    end_ms_target += duration_ms ;
			    }

                sigml_ix_last = sigml_ix ;
   			    sigml_ix++ ;
		 }
        }

     // ---------------------------------------------------------------------------
     // Build the XML string

     makeElText(SIGML_DOC_EL) ;
     String sigmlhdr = HSDocParameters.getSiGMLXMLDecl(null) ;
     gesturalSiGMLDocText = sigmlhdr + elText ;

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

    String gloss = (hml == null)? "unknown" : hml.getAttribute("gloss");
    System.err.println("########  HML -- gloss: " + gloss + "  ########");

    if(hml == null)
        System.err.println("null");
    else {
        // makeElText overwrites elText, so the document text is saved and then restored around it.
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
    * If creation fails, this returns null and leaves the reason in gesturalSignError.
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

   /**
    * Exactly one of elText and elTextError is non-null after each call, and each call replaces the
    * previous result.
    */
   protected void makeElText(Element el, boolean doxmldecl)
   {
     elText = null ;
     elTextError = null ;
     try {
       XmlElementTextGen etgen = new XmlElementTextGen(true, doxmldecl) ;
       elText = etgen.getText(el) ;
     } catch (TransformerException tx)
         { elTextError = "convert: " + tx.getMessage() ; }
   }

//-------------------------------------------------------------------------------------//

   protected void fail(String msg, Exception x)
   throws SiGMLConvertException
   {
      String fullmsg = errorTag + msg + ": " + x.getMessage() ;
      throw new SiGMLConvertException(fullmsg) ;
   }

}
