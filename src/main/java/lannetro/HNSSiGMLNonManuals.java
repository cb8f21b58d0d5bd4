package lannetro;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import util.StringUtils;

public class HNSSiGMLNonManuals {

  private HNSSiGMLNonManuals() { }

  public static final char MOUTH_PICTURE_LETTER = 'm';


  public static final char EYES_LETTER = 'e';

  // *** in order correpsonding to HnSSiGML ***
  public static final String MOUTH_GESTURE_LETTERS = "djlct";

  // *** in order correpsonding to HnSSiGML ***
  public static final String NON_MOUTH_RELATED_LETTERS = "sbhen";


  public static final String[] EYES_TAG_LISTS = {
    // EYE_CONTACT_TAGS
    "AD FR HD HI HC UP DN LE RI NO RO LU LD RU RD",
    // EYE_RAISE_TAGS
    "RB RR RL FU",
    // EYE_LOWER_TAGS
    "WB WR WL SB SR SL CB CR CL TB TR TL BB"
  };



  public static final String EYE_RELATED_HML_TAGS[] = {
    // EYE_GAZE_TAG
    "hnm_eyegaze",
    // EYE_BROW_TAG
    "hnm_eyebrows",
    // EYELID_TAG
    "hnm_eyelids"
  };



  public static final String[] NON_MOUTH_RELATED_HNM_TAGS = {
    // SHOULDER_TAG
    "hnm_shoulder",
    // BODY_TAG
    "hnm_body",
    // HEAD_TAG
    "hnm_head",
    // EYE_TAG
    null,
    // NOSE_TAG
    "hnm_nose"
  };



  // *** in order correpsonding to HnSSiGML ***
  // NB. List in the order corresponding to:
  // "sbhen" (shoulder, body, head, eye(s), nose)
  // Entry for eye(s) built from EYES_TAG_LISTS
  public static final String[] NON_MOUTH_TAG_LISTS = {
    // SHOULDER_TAGS
    "UL UR UB HL HR HB SL SR SB",
    // BODY_TAGS
    "RL RR TL TR TF TB SI HE ST RD",
    // HEAD_TAGS
    "NO SH SR SL TR TL NF NB PF PB LI ND NU",

    // Eye tags:
    EYES_TAG_LISTS[0] + " " +
    EYES_TAG_LISTS[1] + " " +
    EYES_TAG_LISTS[2],

    // NOSE_TAGS
    "WR TW WI"
  };



  // upper limits of the numeric mouth gesture IDs,
  // in the order of MOUTH_GESTURE_LETTERS
  public static final int[] MOUTH_GESTURE_TAG_LIMITS = {
    // d
    9,
    // j
    4,
    // l
    35,
    // c
    13,
    // t
    17
  };



  // check that hnm tag specifed by nmtag (upper or lower letters)
  // is OK, normalized to have upper-case HnSSiGML tag name
  // or null if not OK
  public static final String checkAndNormalizeNMTag(String nmtag) {

    // nmtag must be non-empty; charAt(0) throws on an empty string.
    char ch0 = Character.toLowerCase(nmtag.charAt(0));
    String newtag = null;

    if ( ch0 == MOUTH_PICTURE_LETTER ) {
      newtag = MOUTH_PICTURE_LETTER + nmtag.substring(1);
    } else {
      // others are only ID (with any case)
      if ( nmtag.length() != 3 ) { return null; }
      String ID = nmtag.substring(1).toUpperCase();
      int mgi = MOUTH_GESTURE_LETTERS.indexOf(ch0);
      if ( 0 <= mgi ) {
        // For "l12" the ID is "12", which is accepted because 0 < 12 <= 35, and the tag becomes
        // "L12".
        int mgval = StringUtils.nnVal(ID, null);
        if ( 0 < mgval && mgval <= MOUTH_GESTURE_TAG_LIMITS[mgi] ) {
          // we'll accept it
          newtag = "" + Character.toUpperCase(ch0) + ID;
        }
      } else {
        int nmi = NON_MOUTH_RELATED_LETTERS.indexOf(ch0);
        if ( 0 <= nmi ) {
          // index in NON_MOUTH_TAG_LISTS
          if ( 0 <= NON_MOUTH_TAG_LISTS[nmi].indexOf(ID) ) {
            newtag = "" + ch0 + ID;
          }
        } else {
          // extra tag: numeric ID
          int xval = StringUtils.nnVal(ID, null);
          // Any other letter is an extra tag, kept if its ID passes the nnVal check.
          if ( 0 <= xval ) {
            // we'll accept it
            newtag = "" + Character.toUpperCase(ch0) + ID;
          }
        }
      }
    }
    return newtag;
  } // checkAndNormalizeNMTag(String)



  /**
   * This assumes an eye ID appears in one of EYES_TAG_LISTS. Otherwise ei runs past the end and an
   * ArrayIndexOutOfBoundsException is thrown; hnsNMElementTagSafe falls back to "hnm_extra"
   * instead.
   */
  public static final String hnsNMElementTag(String hnstnm) {
    String hnseltag = null;
    char t = Character.toLowerCase(hnstnm.charAt(0));
    if ( t == MOUTH_PICTURE_LETTER ) {
      hnseltag = "hnm_mouthpicture";
    } else {
      int mgi = MOUTH_GESTURE_LETTERS.indexOf(t);
      if ( 0 <= mgi ) {
        hnseltag = "hnm_mouthgesture";
      } else {
        int nmi = NON_MOUTH_RELATED_LETTERS.indexOf(t);
        if ( 0 <= nmi ) {
          // Only the eye slot (index 3) is null in NON_MOUTH_RELATED_HNM_TAGS, so a null result
          // means the element name depends on which eye list holds the ID.
          if ( null == (
            hnseltag = HNSSiGMLNonManuals.NON_MOUTH_RELATED_HNM_TAGS[nmi] )
          ) {
            // nmi is eye, nmi == 3
            String ID = hnstnm.substring(1).toUpperCase();
	    // 0 <= ei <= 2
            int ei = 0;
            // The first list containing the ID wins, so the order of EYES_TAG_LISTS must match
            // EYE_RELATED_HML_TAGS.
            while ( 0 > HNSSiGMLNonManuals.EYES_TAG_LISTS[ei].indexOf(ID) ) {
              ++ei;
            }
            //NB. eye LISTS, so index is differentiating factor
            hnseltag = HNSSiGMLNonManuals.EYE_RELATED_HML_TAGS[ei];
          }

        } else {
          hnseltag = "hnm_extra";
        }
      }
    }
    return hnseltag;
  } // hnsNMElementTag(String)



  /**
   * Same mapping as hnsNMElementTag, but an eye ID found in no list gives "hnm_extra" instead of
   * overrunning the array.
   */
  public static final String hnsNMElementTagSafe(String hnstnm) {
    String hnseltag = null;
    char t = Character.toLowerCase(hnstnm.charAt(0));
    if ( t == MOUTH_PICTURE_LETTER ) {
      hnseltag = "hnm_mouthpicture";
    } else {
      int mgi = MOUTH_GESTURE_LETTERS.indexOf(t);
      if ( 0 <= mgi ) {
        hnseltag = "hnm_mouthgesture";
      } else {
        int nmi = NON_MOUTH_RELATED_LETTERS.indexOf(t);
        if ( 0 <= nmi ) {
          if ( null == (
            hnseltag = HNSSiGMLNonManuals.NON_MOUTH_RELATED_HNM_TAGS[nmi] )
          ) {
            // nmi is eye, nmi == 3
            String ID = hnstnm.substring(1).toUpperCase();

	    // 0 <= ei <= HNSSiGMLNonManuals.EYES_TAG_LISTS.length
            int ei = 0;
            while (
              ei < HNSSiGMLNonManuals.EYES_TAG_LISTS.length &&
              0 > HNSSiGMLNonManuals.EYES_TAG_LISTS[ei].indexOf(ID)
            ) {
              ++ei;
            }
            if (ei < HNSSiGMLNonManuals.EYES_TAG_LISTS.length) {
              //NB. eye LISTS, so index is differentiating factor
              hnseltag = HNSSiGMLNonManuals.EYE_RELATED_HML_TAGS[ei];
            } else {
              hnseltag = "hnm_extra";
            }
          }

        } else {
          hnseltag = "hnm_extra";
        }
      }
    }
    return hnseltag;
  } // hnsNMElementTagSafe(String)



  public static final String hnsNMAttrName(String hnstnm) {
    char ch0 = Character.toLowerCase(hnstnm.charAt(0));
    return ( ch0 == MOUTH_PICTURE_LETTER ?
      "picture" : "tag"
    );
  }



  /**
   * Uses only the first two characters of the tail for non-picture tags, so the tail needs at
   * least two characters or substring throws. For "l123" the value is "L12".
   */
  public static final String hnsNMAttrValue(String hnstnm) {
    char ch0 = Character.toLowerCase(hnstnm.charAt(0));
    char ch0U = Character.toUpperCase(ch0);
    String htail = hnstnm.substring(1);
    String htailU2 = ( ch0 == MOUTH_PICTURE_LETTER ?
      null : htail.toUpperCase().substring(0, 2)
    );
    // Mouth gestures and extras keep the upper-case letter as a prefix; non-mouth tags drop it,
    // because the element name already identifies the category.
    return ( ch0 == MOUTH_PICTURE_LETTER ?
      xmlAttrValueString(htail) :
      0 <= MOUTH_GESTURE_LETTERS.indexOf(ch0) ?
        "" + ch0U + htailU2 :
        0 <= NON_MOUTH_RELATED_LETTERS.indexOf(ch0) ?
	  htailU2 :  // non-mouth, incl. eye(s)
	  "" + ch0U + htailU2  // extra - just use first 2
    );
  } // hnsNMAttrValue(String)





  /**
   * Like hnsNMAttrValue but keeps the whole upper-cased tail.
   */
  public static final String hnsNMAttrValueFull(String hnstnm) {
    char ch0 = Character.toLowerCase(hnstnm.charAt(0));
    char ch0U = Character.toUpperCase(ch0);
    String htail = hnstnm.substring(1);
    String htailU = ( ch0 == MOUTH_PICTURE_LETTER ?
      null : htail.toUpperCase()
    );
    return ( ch0 == MOUTH_PICTURE_LETTER ?
      xmlAttrValueString(htail) :
      0 <= MOUTH_GESTURE_LETTERS.indexOf(ch0) ?
        "" + ch0U + htailU :
        0 <= NON_MOUTH_RELATED_LETTERS.indexOf(ch0) ?
	  htailU :  // non-mouth, incl. eye(s)
	  "" + ch0U + htailU  // extra - whole tail
    );
  } // hnsNMAttrValueFull(String)



  /**
   * Escapes the five XML special characters by their position in xmlSpecials; e.g. a<b gives
   * a&lt;b.
   */
  public static final String xmlAttrValueString(String aval) {
    final String xmlSpecials = "<>&'\"";
    final String[] escapes = {
      "&lt;", "&gt;", "&amp;", "&apos;", "&quot;"
    };
    final int N = aval.length();
    final StringBuilder abuf = new StringBuilder(30+N);
    for ( int i = 0 ; i != N ; ++i ) {
      char ch = aval.charAt(i);
      int xs = xmlSpecials.indexOf(ch);
      abuf.append( xs < 0 ? "" + ch : escapes[xs] );
    }
    return abuf.toString();
  } // xmlAttrValueString(String)






  public static final String hnsNMTokenForNMElement(
    String nmeltag, Attributes nmattrs
  ) {
    return (
      nmeltag.equals("hnm_mouthpicture") ?
        HNSSiGMLNonManuals.MOUTH_PICTURE_LETTER +
        nmattrs.getValue("picture") :
        hnsNMTokenForNonPic(nmeltag, nmattrs.getValue("tag"))
    );
  } // hnsNMTokenForNMElement(String, Attributes)






  public static final String hnsNMTokenForNMElement(Element nmtagel) {
    final String NM_TAG = nmtagel.getTagName().intern();
    return (
      NM_TAG.equals("hnm_mouthpicture") ?
        HNSSiGMLNonManuals.MOUTH_PICTURE_LETTER +
        nmtagel.getAttribute("picture") :
        hnsNMTokenForNonPic(NM_TAG, nmtagel.getAttribute("tag"))
    );
  } // hnsNMTokenForNMElement(Element)



  /**
   * TAG_VAL may hold several tags separated by '|'. Each one becomes its own token and the tokens
   * are joined with single spaces, e.g. "SH|NO" in hnm_head gives "hSH hNO".
   */
  private static final String hnsNMTokenForNonPic(
    String NM_TAG, String TAG_VAL
  ) {
    String tok = null;

    if ( NM_TAG.equals("hnm_mouthgesture") ) {
      tok = TAG_VAL;
    } else {
      // tag list token
      int i, ii;
      String tag = TAG_VAL.replaceAll("\\s", ""); // remove any space
      String[] tags = tag.split("\\|");
      for (int j = 0; j < tags.length; j += 1) {

        String currTag = tags[j];
        String newTok = null;

        // check eye-related tags
        i = 0;
        ii = HNSSiGMLNonManuals.EYE_RELATED_HML_TAGS.length;
        // Linear search: setting ii = i stops the loop with i at the match. If there is no match,
        // i ends equal to the array length.
        while ( i != ii ) {
          if ( NM_TAG.equals(HNSSiGMLNonManuals.EYE_RELATED_HML_TAGS[i]) ) {
            ii = i; // break;
          } else {
            ++i;
          }
        }
        if ( i != HNSSiGMLNonManuals.EYE_RELATED_HML_TAGS.length ) {
          newTok = HNSSiGMLNonManuals.EYES_LETTER + currTag;
        } else {
          // other non-eye related tags
          i = 0;
          ii = HNSSiGMLNonManuals.NON_MOUTH_RELATED_HNM_TAGS.length;
          // Because the eye slot here is null, equals(null) is false, so eye elements are only
          // caught by the previous search.
          while ( i != ii ) {

            if ( NM_TAG.equals(
              HNSSiGMLNonManuals.NON_MOUTH_RELATED_HNM_TAGS[i]) ) {
              ii = i; // break;
            } else {
              ++i;
            }
          }
          if ( i != HNSSiGMLNonManuals.NON_MOUTH_RELATED_HNM_TAGS.length ) {
            newTok = HNSSiGMLNonManuals.NON_MOUTH_RELATED_LETTERS.charAt(i) + currTag;
          } else {
            // = just like mouth gesture tag
            newTok = currTag;
          }
        }
        tok = (tok == null ? "" : tok + " ") + newTok;
      }
    }
    return tok;
  } // hnsNMTokenForNonPic(String, String)






} // class HNSSiGMLNonManuals
