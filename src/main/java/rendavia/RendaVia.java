package rendavia;

import dralaro.HMLToSiGML;
import dralaro.HNSInputAsSignSequence;
import dralaro.HNSSign;
import dralaro.HNSSignElementToHNS;
import dralaro.HNSStdAsSignSequence;
import dralaro.HNSTAsSignSequence;
import dralaro.HNSToHML;

import alsatia.GToHNSSignSiGML;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.xml.transform.TransformerConfigurationException;

import lannetro.GSiGMLSign;
import lannetro.HSDocParameters;
import lannetro.SiGMLDocHNSToGestural;
import lannetro.SiGMLDocToGSiGMLSigns;
import lannetro.SiGMLDocToSync;
import lannetro.SiGMLDocToTimed;
import lannetro.SiGMLDocsFromHNSSource;
import lannetro.SiGMLResolver;

import util.Logger;
import util.Logging;

import xml.XMLBytesDecoder;
import xml.XMLChildElementsExtractor;
import xml.XmlElementTextGen;

/**
 *
 * SiGML input library.  Runs an input service receiving SiGML (or HNS text)
 * from a socket, or broadcast SiGML, converts HamNoSys-based input to
 * Gestural SiGML, and hands the results to native callbacks.  Also offers
 * direct conversion operations between HamNoSys, SiGML and Gestural SiGML.
 */

public class RendaVia implements BytesBlockStreamHandler, StringStreamHandler {

    //---------------------------------------------------------------------
    //  static declarations

    // indices into information returned from HNS to SiGML conversion calls
    public static final int   HGI_GESTURAL_SIGML = 0;
    /**
     * Index of the error text in the two-element array from hnsSignToGestural.
     */
    public static final int   HGI_ERROR_TEXT = 1;

    // indices into information returned from input operation into client which
    // carries out conversion itself.
    public static final int   ASI_SIGML_IN = 0;
    /**
     * Index of the Gestural SiGML. ASI_SIGML_IN holds the input unchanged, and in the HNS text
     * conversions it holds the HamNoSys SiGML document instead.
     */
    public static final int   ASI_SIGML_GESTURAL = 1;
    /**
     * The error count is stored as decimal text, e.g. "0".
     */
    public static final int   ASI_SIGML_IN_ERR_COUNT = 2;
    /**
     * The HNS text conversions add a fifth element at index 4 holding the HML document.
     */
    public static final int   ASI_SIGML_ERROR_TEXT = 3;

    //---------------------------------------------------------------------
    //  construction

    /**
     * Object contructor.
     */
    public RendaVia() {
        super();
        // A failure here is only displayed, so the affected converter fields stay null and later
        // conversions that use them will fail.
        try {
            hstohConverter = new HNSSignElementToHNS();
            htohConverter = new HNSToHML();
            htosConverter = new HMLToSiGML();
            gtohConverter = new GToHNSSignSiGML();
        }
        catch (HNSToHML.HNSToHMLException hhx) {
            displayMessage ("RendaVia constructor", hhx.getMessage());
        }
        catch (HMLToSiGML.HMLToSiGMLException hsx) {
            displayMessage ("RendaVia constructor", hsx.getMessage());
        }
        catch (GToHNSSignSiGML.GToHNSException ghx) {
            displayMessage ("RendaVia constructor", ghx.getMessage());
        }
    }

    //---------------------------------------------------------------------
    //  public operations (synchronized)

    /**
     * Starts a service inputing the given kind of SiGML at the given port
     * and recieving a 'stop' announcement at the given stop port.
     * Returns an empty String if the service was started, and an error
     * message otherwise.
     */
    public synchronized String startSiGMLInputService (int informat, int inport,
            int stopport) {
        // Returns "" on success, never null, so callers should test for an empty string.
        return doStartService (informat, inport, stopport);
    }

    /**
     * Stops any running input service.
     */
    public synchronized void stopSiGMLInputService () {
        doStopService();
    }

    /**
     * Returns the Gestural SiGML for the given HNS sign element, together
     * with the text of any error encountered in the conversion.
     */
    public String[] hnsSignToGestural (String hnssignel) {
        return convertSiGMLHNSSignToGestural (hnssignel);
    }

    /**
     * Return SiGML HamNoSys text and Gestural SiGML generated from the given
     * HNS-T text, while also returning text (if any) reporting errors
     * encountered in HamNoSys to SiGML conversion and the number of errors
     * that were encountered.
     */
    public String[] hnstSignsToSiGML (String hnst) {
        // Kind 0 is passed so that the text is read as HNS-T by lanneTroFromHNSText.
        return lanneTroFromHNSText (hnst, SIDefs.HNST);
    }

    /**
     * Return SiGML HamNoSys text and Gestural SiGML generated from the given
     * standard HNS text, while also returning text (if any) reporting errors
     * encountered in HamNoSys to SiGML conversion and the number of errors
     * that were encountered.
     */
    public String[] hnsStdSignsToSiGML (String hns) {
        // Kind 1 is passed so that the text is read as standard HNS.
        return lanneTroFromHNSText (hns, SIDefs.HNS);
    }

    /**
     * Return Gestural SiGML generated from the given SiGML, assumed to be
     * HamNoSys-based, while also returning text (if any) reporting errors
     * encountered in HamNoSys to SiGML conversion and the number of errors
     * that were encountered..
     */
    public String[] sigmlSignsToGestural (String sigml) {
        return sigmlConvertHNSToGestural (sigml, "sigml");
    }

    /**
     * Return Timed SiGML generated from the given SiGML, using the given
     * conversion method.  As with other conversions, Error reports are also
     * returned, as well as the number of errors that were encountered.
     */
    public String[] sigmlSignsToTimed (String sigml, String cas) {
        return sigmlConvertToTimed (sigml, cas, "sigml");
    }

    /**
     * Return Sync SiGML generated from the given SiGML.  As with other
     * conversions, Error reports are also returned, as well as the number
     * of errors that were encountered.
     */
    public String[] sigmlSignsToSync (String sigml) {
        return sigmlConvertToSync (sigml, "sigml");
    }

    /**
     * Return an array of signs represented individually by the given
     * SiGML.
     */
    public GSiGMLSign[] sigmlToGSiGMLSigns (String sigml) {
        return sigmlToGSiGMLSigns (sigml, null);
    }

    /**
     * Return an array of signs represented individually by the given
     * SiGML, using the given (optional) base URI.
     */
    public GSiGMLSign[] sigmlToGSiGMLSigns (String sigml, URI baseuri) {
        // Returns null if sign generation fails; the failure is only printed.
        GSiGMLSign[] signs = null;
        try {
            SiGMLDocToGSiGMLSigns sgen =
                    new SiGMLDocToGSiGMLSigns (hstohConverter, htohConverter,
                                                htosConverter, getSignsTextGen (),
                                                baseuri, sigml);
            signs = sgen.getSigns();
        }
        catch (SiGMLDocToGSiGMLSigns.SignGenException sgx) {
            System.out.println ("signsForSiGML(): " + sgx.getMessage());
        }
        return signs;
    }

    /**
     * Return H-S signs represented by the given Gestural SiGML
     */
    public HNSSign[] gesturalSiGMLToHNS (String gsigml)
            throws GToHNSSignSiGML.GToHNSException {
        return gSiGMLConvertToHNS (gsigml);
    }

    //---------------------------------------------------------------------
    //  callback stubs

    /**
     * Noting the successful start of a SigGML Input Service System.
     */
    protected native void noteSIServiceStarted ();

    /**
     * Noting the successful stop of a SigGML Input Service System.
     */
    protected native void noteSIServiceStopped ();

    /**
     * Accepting a String of SiGML (or any other input-kind) as given by the
     * supplied String array.  See constant descriptions for contents of the
     * given data array.
     */
    protected native void acceptSiGML (String[] result);

    //---------------------------------------------------------------------
    //  input servers

    /** The state of any input */
    protected static boolean    inputIsActive = false;

    /** Input server for single socket access */
    protected SiGMLInputService        inputServer;

    /** Input server for broadcast access */
    protected BroadcastSiGMLInputService       broadcastInputServer;

    //---------------------------------------------------------------------
    //  BytesBlockHandler implementation

    /**
     * Noting the successful start of a SigGML BytesBlockStream Input Service System.
     * (BytesBlockHandler IMPL)
     */
    @Override
    public void bytesBlockStreamStarted () {
        noteSIServiceStarted();
    }

    /**
     * Noting the successful stop of a SigGML BytesBlockStream Input Service System.
     * (BytesBlockHandler IMPL)
     */
    @Override
    public synchronized void bytesBlockStreamStopped () {
        // This reset runs when the stream stops, so that a new service can be started afterwards.
        // It must match stringStreamStopped.
        // The state is reset before the service is marked inactive and the host hears of the stop,
        // so a start made at once after the stopped callback finds no stale state (kind, ports).
        inputServer = null;
        broadcastInputServer = null;
        inputKind = -1;
        inputPort = 0;
        stopPort = 0;
        if (logger != null) {
            logger.closeLogFile();
            logger = null;
        }
        inputIsActive = false;
        noteSIServiceStopped();
    }

    /**
     * Accepting a byte-block of SiGML (or any other input-kind) as given by the
     * supplied data array. (BytesBlockHandler IMPL)
     */
    @Override
    public void acceptBytesBlock (byte[] bb) {
        doAcceptInputBlock (bb);
    }

    //---------------------------------------------------------------------
    //  StringStreamHandler implementation

    /**
     * Noting the successful start of a SigGML StringStream Input Service System.
     * (StringStreamHandler IMPL)
     */
    @Override
    public synchronized void stringStreamStarted () {
        noteSIServiceStarted();
    }

    /**
     * Noting the successful stop of a SigGML StringStream Input Service System.
     * (StringStreamHandler IMPL)
     */
    @Override
    public synchronized void stringStreamStopped () {
        // This must reset the same state as bytesBlockStreamStopped.
        // The state is reset before the service is marked inactive and the host hears of the stop,
        // so a start made at once after the stopped callback finds no stale state (kind, ports).
        inputServer = null;
        broadcastInputServer = null;
        inputKind = -1;
        inputPort = 0;
        stopPort = 0;
        if (logger != null) {
            logger.closeLogFile();
            logger = null;
        }
        inputIsActive = false;
        noteSIServiceStopped();
    }

    /**
     * Accepting a String of SiGML (or any other input-kind) as given by the
     * supplied String. (StringStreamHandler IMPL)
     */
    @Override
    public synchronized void acceptString (String s) {
        doAcceptInputString (s);
    }

    //---------------------------------------------------------------------
    //  service operations

    /** The code for any current or pending input */
    protected int               inputKind = -1;

    /** The port assignment for any current input */
    protected int               inputPort;

    /** The stop port assignment for any current input */
    protected int               stopPort;

    //---------------------------------------------------------------------
    //  converters

    /**
     * A converter from HNS to H
     */
    protected HNSSignElementToHNS hstohConverter;

    /**
     * A converter from H to ML
     */
    protected HNSToHML htohConverter;

    /**
     * A converter from M to S
     */
    protected HMLToSiGML htosConverter;

    /**
     * A converter from G to H without abstract SiGML formation
     */
    protected GToHNSSignSiGML gtohConverter;

    //---------------------------------------------------------------------
    //  other

    /**
     * A text generation object used by getSigns()
     */
    protected XmlElementTextGen signsTextGen;

    /**
     * A log to whcih input is to be written
     */
    protected Logging logger;

    //---------------------------------------------------------------------
    //  sub-operation implementations

    /**
     * Returns an XmlElementTextGen object very specifically for purposes
     * of getSigns().
     */
    protected XmlElementTextGen getSignsTextGen () {
        // The generator is created lazily once and then reused. If its configuration fails it
        // stays null and creation is retried on the next call.
        if (signsTextGen == null) {
            try {
                // reasonably compressed text please
                signsTextGen = new XmlElementTextGen (false, "utf-8", false);
            }
            catch (TransformerConfigurationException tcx) {
                System.out.println ("RendaVia.getSignsTextGen(): " +
                        tcx);
            }
        }
        return signsTextGen;
    }

    /**
     * Does the work of starting SiGML input services
     */
    protected String doStartService (int informat, int inport,
            int stopport) {
        // inputIsActive is static, so only one input service can be active across all instances of
        // this class.
        if (inputIsActive) {
            return "SiGML input is already active.";
        }
        // The flag is set before the checks below and is cleared again at the end if any error
        // occurred.
        inputIsActive = true;
        String error = null;
        if (0 <= inputKind) {
            error = "server (kind=" + inputKind + ") already running";
        }
        else if (SIDefs.isBroadcastSiGML (informat)) {
            // Broadcast input always records kind 3 and has no stop port; doStopService kills the
            // broadcast server directly instead.
            int bsbaseport = SIDefs.inPort (SIDefs.BROADCAST_SIGML, inport);
            String logfile = null;
            // A null log file name is passed to the Logger here.
            logger = new Logger (logfile);
            broadcastInputServer =
                    new BroadcastSiGMLInputService (this, logger, bsbaseport);
            inputKind = SIDefs.BROADCAST_SIGML;
            inputPort = bsbaseport;
            stopPort = -1;
            inputServer = null;
        }
        else {
            boolean fmtok = SIDefs.isValid (informat);
            int inpt = SIDefs.inPort (informat, inport);
            // The stop port is derived from both the input port and the requested stop port.
            int spt = SIDefs.stopPort (inpt, stopport);
            error = startErrorCheck (fmtok, inpt, spt);
            if (error == null) {
                try {
                    inputServer = new SiGMLInputService (true, inpt, spt, this);
                    inputKind = informat;
                    inputPort = inpt;
                    stopPort = spt;
                    broadcastInputServer = null;
                }
                catch (IOException iox) {
                    error = "input setup error: " + iox.getMessage();
                }
            }
        }
        if (error != null) {
            // nothing was started by this call
            inputIsActive = false;
        }
        // Always returns "" on success and never null.
        return unNullify(error);
    }

    /**
     * Checks input parameters, returning an error message if the starts cannot
     * proceed with the parameters.
     */
    protected String startErrorCheck (boolean fmtok, int inpt, int spt)  {
        String error = null;
        if (! fmtok) {
            error = "unknown input format";
        }
        else if (inpt < 0) {
            error = "invalid input port";
        }
        else if (spt < 0) {
            error = "invalid stop port";
        }
        return error;
    }

    /**
     * Does the work of stopping SiGML input services
     */
    protected void doStopService () {
        // A socket service is stopped by sending a stop announcement to its stop port; the service
        // state is reset later, when the stopped callback arrives.
        if (0 <= inputKind) {
            if (SIDefs.isBroadcastSiGML (inputKind)) {
                broadcastInputServer.kill();
            }
            else {
                new SiGMLInputServiceStopper (stopPort);
            }
        }
    }

    /**
     * Does the work of accepting SiGML block input: the block is decoded
     * as XML text, which is then accepted as string input.
     */
    protected void doAcceptInputBlock (byte[] bb) {
        try {
            XMLBytesDecoder xbd = new XMLBytesDecoder (bb);
            doAcceptInputString (xbd.getXMLString());
        }
        catch (Exception e) {
            reportException ("RendaVia Input Failure", e);
        }
    }


    /**
     * Does the work of accepting SiGML string input
     */
    protected void doAcceptInputString (String s) {
        try {
            // The HNS-T and standard HNS kinds both go to doAcceptHNS, which uses inputKind to
            // choose the parser. Input of an unrecognised kind is silently dropped.
            if (SIDefs.isSiGML (inputKind)) {
                doAcceptSiGML (s);
            }
            else if (SIDefs.isHNST (inputKind)) {
                doAcceptHNS (s);
            }
            else if (SIDefs.isHNS (inputKind)) {
                doAcceptHNS (s);
            }
            else if (SIDefs.isBroadcastSiGML (inputKind)) {
                doAcceptBroadcastSiGML (s);
            }
        }
        catch (Exception e) {
            reportException ("RendaVia Input Failure", e);
        }
    }

    /**
     * Does the subsequent work of accepting each string of SiGML which
     * has been input as available.
     */
    protected void doAcceptSiGML (String sigml) {
        String[] result = null;
        // SiGMLPlus input is passed on without conversion
        boolean issplus = false;
        int i = 0;
        // Skips any XML declaration, then checks whether the first element is SiGMLPlus. If the
        // declaration is unterminated, indexOf returns -1 and the input is treated as ordinary
        // SiGML.
        if (sigml.startsWith ("<?xml")) {
            i = sigml.indexOf ("?>");
        }
        if (0 <= i) {
            i = sigml.indexOf("<", i);
            if (0 <= i) {
                issplus = sigml.substring(i).startsWith ("<SiGMLPlus");
            }
        }
        if (issplus) {
            // The array has the same layout as the converted result: input, output, count "0" and
            // an empty error text.
            result = new String[] {
                sigml,
                sigml,
                "0",
                ""
            };
        }
        else {
            result = sigmlConvertHNSToGestural (sigml, "sigml");
        }
        acceptSiGML (result);
    }

    /**
     * Does the subsequent work of accepting each string of broadcast SiGML which
     * has been input as available, this assumed to contain signs.
     */
    protected void doAcceptBroadcastSiGML (String bsigml) {
        String hdr = HSDocParameters.getSiGMLHeader ("sigmlsection");
        // The first element is a fixed placeholder rather than the input. The header is prepended
        // to the broadcast text to form the document passed on.
        String[] bsinfo = new String[] {
            "<sigmlsection/>",
            (hdr +
            bsigml),
            "0",
            ""
        };
        acceptSiGML (bsinfo);

    }

    /**
     * Does the subsequent work of accepting each string of '.hns' text
     * which has been input as available.
     */
    protected void doAcceptHNS (String hns) {
        String[] result = lanneTroFromHNSText (hns, inputKind);
        acceptSiGML (result);
    }

    /**
     * Does the work of an HNS-SiGML conversion on the given text.
     */
    protected String[] convertSiGMLHNSSignToGestural (String hnssignel) {
        // The first conversion step is outside the try block, so any unchecked exception it throws
        // reaches the caller.
        String sigml = null;
        String error = null;
            // 1. HNS sign elements converted to 'H'
            HNSSign hsign = hstohConverter.convert (hnssignel);
            // 2. 'H' into 'M'
        try {
            String hml = htohConverter.hmlSignText (hsign);
            // 3. Gestural MSiGML for (amalgamated) signs
            sigml = htosConverter.sigmlSignTextForHML (hml);
        }
        catch (HNSToHML.HNSToHMLException hhx) {
            error = "HNSToHML error: " + hhx.getMessage();
        }
        catch (HMLToSiGML.HMLToSiGMLException hsx) {
            error = "HMLToSiGML error: " + hsx.getMessage();
        }
        // The result is indexed by the HGI_* constants.
        String[] result = new String[] {
            sigml,
            error
        };
        return unNullify(result);
    }

    /**
     * Generates SiGML documents from the given HNS text, read as HNS-T or
     * standard HNS according to the given input kind.
     */
    protected String[] lanneTroFromHNSText (String hns, int hkind) {
        HNSInputAsSignSequence hnsin =
            ((SIDefs.isHNST (hkind)) ?
                new HNSTAsSignSequence (hns) :
                new HNSStdAsSignSequence (hns));
        SiGMLDocsFromHNSSource sdocsgen =
                new SiGMLDocsFromHNSSource (htohConverter, htosConverter, hnsin);
        String hnssignsdoc = sdocsgen.getHNSSignsDoc();
        String gsignsdoc = sdocsgen.getGesturalSignsDoc();
        String errortxt = hnsin.sigmlErrorText();
        int nerrs = hnsin.sigmlInputErrorCount();
        int gerrs = sdocsgen.getGesturalErrorCount();
        // Gestural errors are added to the input errors, both in the count and in the text.
        if (gerrs != 0) {
            nerrs += gerrs;
            errortxt += sdocsgen.getGesturalErrorText();
        }
        String hml = sdocsgen.getHMLDoc();
        String[] result = new String[] {
                hnssignsdoc,
                gsignsdoc,
                nerrs + "",
                errortxt,
                hml
        };
        return unNullify(result);
    }
    
    /** Whether SiGML conversions log their HML */
    private boolean doLogHML = false;
    public void setEnabledLogHML (boolean enabled) { doLogHML = enabled; }

    /**
     * Does the work of generating gestural SiGML from SiGML which contains
     * HamNoSys.
     */
    protected String[] sigmlConvertHNSToGestural (String sigml, String doceltype) {
        String gsigml = null;
        String gerrtxt = null;
        int gerrs = 0;
        try {
        SiGMLDocHNSToGestural scnvt =
            new SiGMLDocHNSToGestural (hstohConverter, htohConverter, htosConverter,
                                        sigml, doceltype, doLogHML);
        gsigml = scnvt.getGesturalSiGMLDoc();
        gerrtxt = scnvt.getGesturalErrorText();
        gerrs = scnvt.getGesturalErrorCount();
        }
        catch (SiGMLDocHNSToGestural.SiGMLConvertException scx) {
            gerrs = 1;
            gerrtxt = scx.getMessage();
        }
        // On failure an empty document of the requested element type is returned, so callers
        // always get well-formed output.
        if (gsigml == null) {
            // empty document of the given element type
            String gshead = HSDocParameters.getSiGMLPrefix (doceltype);
            String gstail = HSDocParameters.getSiGMLSuffix (doceltype);
            gsigml = gshead + gstail;
        }
        // The result is indexed by the ASI_SIGML_* constants. A thrown conversion exception counts
        // as one error.
        String[] result = new String[] {
                sigml,
                gsigml,
                (gerrs + ""),
                gerrtxt };
        return unNullify(result);
    }

    /**
     * Does the work of generating Timed SiGML from the given SiGML.
     */
    protected String[] sigmlConvertToTimed (String sigml, String cas,
                                            String doceltype) {
        String gsigml = null;
        String gerrtxt = null;
        int gerrs = 0;
        try {
            SiGMLDocToTimed scnvt =
                    new SiGMLDocToTimed (sigml, cas, doceltype, doLogHML);
            gsigml = scnvt.getGesturalSiGMLDoc();
            gerrtxt = scnvt.getGesturalErrorText();
            gerrs = scnvt.getGesturalErrorCount();
        }
        catch (SiGMLDocToTimed.SiGMLConvertException scx) {
            gerrs = 1;
            gerrtxt = scx.getMessage();
        }
        // On failure an empty document of the requested element type is returned.
        if (gsigml == null) {
            // empty document of the given element type
            String gshead = HSDocParameters.getSiGMLPrefix (doceltype);
            String gstail = HSDocParameters.getSiGMLSuffix (doceltype);
            gsigml = gshead + gstail;
        }
        String[] result = new String[] {
                sigml,
                gsigml,
                (gerrs + ""),
                gerrtxt };
        return unNullify(result);
    }

    /**
     * Does the work of generating SiGML Sync elements from the given
     * SiGML,
     */
    protected String[] sigmlConvertToSync (String sigml, String doceltype) {
        String gsigml = null;
        String gerrtxt = null;
        int gerrs = 0;
        try {
            SiGMLDocToSync scnvt =
                    new SiGMLDocToSync (sigml, doceltype, doLogHML);
            gsigml = scnvt.getGesturalSiGMLDoc();
            gerrtxt = scnvt.getGesturalErrorText();
            gerrs = scnvt.getGesturalErrorCount();
        }
        catch (SiGMLDocToSync.SiGMLConvertException scx) {
            gerrs = 1;
            gerrtxt = scx.getMessage();
        }
        // On failure an empty document of the requested element type is returned.
        if (gsigml == null) {
            // empty document of the given element type
            String gshead = HSDocParameters.getSiGMLPrefix (doceltype);
            String gstail = HSDocParameters.getSiGMLSuffix (doceltype);
            gsigml = gshead + gstail;
        }
        String[] result = new String[] {
                sigml,
                gsigml,
                (gerrs + ""),
                gerrtxt };
        return unNullify(result);
    }
    
    /** 
     * Converts each hamgestural_sign element of the given Gestural SiGML
     * to an HNS sign.
     * @param gsigml Gestural SiGML text;
     * @return the HNS signs, in document order.
     */
    protected HNSSign[] gSiGMLConvertToHNS (String gsigml)
            throws GToHNSSignSiGML.GToHNSException {
        // 1. abstract out any individual signs from the text
        XMLChildElementsExtractor cex = 
                new XMLChildElementsExtractor (gsigml,
                    "hamgestural_sign", false,
                    new SiGMLResolver());
        // A document that cannot be read fails here, rather than passing as one with no signs.
        if (cex.getExtractError() != null) {
            throw new GToHNSSignSiGML.GToHNSException ("G-SiGML read error: "
                    + cex.getExtractError().getMessage());
        }
        String[] gsigns = cex.getElementStrings();
        int N= gsigns.length;
        HNSSign[] hsigns = new HNSSign[N];
        // The output keeps the order of the signs in the document. The first failing sign throws,
        // and no partial result is returned.
        for (int i = 0; i != N; i++) {
            String hnsel = gtohConverter.hnsSignTextForGSiGML (gsigns[i]);
            hsigns[i] = hstohConverter.convert (hnsel);
        }
        return hsigns;
    }

    /**
     * Return a String which is equal to the given String in significant value,
     * but not 'null' in value.
     */
    protected static String unNullify (String s) {
        return ((s == null) ? "" : s);
    }

    /**
     * Destructively convert 'null' elements of the given String array to
     * the empty String.  The array is then returned for any purpose.
     */
    protected static String[] unNullify (String[] ss) {
        // Modifies the given array in place and returns the same array.
        int N = ss.length;
        for (int i = 0; i != N; i++) {
            ss[i] = unNullify (ss[i]);
        }
        return ss;
    }

    /**
     * Attempts to do a significant display reporting of the given
     * exception, with the given reporting title.
     */
    protected void reportException (String title, Exception e) {
        // The stack trace replaces the plain message; if writing the trace fails, the message is
        // kept.
        String msg = e.getMessage();
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter (sw);
            e.printStackTrace (pw);
            pw.close();
            sw.close();
            msg = sw.toString();
        }
        catch (IOException iox) {
        }
        displayMessage (title, msg);
    }

    /**
     * Display the given 'report' and its accompanying title by
     * some system-appropriate means.
     */
    protected void displayMessage (String title, String msg) {
        System.err.println (title + ":");
        System.err.println (msg);
        // Also shows a modal Swing error dialog, which needs a graphical display.
        JOptionPane.showMessageDialog (null, msg, title,
                JOptionPane.ERROR_MESSAGE);
    }

}
