package xml;

/**
 * Signals that an XML document is not valid.
 */
public class InvalidXMLException extends Exception {
   /**
    * Checked, so callers must handle or declare an invalid document.
    */
   public InvalidXMLException(String msg) { super(msg); }
}
