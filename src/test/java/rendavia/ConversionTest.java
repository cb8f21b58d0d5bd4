/*
 * Exercises RendaVia's conversions of HamNoSys signs, given as SiGML, HNS-T text or standard HNS
 * text, into gestural SiGML, and the way back from gestural SiGML to HamNoSys octets. Results come
 * as string arrays read by RendaVia's index constants: the input or converted HamNoSys document,
 * the gestural document, an error count and the error text. A sign that fails still leaves an
 * empty gestural sign with its gloss and adds to the count. The command line converter is run in a
 * child JVM on the test class path.
 */
package rendavia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alsatia.GToHNSSignSiGML;
import dralaro.HNSSign;
import util.HamNameMap;

class ConversionTest {

    /**
     * A sign that converts: nonmanual head tag NO plus a manual with handshape, modifiers,
     * location, motion and repetition.
     */
    static final String HELLO =
        "<hns_sign gloss=\"HELLO\"><hamnosys_nonmanual><hnm_head tag=\"NO\"/></hamnosys_nonmanual>"
        + "<hamnosys_manual><hamflathand/><hamthumbacrossmod/><hamextfingeru/><hampalml/>"
        + "<hamforehead/><hamlrbeside/><hamclose/><hammoveo/><hamsmallmod/><hamrepeatfromstart/>"
        + "</hamnosys_manual></hns_sign>";
    /**
     * A sign that fails, since hamclose at index 1 follows the handshape directly.
     */
    static final String BAD =
        "<hns_sign gloss=\"BAD\"><hamnosys_manual><hamflathand/><hamclose/></hamnosys_manual></hns_sign>";

    final RendaVia rv = new RendaVia();

    static String man(String... names) {
        StringBuilder sb = new StringBuilder();
        // Builds the octet string used both as standard HNS text input and for comparing signs
        // converted back.
        for (String n : names) sb.append((char) HamNameMap.getStdHamNameMap().octet(n));
        return sb.toString();
    }

    @Test
    void sigmlSignsToGesturalConvertsGoodSignsAndCountsBadOnes() {
        String sigml = "<sigml>" + HELLO + BAD + "</sigml>";
        String[] r = rv.sigmlSignsToGestural(sigml);
        assertEquals(sigml, r[RendaVia.ASI_SIGML_IN]);
        String g = r[RendaVia.ASI_SIGML_GESTURAL];
        // The substring match needs the handconfig attributes in exactly this order.
        assertTrue(g.contains("<handconfig extfidir=\"u\" handshape=\"flat\" palmor=\"l\" thumbpos=\"across\"/>"), g);
        assertTrue(g.contains("<location_bodyarm contact=\"close\" location=\"forehead\" side=\"right_beside\"/>"), g);
        assertTrue(g.contains("<rpt_motion repetition=\"fromstart\">"), g);
        assertTrue(g.contains("<head_movement movement=\"NO\"/>"), g);
        // BAD still has an element, empty but keeping its gloss.
        assertTrue(g.contains("<hamgestural_sign gloss=\"BAD\"/>"), g);
        assertEquals("1", r[RendaVia.ASI_SIGML_IN_ERR_COUNT]);
        // The error text tags the message with the zero-based sign index and the gloss; BAD is
        // sign 1, after HELLO at 0.
        assertTrue(r[RendaVia.ASI_SIGML_ERROR_TEXT].contains("unexpected symbol hamclose at position 1 [Sign: 1 Gloss: \"BAD\"]"));
    }

    @Test
    void hnsSignToGesturalGivesOneSign() {
        String[] r = rv.hnsSignToGestural(HELLO);
        // hnsSignToGestural takes a single hns_sign and returns one hamgestural_sign, with empty
        // error text when it converts.
        assertTrue(r[RendaVia.HGI_GESTURAL_SIGML].trim().startsWith("<hamgestural_sign gloss=\"HELLO\">"));
        assertEquals("", r[RendaVia.HGI_ERROR_TEXT]);
        // A failing sign's error text is prefixed with HNSToHML error.
        assertTrue(rv.hnsSignToGestural(BAD)[RendaVia.HGI_ERROR_TEXT].startsWith("HNSToHML error: unexpected symbol hamclose"));
    }

    @Test
    void hnsTextsGiveAllFiveDocuments() {
        // HNS-T text nests each sign as gloss, nonmanual and comma-separated manual names in
        // brackets, while the standard text gives one sign per line as gloss, a tab, the raw
        // octets and the nonmanual in brackets.
        String[] t = rv.hnstSignsToSiGML("[ [ [HELLO] [hNO] [hamflathand, hamextfingeru, hamforehead, hammoveo] ]"
            + " [ [BAD] [] [hamflathand, hamclose] ] ]");
        String[] s = rv.hnsStdSignsToSiGML("HELLO\t" + man("hamflathand", "hamextfingeru", "hamforehead", "hammoveo")
            + " [hNO]\nBAD\t" + man("hamflathand", "hamclose") + "\n");
        for (String[] r : new String[][] {t, s}) {
            // Both formats give five entries: the HamNoSys SiGML, the gestural SiGML, the error
            // count, the error text, and an HML document under hamnosysml.
            assertEquals(5, r.length);
            assertTrue(r[0].contains("<hns_sign gloss=\"HELLO\">") && r[0].contains("<hammoveo/>"), r[0]);
            assertTrue(r[1].contains("<directedmotion direction=\"o\"/>") && r[1].contains("<hamgestural_sign gloss=\"BAD\"/>"), r[1]);
            assertEquals("1", r[2]);
            assertTrue(r[3].contains("unexpected symbol hamclose at position 1"), r[3]);
            assertTrue(r[4].contains("<hamnosysml>") && r[4].contains("<location_bodyarm><hamforehead/></location_bodyarm>"), r[4]);
        }
    }

    @Test
    void gesturalSiGMLGoesBackToTheSameHamNoSys() throws Exception {
        // Index 1 is the gestural document, and the replace adds a second copy of the sign glossed
        // AGAIN.
        String g = rv.sigmlSignsToGestural("<sigml>" + HELLO + HELLO.replace("HELLO", "AGAIN") + "</sigml>")[1];
        HNSSign[] signs = rv.gesturalSiGMLToHNS(g);
        assertEquals(2, signs.length);
        assertEquals("AGAIN", signs[1].gloss());
        // Going back recovers the octets of HELLO in the original symbol order, and its nonmanual
        // as hNO.
        assertEquals(man("hamflathand", "hamthumbacrossmod", "hamextfingeru", "hampalml", "hamforehead",
            "hamlrbeside", "hamclose", "hammoveo", "hamsmallmod", "hamrepeatfromstart"), signs[0].man());
        assertEquals("hNO", signs[0].nonMan());
        // a document that cannot be read fails instead of giving no signs
        assertThrows(GToHNSSignSiGML.GToHNSException.class,
            () -> rv.gesturalSiGMLToHNS("<sigml><hamgestural_sign gloss=\"A\"></sigml>"));
    }

    @Test
    void loggedHMLAppearsOnStandardError() {
        // System.err is swapped for a buffer and restored in finally, so later tests write to the
        // real stream even if the conversion throws.
        PrintStream saved = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            rv.setEnabledLogHML(true);
            rv.sigmlSignsToGestural("<sigml>" + HELLO + "</sigml>");
        }
        finally {
            System.setErr(saved);
        }
        String log = err.toString();
        // With HML logging on, each sign's HML is written to standard error under a banner line
        // naming its gloss.
        assertTrue(log.contains("########  HML -- gloss: HELLO  ########"), log);
        assertTrue(log.contains("<hamnosys_sign gloss=\"HELLO\">"), log);
    }

    @Test
    void converterProgramWritesBesideTheInputAndReportsErrors(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("words.sigml");
        Files.writeString(in, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sigml>" + HELLO + BAD + "</sigml>");
        // The converter writes its result beside the input, adding _g before the extension, and
        // prints the error count.
        String out = runJava(in.toString());
        assertTrue(out.contains("Error-Count=1"), out);
        assertTrue(out.contains(": conversion done."), out);
        String g = Files.readString(dir.resolve("words_g.sigml"));
        assertTrue(g.contains("<hamgestural_sign gloss=\"HELLO\">") && g.contains("<hamgestural_sign gloss=\"BAD\"/>"), g);
        // With no arguments the program prints its usage line.
        assertTrue(runJava().contains("usage:  java rendavia.HToGSiGMLConvert infile [outfile]"));
    }

    private static String runJava(String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        // Uses the java launcher of the running JVM and its class path, so the child sees the same
        // classes.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "rendavia.HToGSiGMLConvert";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Standard error is merged into standard output, and the output is read to its end before
        // waitFor so the child cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
