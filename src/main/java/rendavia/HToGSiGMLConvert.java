/*
 * Command-line converter that reads one SiGML file holding HamNoSys-based signs and writes the
 * Gestural SiGML that RendaVia produces from it. main checks the arguments, resolves the input
 * path by trying suffixes, picks an output path, decodes the file bytes to XML text, and takes the
 * gestural document and error fields from the result array by RendaVia's ASI_ indices. Conversion
 * errors are printed but do not stop the output file being written, while argument errors and I/O
 * failures print a message and exit with status 1.
 */
package rendavia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import util.StringUtils;

import xml.XMLBytesDecoder;

/**
 *
 * Utility to convert Signs in HamNoSys-embedded SiGML files to Gestural SiGML.
 * Run with:
 * <br>
 * java rendavia.HToGSiGMLConvert infile [outfile]
 */

public class HToGSiGMLConvert {
    private static final String EOL = StringUtils.EOL;

    public static void main (String[] args) {
        // usageAbort never returns, since abort ends the process, so the code below runs only with
        // one or two arguments and an existing input file.
        if (args.length < 1) {
            usageAbort("no SiGML file specified");
        }
        else if (2 < args.length) {
            usageAbort("too many arguments");
        }
        File sfile = getSiGMLFile (args[0]);
        if (sfile == null) {
            usageAbort("Missing input file: " + args[0]);
        }
        // With no second argument the output name is derived from the input file, so talk.sigml
        // becomes talk_g.sigml beside it.
        File gsfile = getResultFile ( ((args.length == 2) ? args[1] : null) ,
                sfile);
        try {
            byte[] sbytes = readFileBytes (sfile);
            XMLBytesDecoder xbd = new XMLBytesDecoder (sbytes);
            String sigml = xbd.getXMLString();
            RendaVia silib = new RendaVia();
            String[] sresult = silib.sigmlSignsToGestural (sigml);
            String gsigml = sresult[RendaVia.ASI_SIGML_GESTURAL];
            String err = sresult[RendaVia.ASI_SIGML_ERROR_TEXT];
            String ecount = sresult[RendaVia.ASI_SIGML_IN_ERR_COUNT];
            // A null or empty error text counts as success; otherwise the text and count are
            // printed, but the gestural document is still written below.
            boolean htogok = ((err == null) ? true : err.equals(""));
            if (! htogok) {
                report (err, ecount);
            }
            writeFile (gsfile, gsigml);
            System.out.println ("#### " + sfile + ": conversion done.");
        }
        catch (IOException iox) {
            abort (iox.getMessage());
        }
    }

    private static byte[] readFileBytes (String path) throws IOException {
        File f = new File (path);
        return readFileBytes (f);
    }

    private static File getSiGMLFile (String fname) {
        File inf = null;
        String[] suffices = new String[] { "", ".sigml", ".xml" };
        int N = suffices.length;
        int i = 0;
        int ii = N;
        // Tries fname, then fname.sigml, then fname.xml; on the first that exists, ii is set to i
        // so the loop ends without incrementing. With only a.xml present, i stops at 2 and a.xml
        // is returned; if none exist, i reaches 3 and null is returned.
        while (i != ii) {
            inf = new File (fname + suffices[i]);
            if (inf.exists()) {
                ii = i;
                continue;
            }
            i++;
        }
        return ((i == N) ? null : inf);
    }

    private static File getResultFile (String fname, File infile) {
        File rfile = null;
        if (fname != null) {
            rfile = new File (fname);
        }
        else {
            String stem = infile.getName();
            int N = stem.length();
            // Only one known suffix is stripped, and other names are kept whole, so notes.txt
            // gives notes.txt_g.sigml.
            if (stem.endsWith (".sigml")) {
                stem = stem.substring (0, (N - ".sigml".length()));
            }
            else if (stem.endsWith (".xml")) {
                stem = stem.substring (0, (N - ".xml".length()));
            }
            // For a bare file name getParentFile is null, and File then resolves the result
            // against the current directory.
            rfile = new File (infile.getParentFile(), stem + "_g.sigml");
        }
        return rfile;
    }

    private static byte[] readFileBytes (File f) throws IOException {
        int N = (int) f.length();
        InputStream ins = new FileInputStream (f);
        BufferedInputStream bins = new BufferedInputStream (ins);
        byte[] fbytes = new byte[N];
        bins.read (fbytes);
        bins.close();
        return fbytes;
    }

    private static void writeFile (File path, String txt) throws IOException {
        PrintWriter pwrtr = new PrintWriter (new FileWriter (path));
        pwrtr.print (txt);
        pwrtr.flush();
        pwrtr.close();
    }

    // error reporting
    private static void usageAbort (String msg) {
        System.out.println ("usage:  java rendavia.HToGSiGMLConvert infile [outfile]");
        abort (msg);
    }

    private static void abort (String msg) {
        report (msg);
        System.exit (1);
    }

    private static void report (String msg) {
        System.out.println ("H-to-G SiGML converter failure: ");
        System.out.println (msg);
    }

    private static void report (String msg, String ecount)  throws IOException {
        // Appends the error count and a line end to the message before the shared failure report.
        String msgc = msg + " Error-Count=" + ecount + EOL;
        report (msgc);
    }

}
