package dralaro;

/** Receives the signs of an HNS input, one at a time, then the end of the input.
  */
public interface HNSSignsHandler
    {
/** Accept the next sign of the input.
     */
     public void processHNSSign(HNSSign hnss);

/** Note that every sign of the input has been passed on.
     */
     public void doneAllHNSSigns();
    }
