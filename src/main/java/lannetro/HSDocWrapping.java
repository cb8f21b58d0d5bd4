package lannetro;

import java.io.IOException;
import java.io.OutputStream;

import xml.XmlStreamDocWrapping;

/** Static methods to produce HamNoSys DocWrapping objects
 */
public class HSDocWrapping {


  /** Return an XmlStreamDocWrapping instance to write out
   *  no prefix or suffix lines
   */
  public static XmlStreamDocWrapping getNullWrap() {
    // Use this where no document head or tail should be written; both methods do nothing.
    return new NullWrap();
  }

  /** Return an XmlStreamDocWrapping instance to write out
   *  HML prefix and suffix lines
   */
  public static XmlStreamDocWrapping getHMLWrap(
    OutputStream hos, String henc, String hdtd, String htag
  ) {
    return new HMLWrap(hos, henc, hdtd, htag);
  }


  /** Return an XmlStreamDocWrapping instance to write out
   *  SiGML prefix and suffix lines
   */
  public static XmlStreamDocWrapping getSiGMLWrap(
    OutputStream sos, String senc, String sdtd, String stag
  ) {
    return new SiGMLWrap(sos, senc, sdtd, stag);
  }


  /**
   * Holds the stream and the head and tail parameters. Nulls are kept as given and resolved to
   * defaults by HSDocParameters when writing.
   */
  private static class DocWrap  {

    protected OutputStream ostrm;

    protected String enc;

    protected String dtd;

    protected String tag;

    public DocWrap(OutputStream os, String enc, String dtd, String tag) {
      this.ostrm = os;
      this.enc = enc;
      this.dtd = dtd;
      this.tag = tag;
    }

  }




  private static final class HMLWrap extends DocWrap
    implements XmlStreamDocWrapping {

    public HMLWrap(OutputStream hos, String henc, String hdtd, String htag) {
      super(hos, henc, hdtd, htag);
    }

    /**
     * Writes the XML declaration, DOCTYPE and root start tag. Must be called before the body is
     * written and writeDocTail after it, with the same tag.
     */
    public void writeDocHead() throws IOException {
      HSDocParameters.writeHMLPrefix(ostrm, enc, dtd, tag);
    }

    public void writeDocTail() throws IOException {
      HSDocParameters.writeHMLSuffix(ostrm, enc, tag);
    }
  }




  private static final class SiGMLWrap extends DocWrap
    implements XmlStreamDocWrapping {

    public SiGMLWrap(OutputStream sos, String senc, String sdtd, String stag) {
      super(sos, senc, sdtd, stag);
    }

    public void writeDocHead() throws IOException {
      HSDocParameters.writeSiGMLPrefix(ostrm, enc, dtd, tag);
    }

    public void writeDocTail() throws IOException {
      HSDocParameters.writeSiGMLSuffix(ostrm, enc, tag);
    }
  } // class SiGMLWrap






  private static final class NullWrap
    implements XmlStreamDocWrapping {

    public NullWrap() { }

    public void writeDocHead() throws IOException { }

    public void writeDocTail() throws IOException { }
  }




} // HSDocWrapping
