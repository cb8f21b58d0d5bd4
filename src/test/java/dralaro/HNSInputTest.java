/*
 * Checks the HNS input readers and the hns_sign element conversions, building expected manual text
 * with man, which maps each HamNoSys symbol name to its octet through the standard HamNameMap and
 * appends it as one char. HNST text, with a bracketed list per sign, and standard text, with a tab
 * after each gloss, are both read into signs, glosses, SiGML sign text and error reports. A sign
 * with timing is written as element text and read back unchanged, and unknown symbols or a broken
 * element become the sign's error text.
 */
package dralaro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import util.HamNameMap;

class HNSInputTest {

  static String man(String... names) {
    StringBuilder sb = new StringBuilder();
    // An unknown name gives octet -1, which the cast turns into char 0xFFFF, so a misspelt name
    // here yields a manual that cannot match.
    for (String n : names) sb.append((char) HamNameMap.getStdHamNameMap().octet(n));
    return sb.toString();
  }

  @Test
  void hnstTextGivesSignsGlossesElementsAndErrors() {
    String hnst = "[\n"
        + " [ [ÉCOLE] [hNO, eRB] [hamflathand, hamextfingeru, hampalml] ]\n"
        + "# a comment line\n"
        + " [ [BAD] [] [hamfist, hamnosuchsymbol] ]\n"
        + "]\n";
    HNSInputAsSignSequence seq = new HNSTAsSignSequence(hnst);
    HNSSign[] signs = seq.hnsSignSequence();
    assertEquals(2, signs.length);
    // The accented gloss is expected back in ASCII form, and the comment line gives no sign.
    assertArrayEquals(new String[] {"ECOLE", "BAD"}, seq.signGlosses());
    assertEquals(man("hamflathand", "hamextfingeru", "hampalml"), signs[0].man());
    assertEquals("hNO eRB", signs[0].nonMan());
    assertTrue(seq.sigmlHNSSigns()[0].contains("<hnm_head tag=\"NO\"/>"));
    assertTrue(seq.sigmlHNSSigns()[0].contains("<hampalml/>"));
    // The unknown symbol in the second sign counts as one error, yet that sign is still kept, with
    // an empty manual and a bare hns_sign element.
    assertEquals(1, seq.sigmlInputErrorCount());
    assertTrue(seq.sigmlErrorText().contains("HNS-Index=1, Gloss=BAD"));
    assertTrue(seq.sigmlErrorText().contains("(token=hamnosuchsymbol): unknown identifier."));
    assertEquals("<hns_sign gloss=\"BAD\"/>", seq.sigmlHNSSigns()[1].trim());
    assertEquals("", signs[1].man());
  }

  @Test
  void standardHnsTextGivesOneSignALine() {
    String hns = "# signs\n"
        + "HELLO\t" + man("hamflathand", "hamextfingeru", "hamforehead", "hammoveo") + " [hNO mabc]\n"
        + "\n"
        + "THANKS\t" + man("hamfist", "hamchest") + "\n";
    HNSInputAsSignSequence seq = new HNSStdAsSignSequence(hns);
    HNSSign[] signs = seq.hnsSignSequence();
    assertEquals(2, signs.length);
    assertArrayEquals(new String[] {"HELLO", "THANKS"}, seq.signGlosses());
    assertEquals(man("hamflathand", "hamextfingeru", "hamforehead", "hammoveo"), signs[0].man());
    assertEquals("hNO mabc", signs[0].nonMan());
    // A line with no bracketed part gives empty non-manual text, not null.
    assertEquals("", signs[1].nonMan());
    assertTrue(seq.sigmlHNSSigns()[0].contains("<hnm_mouthpicture picture=\"abc\"/>"));
    assertEquals(0, seq.sigmlInputErrorCount());
    assertEquals("", seq.sigmlErrorText());
  }

  @Test
  void hnsSignTextRoundTripsThroughHNSSign() {
    String text = new HNSSignToElementText().hnsSignElement(
        signWithTiming(man("hamceeall", "hamthumbacrossmod", "hamchest", "hamcircleo"), "hSH mhello", "CUP"));
    HNSSign sign = new HNSSignElementToHNS().convert(text);
    assertNull(sign.error());
    assertEquals("CUP", sign.gloss());
    assertEquals(man("hamceeall", "hamthumbacrossmod", "hamchest", "hamcircleo"), sign.man());
    assertEquals("hSH mhello", sign.nonMan());
    assertEquals("0.5", sign.duration());
    assertEquals("2", sign.speed());
    assertEquals("1.5", sign.timeScale());
    // Writing the read-back sign must reproduce the first text exactly, its timing included.
    assertEquals(text, new HNSSignToElementText().hnsSignElement(sign));
  }

  @Test
  void hnsSignProblemsBecomeTheSignsError() {
    HNSSignElementToHNS conv = new HNSSignElementToHNS();
    assertEquals("unknown HamNoSys symbol: hamnothing",
        conv.convert("<hns_sign gloss=\"X\"><hamnosys_manual><hamfist/><hamnothing/></hamnosys_manual></hns_sign>").error());
    assertTrue(conv.convert("<hns_sign gloss=\"X\">").error().startsWith("hns_sign parse error: "));
  }

  private static HNSSign signWithTiming(String man, String nm, String gloss) {
    HNSSign sign = new HNSSign(man, nm, gloss, null);
    sign.setTiming("0.5", "2", "1.5");
    return sign;
  }
}
