package lannetro;

import util.StringUtils;

/**
 * Text forms of SiGML tags, attributes and elements.
 */
public class SiGMLTagDefs {

  public static final String EOL = StringUtils.EOL;

  private SiGMLTagDefs() { }

  /** Start tag, e.g. "&lt;sigml&gt;". */
  public static String EL_OPEN(String tag) {
    return "<" + tag + ">";
  }

  /** End tag, e.g. "&lt;/sigml&gt;". */
  public static String EL_CLOSE(String tag) {
    return "</" + tag + ">";
  }

  /** Empty element, e.g. "&lt;hamflathand/&gt;". */
  public static String EL_ALL(String tag) {
    return "<" + tag + "/>";
  }

  /** Empty element with the given attribute definitions. */
  public static String EL_ALL(String tag, String attrs) {
    // attrs is placed as given, after a single space; several ATTR_DEF results go in joined by
    // spaces.
    return "<" + tag + " " + attrs + "/>";
  }

  /** The text a start tag of the element begins with, without its end. */
  public static String EL_BEG(String tag) {
    // The caller appends any attributes and the closing '>', as HNSSignToElementText does.
    return "<" + tag;
  }

  /** Attribute definition, e.g. gloss="HELLO"; the value must be escaped already. */
  public static String ATTR_DEF(String name, String value) {
    return name + "=\"" + value + "\"";
  }

  /** An hns_sign element with the gloss (if any) and no symbols. */
  public static String emptyHNSSignText(String gloss) {
    // The gloss is escaped here because ATTR_DEF does not escape; a null gloss gives
    // "<hns_sign/>".
    return ( gloss == null ?
      EL_ALL("hns_sign") :
      EL_ALL("hns_sign", ATTR_DEF("gloss", HNSSiGMLNonManuals.xmlAttrValueString(gloss)))
    ) + EOL;
  }

} // class SiGMLTagDefs
