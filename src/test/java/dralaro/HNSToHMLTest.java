/*
 * Checks how HNSToHML turns a sign's manual octets into an HML tree, and which messages it gives
 * for octet sequences its grammar rejects. Each test builds the octets from symbol names with man
 * and converts them with hmlSign. It then compares the children of sign_manual, printed by tree in
 * the name(child,child) form, with the expected text. Rejected input is caught by error and
 * compared by message, where the position is a zero-based index into the symbols. The single
 * converter in conv is created once and shared by every test.
 */
package dralaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import util.HamNameMap;

/**
 * Tests of HNSToHML: the HML trees made for the grammar's parts, written compactly as
 * name(child,child), and the messages for manuals outside the grammar.
 */
public class HNSToHMLTest {
  private static HNSToHML conv;

  @BeforeAll
  static void setUp() throws Exception {
    conv = new HNSToHML();
  }

  /** The manual octets for space separated symbol names */
  static String man(String names) {
    StringBuilder sb = new StringBuilder();
    for (String name : names.split(" ")) {
      // Looks the name up in the standard map; a negative result means the name is unknown, and
      // the assertion names it instead of appending a wrong character.
      int octet = HamNameMap.getStdHamNameMap().octet(name);
      assertTrue(octet >= 0, "no octet for " + name);
      // Each octet becomes one char, so the string length equals the symbol count and a char index
      // is the position used in error messages.
      sb.append((char) octet);
    }
    return sb.toString();
  }

  /** The node as name(child,child), a leaf as its name */
  static String tree(Node n) {
    // Builds the text recursively: a leaf gives just its node name, while a node with children
    // gives its name, an opening parenthesis before the first child, commas before the rest and a
    // closing parenthesis.
    StringBuilder sb = new StringBuilder(n.getNodeName());
    String sep = "(";
    for (Node ch = n.getFirstChild(); ch != null; ch = ch.getNextSibling()) {
      sb.append(sep).append(tree(ch));
      sep = ",";
    }
    // sep becomes a comma only once a child has been appended, so this check decides whether a
    // closing parenthesis is needed; for example, handconfig with the one child hamfist gives
    // handconfig(hamfist).
    return sep.equals(",") ? sb.append(")").toString() : sb.toString();
  }

  /** The children of sign_manual for the named symbols, as trees separated by commas */
  static String hml(String names) throws Exception {
    // Only the manual and the gloss G are given, so sign_manual is expected as the root's last
    // child.
    Element root = conv.hmlSign(new HNSSign(man(names), null, "G", null));
    Node sm = root.getLastChild();
    assertEquals("sign_manual", sm.getNodeName());
    String t = tree(sm);
    // Strips the outer sign_manual( and its closing parenthesis, which needs sign_manual to have
    // at least one child, since tree prints a childless node without parentheses.
    return t.substring("sign_manual(".length(), t.length() - 1);
  }

  /** The message of the exception for the manual */
  static String error(String manual) {
    HNSSign sign = new HNSSign(manual, null, "G", null);
    // assertThrows fails the test unless hmlSign throws HNSToHMLException or a subtype, and it
    // returns the thrown exception so its message can be read.
    return assertThrows(HNSToHML.HNSToHMLException.class, () -> conv.hmlSign(sign)).getMessage();
  }

  @Test
  void handPart() throws Exception {
    // A bare handshape is the whole handconfig; modifiers, extended finger direction and palm
    // orientation that follow it become further leaves of the same handconfig, in input order.
    assertEquals("handconfig(hamflathand)", hml("hamflathand"));
    assertEquals("handconfig(hamfinger2,hamthumbacrossmod,hamfingerbendmod,hamextfingerul,hampalml)",
        hml("hamfinger2 hamthumbacrossmod hamfingerbendmod hamextfingerul hampalml"));
    assertEquals("handconfig(hamfist,hamfingerstraightmod,hamthumb,hamfingerhookmod,"
        + "hamindexfinger,hammiddlefinger,hamdoublebent,hampalmd)",
        hml("hamfist hamfingerstraightmod hamthumb hamfingerhookmod hamindexfinger hammiddlefinger"
            + " hamdoublebent hampalmd"));
    // Between hamparbegin and hamparend, the hand configurations on each side of hamplus become
    // the two children of split_handconfig.
    assertEquals("split_handconfig(handconfig(hamflathand,hamextfingeru),handconfig(hamfist,hampalmd))",
        hml("hamparbegin hamflathand hamextfingeru hamplus hamfist hampalmd hamparend"));
    // digits without a bend after them start a hand location instead
    assertEquals("handconfig(hamfinger2),location_hand(hamindexfinger,hamfingertip)",
        hml("hamfinger2 hamindexfinger hamfingertip"));
  }

  @Test
  void locations() throws Exception {
    // The body location takes the side and contact symbols after it as leaves, and hamneutralspace
    // alone is a complete location.
    assertEquals("handconfig(hamflathand),location_bodyarm(hamforehead,hamlrbeside,hamclose)",
        hml("hamflathand hamforehead hamlrbeside hamclose"));
    assertEquals("handconfig(hamflathand),location_bodyarm(hamneutralspace)",
        hml("hamflathand hamneutralspace"));
    // A finger or palm symbol after the handconfig starts location_hand, which collects the finger
    // part and contact leaves that follow, such as hamfingernail and hambrushing.
    assertEquals("handconfig(hamfist),location_hand(hamthumb,hamindexfinger,hamtouch)",
        hml("hamfist hamthumb hamindexfinger hamtouch"));
    assertEquals("handconfig(hamfist),location_hand(hammiddlefinger,hamfingernail,hambrushing)",
        hml("hamfist hammiddlefinger hamfingernail hambrushing"));
    assertEquals("handconfig(hamfist),location_hand(hampalm)", hml("hamfist hampalm"));
    // A bracketed pair of body locations split by hamplus gives split_location instead of two
    // separate locations.
    assertEquals("handconfig(hamflathand),split_location(location_bodyarm(hamchest,hamlrat),"
        + "location_bodyarm(hamstomach,hamtouch))",
        hml("hamflathand hamparbegin hamchest hamlrat hamplus hamstomach hamtouch hamparend"));
    // Two hand locations in brackets, then a contact, then a body location form one
    // handconstellation, with the contact as a direct leaf between the bracket part and
    // location_bodyarm.
    assertEquals("handconfig(hamflathand),handconstellation(location_hand(hampalm),"
        + "location_hand(hamindexfinger,hamfingertip),hamtouch,location_bodyarm(hamchest,hamclose))",
        hml("hamflathand hamparbegin hampalm hamplus hamindexfinger hamfingertip hamparend hamtouch"
            + " hamchest hamclose"));
  }

  @Test
  void basicMotions() throws Exception {
    String hc = "handconfig(hamflathand),";
    // Size, speed, arc and wavy modifiers after a motion symbol all become leaves of that motion's
    // node, so one directedmotion covers the run from hammoveo to hamwavy.
    assertEquals(hc + "directedmotion(hammoveo,hamsmallmod,hamfast,hamarcl,hamwavy)",
        hml("hamflathand hammoveo hamsmallmod hamfast hamarcl hamwavy"));
    // Each motion kind gets its own element: circle symbols give circularmotion, hamnodding gives
    // wristmotion, hamfingerplay gives fingerplay with the fingers involved, and hamnomotion gives
    // nomotion.
    assertEquals(hc + "circularmotion(hamcirclel,hamclocku,hamclockd,hamellipseh,hamincreasing)",
        hml("hamflathand hamcirclel hamclocku hamclockd hamellipseh hamincreasing"));
    assertEquals(hc + "wristmotion(hamnodding,hamlargemod,hamslow)",
        hml("hamflathand hamnodding hamlargemod hamslow"));
    assertEquals(hc + "fingerplay(hamfingerplay,hamindexfinger,hammiddlefinger,hamtense)",
        hml("hamflathand hamfingerplay hamindexfinger hammiddlefinger hamtense"));
    assertEquals(hc + "nomotion(hamnomotion,hamhalt)", hml("hamflathand hamnomotion hamhalt"));
    // several motions, after a location, are consecutive children of sign_manual
    assertEquals(hc + "location_bodyarm(hamchest),directedmotion(hammoveu),wristmotion(hamtwisting)",
        hml("hamflathand hamchest hammoveu hamtwisting"));
  }

  @Test
  void targetsAndRepetitions() throws Exception {
    String hc = "handconfig(hamflathand),";
    // A location right after a motion is its target, so tgt_motion wraps the motion and the
    // location, here ending at the chin with contact.
    assertEquals(hc + "tgt_motion(directedmotion(hammoveu,hamarcl),location_bodyarm(hamchin,hamtouch))",
        hml("hamflathand hammoveu hamarcl hamchin hamtouch"));
    assertEquals(hc + "tgt_motion(directedmotion(hammoved),location_hand(hampinky,hamclose))",
        hml("hamflathand hammoved hampinky hamclose"));
    // A repetition symbol wraps the motion before it in rpt_motion, with the repetition symbol as
    // the last leaf.
    assertEquals(hc + "rpt_motion(directedmotion(hammoveo,hamsmallmod),hamrepeatfromstart)",
        hml("hamflathand hammoveo hamsmallmod hamrepeatfromstart"));
    // Repetitions nest outward: the target motion is wrapped first with hamrepeatcontinue and
    // hamalternatingmotion, and that rpt_motion is wrapped again with hamrepeatreverse.
    assertEquals(hc + "rpt_motion(rpt_motion(tgt_motion(circularmotion(hamcircleo),"
        + "location_bodyarm(hamshoulders)),hamrepeatcontinue,hamalternatingmotion),hamrepeatreverse)",
        hml("hamflathand hamcircleo hamshoulders hamrepeatcontinue hamalternatingmotion"
            + " hamrepeatreverse"));
  }

  @Test
  void groupsAndReplacement() throws Exception {
    String hc = "handconfig(hamflathand),";
    // A speed symbol after hamseqend becomes the last leaf of seq_motion, and the repetition after
    // it wraps the whole sequence.
    assertEquals(hc + "rpt_motion(seq_motion(directedmotion(hammoveu),circularmotion(hamcircleo),"
        + "hamfast),hamrepeatfromstartseveral)",
        hml("hamflathand hamseqbegin hammoveu hamcircleo hamseqend hamfast hamrepeatfromstartseveral"));
    // Inside hamparbegin and hamparend, motions without hamplus run in parallel as par_motion,
    // while hamplus between them makes split_motion.
    assertEquals(hc + "par_motion(directedmotion(hammoveu),wristmotion(hamtwisting))",
        hml("hamflathand hamparbegin hammoveu hamtwisting hamparend"));
    assertEquals(hc + "split_motion(directedmotion(hammoveu),directedmotion(hammoved))",
        hml("hamflathand hamparbegin hammoveu hamplus hammoved hamparend"));
    // Groups nest: a sequence may hold a par_motion with a single motion and a split_motion whose
    // first half is nomotion.
    assertEquals(hc + "seq_motion(par_motion(directedmotion(hammovel)),"
        + "split_motion(nomotion(hamnomotion),directedmotion(hammover)))",
        hml("hamflathand hamseqbegin hamparbegin hammovel hamparend hamparbegin hamnomotion hamplus"
            + " hammover hamparend hamseqend"));
    // hamreplace starts changeposture, whose handconfig holds the new handshape with its modifier
    // and palm orientation.
    assertEquals(hc + "changeposture(hamreplace,handconfig(hamfist,hamthumbacrossmod,hampalmu))",
        hml("hamflathand hamreplace hamfist hamthumbacrossmod hampalmu"));
    // The new handconfig may lack a handshape and hold only finger direction and palm orientation,
    // and a manner symbol such as hamslow follows it as a leaf of changeposture.
    assertEquals(hc + "changeposture(hamreplace,handconfig(hamextfingerd,hampalml),hamslow)",
        hml("hamflathand hamreplace hamextfingerd hampalml hamslow"));
    assertEquals(hc + "changeposture(hamreplace,handconfig(hampalmr))",
        hml("hamflathand hamreplace hampalmr"));
  }

  @Test
  void symmetry() throws Exception {
    // Symmetry and alternation symbols before the handconfig stay plain leaves of sign_manual,
    // ahead of the hand and motion nodes.
    assertEquals("hamsymmlr,hamalternatingmotion,handconfig(hamflathand),directedmotion(hammoveo)",
        hml("hamsymmlr hamalternatingmotion hamflathand hammoveo"));
    assertEquals("hamsymmpar,split_handconfig(handconfig(hamflathand),handconfig(hamfist))",
        hml("hamsymmpar hamparbegin hamflathand hamplus hamfist hamparend"));
    assertEquals("hamnondominant,handconfig(hamfist)", hml("hamnondominant hamfist"));
  }

  @Test
  void signAttributesNonManualAndEmptyManual() throws Exception {
    // An empty manual string yields no sign_manual at all, while the nonmanual text hNO mhello
    // yields a head element tagged NO and a mouth picture element for hello.
    HNSSign sign = new HNSSign("", "hNO mhello", "HELLO", null);
    // Timing values become root attributes: duration 500 and timescale 1.5 are written, and the
    // null speed leaves out the speed attribute, as checked below.
    sign.setTiming("500", null, "1.5");
    Element root = conv.hmlSign(sign);
    assertEquals("hamnosys_sign(hamnosys_nonmanual(hnm_head,hnm_mouthpicture))", tree(root));
    assertEquals("HELLO", root.getAttribute("gloss"));
    assertEquals("500", root.getAttribute("duration"));
    assertFalse(root.hasAttribute("speed"));
    assertEquals("1.5", root.getAttribute("timescale"));
    Element nm = (Element) root.getFirstChild();
    assertEquals("NO", ((Element) nm.getFirstChild()).getAttribute("tag"));
    assertEquals("hello", ((Element) nm.getLastChild()).getAttribute("picture"));
    // With both manual and nonmanual null, the root has no children.
    assertEquals("hamnosys_sign", tree(conv.hmlSign(new HNSSign(null, null, "X", null))));
    // An empty nonmanual string gives no hamnosys_nonmanual element, and the text form has no XML
    // declaration and no whitespace between elements.
    String text = conv.hmlSignText(new HNSSign(man("hamfist hammoveu"), "", "X", null));
    assertEquals("<hamnosys_sign gloss=\"X\"><sign_manual><handconfig><hamfist/></handconfig>"
        + "<directedmotion><hammoveu/></directedmotion></sign_manual></hamnosys_sign>", text);
  }

  @Test
  void errors() {
    // Positions count symbols from zero: hamclose is the fourth symbol, index 3, and is rejected
    // after the motion hammoveo.
    assertEquals("unexpected symbol hamclose at position 3",
        error(man("hamflathand hamextfingeru hammoveo hamclose")));
    // A thumb modifier is refused once the palm orientation has been given, here at index 2.
    assertEquals("unexpected symbol hamthumboutmod at position 2",
        error(man("hamflathand hampalml hamthumboutmod")));
    assertEquals("unexpected symbol hammovecross at position 1", error(man("hamfist hammovecross")));
    // A manual must not start with a motion, so the first symbol fails at index 0.
    assertEquals("unexpected symbol hammoveu at position 0", error(man("hammoveu")));
    // Within the bracket, hamplus after two motions is refused at its own index, 4.
    assertEquals("unexpected symbol hamplus at position 4",
        error(man("hamfist hamparbegin hammoveu hammoved hamplus hammovel hamparend")));
    // When the symbols run out, the position is the symbol count: three symbols give position 3
    // while hamseqend is still awaited.
    assertEquals("unexpected end of input at position 3", error(man("hamfist hamseqbegin hammoveu")));
    assertEquals("unexpected end of input at position 1", error(man("hamsymmpar")));
    // The split location needs a second part after hamplus, so the four symbols end the input at
    // position 4.
    assertEquals("unexpected end of input at position 4",
        error(man("hamfist hamparbegin hamchest hamplus")));
    // A char with no symbol name is reported as its octet in hex, at index 1 after hamfist.
    assertEquals("unknown symbol octet 0x01 at position 1", error(man("hamfist") + (char) 1));
  }
}
