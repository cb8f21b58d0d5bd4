package dralaro;

import java.util.ArrayList;

import lannetro.SiGMLTagDefs;

import util.StringUtils;

/**
 * Contains the driver code to take an HNS input document and turn
 * HNS items (re gloss etc.) into HNSSign objects, from which SiGML
 * can be generated. The class has a nested HNSHandler which takes a
 * sequence of HNSSign objects as parser output and generates various
 * structures based on this sequence
 *
 */
public abstract class HNSInputAsSignSequence {

  
  /**
   * All four arrays below stay null until setHNSData runs, which happens when the handler's
   * doneAllHNSSigns is called.
   */
  protected HNSSign[] hnsSigns;
  protected String[] glosses;
  protected String[] sigmlHNSSignElTexts;
  protected String inErrorText;
  protected int inErrorCount;
  
  protected HNSInputToHandler hnsInputter;
  protected HNSSignsHandler signsHandler;
  
  /**
   * Constructor.  Does the HNS analysis and assembly of 
   * HNSSign objects by calling the abstract 'doHNSInput' method
   * @param hnstext String: the HNS input text (null is treated
   *   as empty)
   */
  public HNSInputAsSignSequence(String hnstext) {
    hnsInputter = new HNSInputToHandler();
    // The handler must exist before doHNSInput runs, because parsing feeds signs into it.
    signsHandler = new HNSHandler();
    // Subclasses' doHNSInput runs from this constructor, before any subclass field initializers,
    // so it must not depend on subclass fields.
    doHNSInput((hnstext == null) ? "" : hnstext);
  }
  
  /**
   * Use of the input handlers to submit HNSInput to the analyzer and
   * create an object whose fields can then be used to deliver the HNS
   * data.
   * @param hnstext String: input text
   */
  protected abstract void doHNSInput(String hnstext) ;
    
  
  /**
   * Provides the array of HamNoSys objects corresponding to an HNSInput
   * @return HNSSign[]: sequence of HNSSigns for the input to the analyzer
   */
  public HNSSign[] hnsSignSequence() {
    return hnsSigns;
  }
  
  /**
   * Provides an array of SiGML texts derived from the initial HNS
   * 
   * @return String[]: sequence of SiGML sign elements as text (NB array
   *   position - and therefore HNSSign array position - is suitable for correlation)
   */
  public String[] sigmlHNSSigns() {
    return sigmlHNSSignElTexts;
  }

  /**
   * Provides the gloss of each sign in the sequence, with the same
   * index correspondence as hnsSignSequence
   * @return (String[]) glosses (String)
   */
  public String[] signGlosses() {
    return glosses;
  }
  
  /**
   * Provides the body text of error messages generated during the converter
   * operation
   * @return (String)
   */
  public String sigmlErrorText() {
    return inErrorText;
  }
  
  /**
   * Provides count of the number of input errors 
   * @return int
   */
  public int sigmlInputErrorCount() {
    return inErrorCount;
  }
  
  /**
   * The standard handler: gives support for handling of sign sequences
   * by deriving SiGML and other symbology help data
   *
   */
  private class HNSHandler implements HNSSignsHandler {
    private ArrayList<HNSSign> hnsSignList;
    private int errCount;
    
    public HNSHandler() {
      hnsSignList = new ArrayList<HNSSign>(50);
      errCount = 0;
    }
    /**
     * Method invoked by a creating class when it has completed append
     * of HNSSign objects to the hnsSignList (each having been passed
     * as a parameter to a {@link #processHNSSign} call)
     */
    @Override
    public void doneAllHNSSigns() { 
      int N = hnsSignList.size();
      HNSSign[] hsigns = new HNSSign[N];
      // The array is exactly N long, so toArray fills it in place and keeps the list order.
      hnsSignList.toArray(hsigns);
      setHNSData(hsigns,errCount);
      hnsSignList.clear();
      // Dropping the list means any later processHNSSign call throws NullPointerException; one
      // handler serves one input only.
      hnsSignList = null;
    }

    @Override
    public void processHNSSign(HNSSign hnss) {
      hnsSignList.add(hnss);
      // Counts signs that carry an error; this count sizes and gates the error text in setHNSData.
      if (hnss.error() != null) errCount++;
    }
   
  }  // end of implementation of HNSHandler  
  
  /**
   * Sets up the HNS sign sequence and various things derived from this, notably
   * sigmlHNSSignElTexts
   * @param hnssigns HNSSign[]
   * @param nerrs int: number of sign errors reported during creation of
   *   the 'hnssigns' array.  If no input errors occur, the error string variable
   *   inErrorText remains as the empty string
   */
  protected void setHNSData(HNSSign[] hnssigns,int nerrs) {
    int N = hnssigns.length;
    hnsSigns = hnssigns;
    glosses = new String[N];
    inErrorCount = nerrs;
    inErrorText = "";
    // Capacity guess of about 100 characters per error, for example 3 errors gives 300; with no
    // errors it is 0 and the buffer is unused.
    StringBuilder errbuf = new StringBuilder(100 * nerrs);
    if (inErrorCount != 0) {
      errbuf.append("####  HNS-Input errors ..." +  StringUtils.EOL);
    }
    sigmlHNSSignElTexts = new String[N];
    HNSSignToElementText signtoel = new HNSSignToElementText();
    for (int i = 0;  i != N;  i++) {
      HNSSign sign = hnsSigns[i];
      String GLOSS = glosses[i] = sign.gloss();
      if (sign.error() == null) {
        String eltext = signtoel.hnsSignElement(sign);
        // The text is stored on the sign as well, so the sign and the array at the same index hold
        // the same element text.
        sign.setElementText(eltext);
        sigmlHNSSignElTexts[i] = eltext;
      }
      else {
        // A failed sign still gets an empty placeholder at its index, so array positions stay
        // aligned with hnsSigns and glosses.
        sigmlHNSSignElTexts[i] = SiGMLTagDefs.emptyHNSSignText(GLOSS);
        errbuf.append("HNS-Index=").append(i).append(", Gloss=").append(GLOSS).append(':').append(StringUtils.EOL)
          .append(sign.error()).append(StringUtils.EOL);
        // Clearing the manual and non-manual parts keeps the data of a failed sign from being used
        // later.
        sign.setMan("");
        sign.setNonMan("");
      }
    }
    if (inErrorCount != 0) {
      // With no errors, inErrorText stays the empty string set above, never null.
      inErrorText = errbuf.toString();
    }
  }
  
}
