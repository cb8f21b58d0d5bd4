/*
 * Builds the opening and closing lines of HamNoSysML and SiGML XML documents, as strings, as line
 * arrays, or written to a stream. Every public entry point takes optional encoding, DTD and
 * root-tag arguments, and a null argument falls back to a built-in default through the get*
 * resolvers. The prefix-line builders produce the XML declaration, the DOCTYPE, the root start tag
 * and an empty line. The header methods reuse the leading entries of that array, and the wrap
 * methods surround a body string with the all-default prefix and suffix. The same encoding name is
 * written into the declaration and used to turn lines into bytes.
 */
package lannetro;

import java.io.IOException;
import java.io.OutputStream;

import util.StringUtils;

public class HSDocParameters {


  public static final String SIGML_BASE_URI_STD =
    "http://www.visicast.cmp.uea.ac.uk/sigml/";

  public static final String SIGML_BASE_URI_ALT =
    "http://www.visicast.org/sigml/";


  /**
   * Default used both in the XML declaration and as the charset for writing bytes.
   */
  private static final String XML_ENCODING_STD =
    "UTF-8";

  private static final String HML_TAG_STD = "hamnosysml";

  private static final String SIGML_TAG_STD = "sigml";

  private static final String HML_DTD_STD =
    SIGML_BASE_URI_STD + "hamnosysml.dtd";


  private static final String SIGML_DTD_STD =
    SIGML_BASE_URI_STD + "sigml.dtd";

  /**
   * Default stylesheet paths returned by getH2SDocURI and getH2SSignsURI when those are given
   * null.
   */
  private static final String H2S_DOC_STD_URI =
    "lannetro/xslth4/h2sDocumentH4.xsl";

  private static final String H2S_SIGN_STD_URI =
    "lannetro/xslth4/h2sSingleSignH4.xsl";


  /**
   * Each resolver returns its argument unless it is null, so an empty string is kept as is rather
   * than replaced by the default.
   */
  public static final String getEncoding(String enc) {
    return ( enc != null ? enc : XML_ENCODING_STD );
  }

  public static final String getHMLTag(String htag) {
    return ( htag != null ? htag : HML_TAG_STD );
  }

  public static final String getSiGMLTag(String stag) {
    return ( stag != null ? stag : SIGML_TAG_STD );
  }

  public static final String getHMLDTD(String hdtd) {
    return ( hdtd != null ? hdtd : HML_DTD_STD );
  }

  public static final String getSiGMLDTD(String sdtd) {
    return ( sdtd != null ? sdtd : SIGML_DTD_STD );
  }

  public static final String getH2SDocURI(String h2sd) {
    return ( h2sd != null ? h2sd : H2S_DOC_STD_URI );
  }

  public static final String getH2SSignsURI(String h2ss) {
    return ( h2ss != null ? h2ss : H2S_SIGN_STD_URI );
  }


/**
 * Built once from all-default arguments; these constants are what the wrap methods use, so those
 * methods ignore any custom encoding, DTD or tag.
 */
public static final String STD_HML_PREFIX = getHMLPrefix(null, null, null);

public static final String STD_HML_SUFFIX = getHMLSuffix(null);

public static final String STD_SIGML_PREFIX = getSiGMLPrefix(null, null, null);

public static final String STD_SIGML_SUFFIX = getSiGMLSuffix(null);


/**
 * The raw henc is passed on to getHMLPrefixLines, which resolves it itself. The resolved enc also
 * picks the byte charset, so the declared and actual encodings always agree.
 */
public static void writeHMLPrefix(
  OutputStream hmls, String henc, String hdtd, String htag
) throws IOException {
  String enc = getEncoding(henc);
  String[] hpfxlines = getHMLPrefixLines(henc, hdtd, htag);
  writeLines(hmls, enc, hpfxlines);
}


public static void writeHMLSuffix(
  OutputStream hmls, String henc, String htag
) throws IOException {
  String enc = getEncoding(henc);
  String[] hsfxline = getHMLSuffixLine(htag);
  writeLines(hmls, enc, hsfxline);
}

/**
 * Capacity is the exact sum of the three lengths, so the builder never needs to grow.
 */
public static String wrapHMLDocBodyEls(String bodyels) {
  int pfxlen = STD_HML_PREFIX.length();
  int bodylen = bodyels.length();
  int sfxlen = STD_HML_SUFFIX.length();
  StringBuilder sbuf = new StringBuilder(pfxlen + bodylen + sfxlen);
  sbuf.append(STD_HML_PREFIX);
  sbuf.append(bodyels);
  sbuf.append(STD_HML_SUFFIX);
  String result = sbuf.toString();
  sbuf.setLength(0);
  sbuf = null;
  return result;
}


public static String getHMLHeader(String htag) {
  return getHMLHeader(null, null, htag);
}


/**
 * Only the first two prefix lines, the declaration and the DOCTYPE, each followed by EOL. The root
 * start tag is left out, so the caller must write it.
 */
public static String getHMLHeader(String henc, String hdtd, String htag) {
  String[] hhlines = getHMLPrefixLines(henc, hdtd, htag);
  final String hh =  hhlines[0] + StringUtils.EOL + hhlines[1] + StringUtils.EOL;
  return hh;
}


public static String getHMLPrefix(String henc, String hdtd, String htag) {
  String[] hpfxlines = getHMLPrefixLines(henc, hdtd, htag);
  return StringUtils.linesToOneString(hpfxlines);
}


public static String getHMLSuffix(String htag) {
  String[] hsfxline = getHMLSuffixLine(htag);
  return StringUtils.linesToOneString(hsfxline);
}


/**
 * Returns four entries. With all nulls, the declaration names UTF-8 and the root is hamnosysml,
 * with the DTD taken from SIGML_BASE_URI_STD. The fourth entry is an empty string, which
 * writeLines turns into a blank line after the root start tag.
 */
public static String[] getHMLPrefixLines(String henc, String hdtd, String htag) {
  String enc = getEncoding(henc);
  String dtd = getHMLDTD(hdtd);
  String tag = getHMLTag(htag);
  String[] hpfxlines = {
    "<?xml version=\"1.0\" encoding=\"" + enc + "\"?>",
    "<!DOCTYPE " + tag + " SYSTEM \"" + dtd + "\">",
    "<" + tag + ">",
    ""
  };
  return hpfxlines;
}


/**
 * A one-element array holding only the closing root tag, which must match the tag used in the
 * prefix.
 */
public static String[] getHMLSuffixLine(String htag) {
  String tag = getHMLTag(htag);
  String[] hsfxlines = {"</" + tag + ">"};
  return hsfxlines;
}



public static void writeSiGMLPrefix(
  OutputStream sigmls, String senc, String sdtd, String stag
) throws IOException {
  String enc = getEncoding(senc);
  String[] spfxlines = getSiGMLPrefixLines(senc, sdtd, stag);
  writeLines(sigmls, enc, spfxlines);
}

public static void writeSiGMLSuffix(
  OutputStream sigmls, String senc, String stag
) throws IOException {
  String enc = getEncoding(senc);
  String[] ssfxline = getSiGMLSuffixLine(stag);
  writeLines(sigmls, enc, ssfxline);
}


public static String wrapSiGMLDocBodyEls(String bodyels) {
  final int pfxlen = STD_SIGML_PREFIX.length();
  final int bodylen = bodyels.length();
  final int sfxlen = STD_SIGML_SUFFIX.length();
  StringBuilder sbuf =
    new StringBuilder(pfxlen+bodylen+sfxlen);
  sbuf.append(STD_SIGML_PREFIX);
  sbuf.append(bodyels);
  sbuf.append(STD_SIGML_SUFFIX);
  final String result = sbuf.toString();
  sbuf.setLength(0);
  sbuf = null;
  return result;
} // wrapSiGMLDocBodyEls(String)




/**
 * Just the XML declaration line plus EOL. The DTD and tag defaults are resolved but not used.
 */
public static String getSiGMLXMLDecl(String senc) {
  final String[] shlines = getSiGMLPrefixLines(senc, null, null);
  return shlines[0] + StringUtils.EOL;
}



public static String getSiGMLHeader(String stag) {
  return getSiGMLHeader(null, null, stag);
}



public static String getSiGMLHeader(String senc, String sdtd, String stag) {
  final String[] shlines = getSiGMLPrefixLines(senc, sdtd, stag);
  final String sh = shlines[0] + StringUtils.EOL + shlines[1] + StringUtils.EOL;
  return sh;
}


public static String getSiGMLPrefix(String senc, String sdtd, String stag) {
  String[] spfxlines = getSiGMLPrefixLines(senc, sdtd, stag);
  return StringUtils.linesToOneString(spfxlines);
}


public static String getSiGMLPrefix(String stag) {
  return getSiGMLPrefix(null, null, stag);
}


public static String getSiGMLSuffix(String stag) {
  final String[] ssfxline = getSiGMLSuffixLine(stag);
  return StringUtils.linesToOneString(ssfxline);
}


/**
 * Same four-line shape as the HML prefix, but defaulting to the sigml root tag and sigml.dtd.
 */
public static String[] getSiGMLPrefixLines(String senc, String sdtd, String stag) {
  String enc = getEncoding(senc);
  String dtd = getSiGMLDTD(sdtd);
  String tag = getSiGMLTag(stag);
  String[] spfxlines = {
    "<?xml version=\"1.0\" encoding=\"" + enc + "\"?>",
    "<!DOCTYPE " + tag + " SYSTEM \"" + dtd + "\">",
    "<" + tag + ">",
    ""
  };
  return spfxlines;
}


public static String[] getSiGMLSuffixLine(String stag) {
  String tag = getSiGMLTag(stag);
  String[] ssfxlines = {"</" + tag + ">"};
  return ssfxlines;
}


/**
 * Each line gets StringUtils.EOL appended and is encoded separately. An unknown enc name makes
 * getBytes throw UnsupportedEncodingException, which is an IOException, and any lines written
 * before it stay in the stream.
 */
protected static void writeLines(
  OutputStream os, final String enc, String[] lns
) throws IOException {
  for ( int i = 0, n = lns.length ; i != n ; ++i ) {
    os.write((lns[i] + StringUtils.EOL).getBytes(enc));
  }
}  // writeLines(OutputStream, String, String[])


} // class HSDocParameters
