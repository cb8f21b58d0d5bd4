/*
 * Tests RendaVia's timing and splitting jobs on SiGML. sigmlSignsToTimed sets each sign's duration
 * from the CAS frames after its signStart. sigmlSignsToSync adds gap signs and adjusts durations
 * so that signs meet their begin times. sigmlToGSiGMLSigns turns a document into single gestural
 * signs carrying the player settings in force, and reads signing_ref files relative to a base URI.
 * Result documents are reduced by glossDurations to short strings for comparison.
 */
package rendavia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import lannetro.GSiGMLSign;

class SiGMLJobsTest {

   private final RendaVia rv = new RendaVia();

   /** "gloss:duration" of each sign of a result document ("-" where absent). */
   private static List<String> glossDurations(String doc) throws Exception {
      // Only element children of the root are listed, so whitespace between signs is skipped, and
      // a sign still carrying speed or begin gets a trailing exclamation mark.
      NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(doc))).getDocumentElement().getChildNodes();
      List<String> out = new ArrayList<>();
      for (int i = 0; i != nl.getLength(); i++) {
         if (nl.item(i) instanceof Element el) {
            out.add((el.hasAttribute("gloss") ? el.getAttribute("gloss") : "-") + ":"
                  + (el.hasAttribute("duration") ? el.getAttribute("duration") : "-")
                  + (el.hasAttribute("speed") || el.hasAttribute("begin") ? "!" : ""));
         }
      }
      return out;
   }

   @Test
   void timedTakesDurationsFromCASFramesAndReportsGlossMismatch() throws Exception {
      String sigml = "<sigml><hns_sign gloss=\"A\" speed=\"2\" timescale=\"0.5\"/>"
            + "<hns_sign gloss=\"B\" duration=\"9\"/><hns_sign gloss=\"C\"/></sigml>";
      // The frames after each signStart belong to that sign: A gets 40 + 60 = 100 ms and B gets
      // 500 ms, while the third start names X where the SiGML has C.
      String cas = "<?xml version=\"1.0\"?><CAS><frames><signStart gloss=\"A\"/>"
            + "<frame duration=\"40\"/><frame duration=\"60\"/><signStart gloss=\"B\"/>"
            + "<frame duration=\"500\"/><signStart gloss=\"X\"/><frame duration=\"10\"/></frames></CAS>";
      // Standard error is captured to read the mismatch warning, and restored in finally.
      PrintStream olderr = System.err;
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      String[] res;
      try {
         System.setErr(new PrintStream(err, true));
         res = rv.sigmlSignsToTimed(sigml, cas);
      } finally {
         System.setErr(olderr);
      }
      // A: 0.1 s * speed 2 / timescale 0.5; B's old duration replaced; C left untimed.
      assertEquals(List.of("A:0.4!", "B:0.5", "C:-"), glossDurations(res[1]));
      // The gloss mismatch is only warned about, so the error count stays 0.
      assertEquals("0", res[2]);
      assertTrue(err.toString().contains("Mismatched SiGML gloss (C) and CAS gloss (X)"), err.toString());
   }

   @Test
   void syncInsertsGapSignsShortensLateSignsAndFoldsSpeedIntoDuration() throws Exception {
      String sigml = "<sigml><hns_sign gloss=\"A\" duration=\"1\" speed=\"2\" timescale=\"0.5\"/>"
            + "<hns_sign gloss=\"B\" duration=\"1\" begin=\"1.0\"/>"
            + "<hns_sign gloss=\"C\" duration=\"1\" begin=\"2.1\"/>"
            + "<hns_sign gloss=\"D\" duration=\"1\"/></sigml>";
      // A, with duration 1, speed 2 and timescale 0.5, runs 1 / 2 * 0.5 = 0.25 s, so B's begin at
      // 1.0 leaves a gap of 0.75; B then ends at 2.0, which is 0.1 before C's begin at 2.1.
      String[] res = rv.sigmlSignsToSync(sigml);
      // gap 0.75 -> 0.33 + 0.42; gap 0.1 is too short -> 0.28 and C shortened to its floor 0.85;
      // D catches up the remaining 0.03.
      assertEquals(List.of("A:0.25", "-:0.33", "-:0.42", "B:1.00", "-:0.28", "C:0.85", "D:0.97"),
            glossDurations(res[1]));
      assertEquals("0", res[2]);
      // durations keep the decimal point where the default locale writes a comma
      Locale dflt = Locale.getDefault();
      try {
         Locale.setDefault(Locale.GERMANY);
         // The second run under a German locale must produce the identical document.
         assertEquals(res[1], rv.sigmlSignsToSync(sigml)[1]);
      } finally {
         Locale.setDefault(dflt);
      }
   }

   @Test
   void gsigmlSignsMergeSettingsAndInsertSpacerBeforeTimeSettings() {
      // The first two settings merge and apply to A, and the avatar and speed settings after A
      // come before B.
      String sigml = "<sigml><player_settings avatar=\"anna\"/><player_settings camera=\"c1\"/>"
            + "<hns_sign gloss=\"A\"><hamnosys_manual><hamflathand/><hamextfingeru/><hampalml/>"
            + "<hamforehead/><hammoveo/></hamnosys_manual></hns_sign>"
            + "<player_settings avatar=\"bob\"/><player_settings speed=\"1.5\"/>"
            + "<hamgestural_sign gloss=\"B\"><sign_manual/></hamgestural_sign></sigml>";
      GSiGMLSign[] signs = rv.sigmlToGSiGMLSigns(sigml);
      assertEquals(3, signs.length);
      assertEquals("A", signs[0].getGloss());
      assertTrue(signs[0].getSiGMLForSign().contains("<hamgestural_sign gloss=\"A\"><sign_manual>"
            + "<handconfig extfidir=\"u\" handshape=\"flat\" palmor=\"l\"/>"
            + "<location_bodyarm location=\"forehead\"/><directedmotion direction=\"o\"/>"),
            signs[0].getSiGMLForSign());
      assertEquals("anna", signs[0].getAvatarSettings().getAvatar());
      assertEquals("c1", signs[0].getCameraSettings().getCamera());
      // Because a speed setting follows A, a spacer sign glossed Sync comes first, carrying the
      // new avatar but no time settings; B then gets speed 1.5.
      assertEquals("Sync", signs[1].getGloss());
      assertEquals("bob", signs[1].getAvatarSettings().getAvatar());
      assertNull(signs[1].getTimeSettings());
      assertEquals("B", signs[2].getGloss());
      assertEquals("1.5", signs[2].getTimeSettings().getSpeed());
   }

   @Test
   void signingRefIsResolvedAgainstBaseURIAndRootBaseUri(@TempDir Path dir) throws Exception {
      Files.createDirectory(dir.resolve("sub"));
      Files.writeString(dir.resolve("sub/ref.sigml"), "<?xml version=\"1.0\"?><sigml>"
            + "<hns_sign gloss=\"R1\"><hamnosys_manual><hamfist/></hamnosys_manual></hns_sign>"
            + "<hamgestural_sign gloss=\"R2\"/></sigml>");
      // base_uri sub/ is resolved against dir/doc.sigml, so href ref.sigml reads
      // dir/sub/ref.sigml.
      String sigml = "<sigml base_uri=\"sub/\"><hamgestural_sign gloss=\"A\"/>"
            + "<player_settings avatar=\"x\"/><signing_ref href=\"ref.sigml\"/></sigml>";
      GSiGMLSign[] signs = rv.sigmlToGSiGMLSigns(sigml, new File(dir.toFile(), "doc.sigml").toURI());
      assertEquals(3, signs.length);
      // The referenced signs follow A in place of signing_ref, and the hns_sign R1 is converted to
      // gestural form.
      assertEquals("R1", signs[1].getGloss());
      assertTrue(signs[1].getSiGMLForSign().contains("<handconfig handshape=\"fist\"/>"));
      // The avatar setting placed before signing_ref carries into the referenced signs.
      assertEquals("x", signs[1].getAvatarSettings().getAvatar());
      assertEquals("R2", signs[2].getGloss());
   }
}
