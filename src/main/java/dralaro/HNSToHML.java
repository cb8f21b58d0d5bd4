package dralaro;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSSerializer;

import renmedor.HMLBuilder;
import util.HamNameMap;
import util.LoggerConfig;

/**
 * Converts an {@link HNSSign} into HML: a <code>hamnosys_sign</code> element holding the
 * sign's non-manual element and a <code>sign_manual</code> element, the parse tree of the manual
 * symbols. The parser is a recursive descent over the HamNoSys manual grammar; the tree
 * nodes carry the Gestural SiGML element names and the leaves are the symbols themselves, as empty
 * elements in input order.
 *
 */
public class HNSToHML {
  private static final Logger logger = LogManager.getLogger();

  /** The symbol classes of the grammar; a symbol name belongs to at most one. */
  private enum Cls {
    SHAPE, THUMB, BEND, DIGIT, EXTFI, PALM, BODYLOC, HANDLOC, SIDE, CONTACT, MOVE, CIRCLE, WRIST,
    MODIFIER, REPEAT
  }

  /**
   * The eighteen directions shared by extended finger, move and circle symbols; palm takes only
   * the first eight.
   */
  private static final String DIRS18 = "u ur r dr d dl l ul ol o or il i ir ui di do uo";
  /**
   * Full symbol name to class. Structural symbols such as hamparbegin, hamplus and hamseqbegin are
   * in no class and are matched by name.
   */
  private static final Map<String, Cls> CLASSES = new HashMap<>();

  static {
    // Each name is prefix plus suffix, so "ham" and "fist" give "hamfist"; a name listed twice
    // keeps its last class.
    addClass(Cls.SHAPE, "ham", "fist flathand finger2 finger23 finger23spread finger2345 pinch12"
        + " pinchall pinch12open cee12 ceeall ceeopen");
    addClass(Cls.THUMB, "ham", "thumboutmod thumbacrossmod thumbopenmod");
    addClass(Cls.BEND, "ham", "fingerstraightmod fingerbendmod fingerhookmod doublebent doublehooked");
    addClass(Cls.DIGIT, "ham", "thumb indexfinger middlefinger ringfinger pinky");
    addClass(Cls.EXTFI, "hamextfinger", DIRS18);
    addClass(Cls.PALM, "hampalm", "u ur r dr d dl l ul");
    addClass(Cls.BODYLOC, "ham", "head headtop forehead eyebrows eyes nose nostrils ear earlobe"
        + " cheek lips tongue teeth chin underchin neck shouldertop shoulders chest stomach"
        + " belowstomach neutralspace upperarm elbow elbowinside lowerarm wristback wristpulse");
    addClass(Cls.HANDLOC, "ham", "thumbball palm handback thumbside pinkyside fingertip fingernail"
        + " fingerpad fingermidjoint fingerbase fingerside");
    addClass(Cls.SIDE, "ham", "lrat lrbeside");
    addClass(Cls.CONTACT, "ham", "close touch interlock cross armextended behind brushing");
    addClass(Cls.MOVE, "hammove", DIRS18);
    addClass(Cls.CIRCLE, "hamcircle", DIRS18);
    addClass(Cls.WRIST, "ham", "nodding swinging twisting stircw stirccw");
    addClass(Cls.MODIFIER, "ham", "smallmod largemod fast slow tense rest halt arcl arcu arcr arcd"
        + " wavy zigzag clocku clockul clockl clockdl clockd clockdr clockr clockur clockfull"
        + " ellipseh ellipseur ellipsev ellipseul increasing decreasing");
    addClass(Cls.REPEAT, "hamrepeat", "fromstart fromstartseveral continue continueseveral reverse");
  }

  protected HMLBuilder builder;
  protected HamNameMap nameMap;

  /**
   * Constructor: sets up the HML builder and the symbol name table
   * @throws HNSToHMLException if either cannot be set up
   */
  public HNSToHML() throws HNSToHMLException {
    try {
      builder = new HMLBuilder();
    }
    catch (IOException | ParserConfigurationException | DOMException x) {
      throw new HNSToHMLException("HMLBuilder set up fails: " + x.getMessage());
    }
    try {
      // the table is read on first use; a missing or bad resource shows as an unchecked exception
      nameMap = HamNameMap.getStdHamNameMap();
    }
    catch (RuntimeException rx) {
      throw new HNSToHMLException("HamNoSys symbol table fails: " + rx.getMessage());
    }
  }

  /**
   * Makes the HML element for a sign: <code>hamnosys_sign</code> with the gloss and timing
   * attributes, the non-manual element (if any) and <code>sign_manual</code> (absent when the
   * manual is empty)
   * @param sign HNSSign: the sign, its manual held one symbol octet per char
   * @return Element: the <code>hamnosys_sign</code> element
   * @throws HNSToHMLException for manual symbols outside the grammar, naming the symbol and its
   *   position
   */
  public Element hmlSign(HNSSign sign) throws HNSToHMLException {
    // A null manual is treated as empty, which gives a sign with no sign_manual.
    String man = sign.man() == null ? "" : sign.man();
    logger.log(LoggerConfig.TRACELevel, LoggerConfig.ANTLRMarker,
        "HNSToHML: sign " + sign.gloss() + ", " + man.length() + " manual symbols");
    Element root = builder.newHMLElement("hamnosys_sign");
    setAttr(root, "gloss", sign.gloss());
    setAttr(root, "duration", sign.duration());
    setAttr(root, "speed", sign.speed());
    setAttr(root, "timescale", sign.timeScale());
    if (!man.isEmpty()) {
      // A new Parser for each sign, since the parser holds its own position; a grammar error is
      // thrown before the non-manual is added.
      root.appendChild(new Parser(man).manual());
    }
    builder.insertNonManual(root, nonManual(sign.nonMan()));
    return root;
  }

  /**
   * Gives the text of the HML element for a sign, without an XML declaration
   * @param sign HNSSign
   * @return String: the <code>hamnosys_sign</code> element as text
   * @throws HNSToHMLException as for {@link #hmlSign(HNSSign)}, or if serialization fails
   */
  public String hmlSignText(HNSSign sign) throws HNSToHMLException {
    Element hml = hmlSign(sign);
    LSSerializer ser = builder.getLSSerializer();
    // Set on every call so that the text can be placed inside an HML document body.
    ser.getDomConfig().setParameter("xml-declaration", false);
    try {
      return ser.writeToString(hml);
    }
    catch (DOMException | LSException x) {
      throw new HNSToHMLException("HML serialization fails: " + x.getMessage());
    }
  }

  /**
   * Sets an attribute unless its value is null or empty
   */
  private static void setAttr(Element el, String aname, String aval) {
    // An empty value is passed on as null, the same as a missing one.
    HMLBuilder.checkedSetAttr(el, aname, aval == null || aval.isEmpty() ? null : aval);
  }

  /**
   * Makes the <code>hamnosys_nonmanual</code> element for the non-manual tokens, without
   * whitespace text between its children
   * @param nonman String: space separated tokens, or null
   * @return Element: the element, or null when there are no tokens
   */
  private Element nonManual(String nonman) throws HNSToHMLException {
    String nmtext = new HNSNonManualConverter().nonManElement(nonman);
    // Blank text means there are no tokens, so no element is made.
    if (nmtext == null || nmtext.isBlank()) {
      return null;
    }
    Element nmel = builder.parseElement(nmtext);
    if (nmel == null) {
      throw new HNSToHMLException("bad non-manuals: " + nonman);
    }
    Node ch = nmel.getFirstChild();
    while (ch != null) {
      // The next sibling is taken before ch may be removed, because a removed node has no sibling
      // to continue from.
      Node next = ch.getNextSibling();
      // Only whitespace-only text is dropped; any other text child stays.
      if (ch.getNodeType() == Node.TEXT_NODE && ch.getNodeValue().isBlank()) {
        nmel.removeChild(ch);
      }
      ch = next;
    }
    return nmel;
  }

  private static void addClass(Cls cls, String prefix, String suffixes) {
    // Split on single spaces: a doubled space would add an empty suffix, which maps the bare
    // prefix to the class.
    for (String sfx : suffixes.split(" ")) {
      CLASSES.put(prefix + sfx, cls);
    }
  }

  /** A part of the grammar, as parsed by one of the Parser's methods. */
  private interface Part {
    Element parse() throws HNSToHMLException;
  }

  /**
   * Recursive descent parser for one sign's manual symbols; one method per rule of the grammar
   */
  private final class Parser {
    /**
     * One symbol name per manual octet, at the same index.
     */
    private final String[] names;
    /**
     * Index of the current symbol; it equals names.length once all symbols are consumed.
     */
    private int pos = 0;

    /**
     * Maps the octets of the manual to symbol names
     * @param man String: one octet per char
     * @throws HNSToHMLException for an unknown octet
     */
    Parser(String man) throws HNSToHMLException {
      names = new String[man.length()];
      for (int i = 0; i < names.length; i++) {
        int octet = man.charAt(i);
        // A char of 256 or more cannot be an octet and is rejected like an octet with no name.
        names[i] = octet < 256 ? nameMap.hamName(octet) : null;
        if (names[i] == null) {
          // Positions are 0-based; %02X pads only to two digits, so 0x1F3 prints as 1F3.
          throw new HNSToHMLException(
              String.format("unknown symbol octet 0x%02X at position %d", octet, i));
        }
      }
    }

    /** manual := [symmetry] handpart [location] motion* */
    Element manual() throws HNSToHMLException {
      Element sm = builder.newHMLElement("sign_manual");
      // hamalternatingmotion is taken here only straight after a symmetry symbol.
      if (at("hamsymmpar") || at("hamsymmlr")) {
        leaf(sm);
        if (at("hamalternatingmotion")) {
          leaf(sm);
        }
      }
      else if (at("hamnondominant")) {
        leaf(sm);
      }
      // A leading hamparbegin opens a split handconfig for two hands; otherwise there is a single
      // handconfig.
      sm.appendChild(at("hamparbegin") ? split("split_handconfig", () -> handconfig(false))
          : handconfig(false));
      // Looks past a hamparbegin to its first symbol, so a bracketed motion is not mistaken for a
      // split location or a hand constellation.
      Cls first = clsAt(at("hamparbegin") ? pos + 1 : pos);
      if (first == Cls.BODYLOC || first == Cls.HANDLOC || first == Cls.DIGIT) {
        sm.appendChild(location());
      }
      // Every symbol left must start a motion; motion() either consumes at least one symbol or
      // throws, so the loop ends.
      while (pos < names.length) {
        sm.appendChild(motion());
      }
      return sm;
    }

    /**
     * handconfig := SHAPE [THUMB] fingerpart* [EXTFI] [PALM]; after hamreplace also
     * EXTFI [PALM] | PALM
     */
    Element handconfig(boolean replace) throws HNSToHMLException {
      Element hc = builder.newHMLElement("handconfig");
      // In a changeposture a new shape is optional, but without one an extended finger or palm
      // must follow.
      if (!replace || at(Cls.SHAPE)) {
        leaf(hc, Cls.SHAPE);
        optLeaf(hc, Cls.THUMB);
        // A fingerpart is a BEND alone or DIGITs followed by a BEND; DIGITs with no BEND after
        // them are left for a location.
        while (at(Cls.BEND) || digitsThenBend()) {
          while (at(Cls.DIGIT)) {
            leaf(hc);
          }
          // The BEND that ends the fingerpart.
          leaf(hc);
        }
      }
      else if (!at(Cls.EXTFI) && !at(Cls.PALM)) {
        throw unexpected();
      }
      optLeaf(hc, Cls.EXTFI);
      optLeaf(hc, Cls.PALM);
      return hc;
    }

    /** Does a run of DIGITs followed by a BEND (a fingerpart) start here? */
    private boolean digitsThenBend() {
      // Looks ahead without moving pos.
      int p = pos;
      while (clsAt(p) == Cls.DIGIT) {
        p++;
      }
      return p > pos && clsAt(p) == Cls.BEND;
    }

    /** location := bodyloc | handloc | split_location | handconstellation */
    Element location() throws HNSToHMLException {
      if (!at("hamparbegin")) {
        // Anything that is not a BODYLOC is tried as a hand location, which throws if it is not
        // one.
        return at(Cls.BODYLOC) ? bodyLoc() : handLoc();
      }
      // A bracket that opens with a body location is a split_location; any other bracket is a
      // handconstellation of two hand locations.
      if (clsAt(pos + 1) == Cls.BODYLOC) {
        return split("split_location", this::bodyLoc);
      }
      Element hc = split("handconstellation", this::handLoc);
      // A contact and a body location may follow the closing hamparend of the constellation.
      optLeaf(hc, Cls.CONTACT);
      if (at(Cls.BODYLOC)) {
        hc.appendChild(bodyLoc());
      }
      return hc;
    }

    /** bodyloc := BODYLOC [SIDE] [CONTACT] */
    Element bodyLoc() throws HNSToHMLException {
      Element loc = builder.newHMLElement("location_bodyarm");
      leaf(loc, Cls.BODYLOC);
      optLeaf(loc, Cls.SIDE);
      optLeaf(loc, Cls.CONTACT);
      return loc;
    }

    /** handloc := DIGIT* HANDLOC [CONTACT] | DIGIT+ [CONTACT] */
    Element handLoc() throws HNSToHMLException {
      Element loc = builder.newHMLElement("location_hand");
      int start = pos;
      while (at(Cls.DIGIT)) {
        leaf(loc);
      }
      // A hand location needs either a HANDLOC or at least one DIGIT; with neither it throws at
      // the current symbol.
      if (!optLeaf(loc, Cls.HANDLOC) && pos == start) {
        throw unexpected();
      }
      optLeaf(loc, Cls.CONTACT);
      return loc;
    }

    /** motion := basic MODIFIER* [bodyloc | handloc] (REPEAT [hamalternatingmotion])* */
    Element motion() throws HNSToHMLException {
      Element m = basic();
      // Modifiers attach to the basic motion's element before any target is wrapped around it.
      while (at(Cls.MODIFIER)) {
        leaf(m);
      }
      if (at(Cls.BODYLOC)) {
        // A target location after the motion wraps both in tgt_motion.
        m = builder.wrapPair("tgt_motion", m, bodyLoc());
      }
      else if (at(Cls.HANDLOC) || at(Cls.DIGIT)) {
        m = builder.wrapPair("tgt_motion", m, handLoc());
      }
      while (at(Cls.REPEAT)) {
        // Each repeat wraps everything so far, so two repeats nest as rpt_motion(rpt_motion(m,
        // r1), r2).
        m = builder.wrapperEl("rpt_motion", m);
        leaf(m);
        if (at("hamalternatingmotion")) {
          leaf(m);
        }
      }
      return m;
    }

    /** basic: a simple motion, fingerplay, nomotion, changeposture or a bracketed group */
    Element basic() throws HNSToHMLException {
      Cls cls = clsAt(pos);
      // Tests run in this order; a symbol that matches none is either a bracket or an error.
      String tag = cls == Cls.MOVE ? "directedmotion" : cls == Cls.CIRCLE ? "circularmotion"
          : cls == Cls.WRIST ? "wristmotion" : at("hamnomotion") ? "nomotion"
          : at("hamfingerplay") ? "fingerplay" : at("hamreplace") ? "changeposture" : null;
      Element m;
      if (tag != null) {
        m = builder.newHMLElement(tag);
        leaf(m);
        if (tag.equals("fingerplay")) {
          // The digits that follow hamfingerplay name the fingers that play.
          while (at(Cls.DIGIT)) {
            leaf(m);
          }
        }
        else if (tag.equals("changeposture")) {
          m.appendChild(handconfig(true));
        }
      }
      else if (at("hamseqbegin")) {
        pos++;
        m = builder.newHMLElement("seq_motion");
        // A seq group holds at least one motion; an empty group, or the end of input, makes
        // motion() throw, so the loop cannot run forever.
        do {
          m.appendChild(motion());
        } while (!at("hamseqend"));
        pos++;
      }
      else if (at("hamparbegin")) {
        pos++;
        Element first = motion();
        // hamplus after the first motion makes a two-part split; otherwise every motion up to
        // hamparend runs in parallel.
        if (at("hamplus")) {
          pos++;
          m = builder.wrapPair("split_motion", first, motion());
          skip("hamparend");
        }
        else {
          m = builder.wrapperEl("par_motion", first);
          while (!at("hamparend")) {
            m.appendChild(motion());
          }
          pos++;
        }
      }
      else {
        throw unexpected();
      }
      return m;
    }

    /** hamparbegin part hamplus part hamparend, as the tag element holding the two parts */
    private Element split(String tag, Part part) throws HNSToHMLException {
      // Serves split handconfig, split location and hand constellation; the same rule parses both
      // sides.
      skip("hamparbegin");
      Element a = part.parse();
      skip("hamplus");
      Element b = part.parse();
      skip("hamparend");
      return builder.wrapPair(tag, a, b);
    }

    private Cls clsAt(int p) {
      // Past the end gives null, which matches no class, so lookahead never indexes outside names.
      return p < names.length ? CLASSES.get(names[p]) : null;
    }

    private boolean at(Cls cls) {
      return clsAt(pos) == cls;
    }

    private boolean at(String name) {
      return pos < names.length && names[pos].equals(name);
    }

    /** Appends the current symbol to el as a leaf and moves on */
    private void leaf(Element el) {
      // pos must be below names.length; every caller first checks with at() or clsAt().
      el.appendChild(builder.newHMLElement(names[pos++]));
    }

    /** As leaf(el), but the current symbol must be of the class */
    private void leaf(Element el, Cls cls) throws HNSToHMLException {
      if (!at(cls)) {
        throw unexpected();
      }
      leaf(el);
    }

    /** As leaf(el) if the current symbol is of the class; tells whether it is */
    private boolean optLeaf(Element el, Cls cls) {
      boolean found = at(cls);
      if (found) {
        leaf(el);
      }
      return found;
    }

    /** Moves past a structural symbol, which must be the current one */
    private void skip(String name) throws HNSToHMLException {
      if (!at(name)) {
        throw unexpected();
      }
      pos++;
    }

    /** The exception for the current symbol (or the end of input) being out of place */
    private HNSToHMLException unexpected() {
      // The position is the 0-based symbol index, as in the octet error.
      return new HNSToHMLException(pos < names.length
          ? "unexpected symbol " + names[pos] + " at position " + pos
          : "unexpected end of input at position " + pos);
    }
  }

  /**
   * Local Exception class
   *
   */
  public static class HNSToHMLException extends Exception {
    public HNSToHMLException(String msg) {
      super(msg);
    }
  }
}
