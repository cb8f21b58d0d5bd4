package dralaro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import lannetro.HNSSiGMLNonManuals;

import util.AsciiIdMapper;
import util.HamNameMap;
import util.LoggerConfig;
import util.RE;
import util.TokenizedLinesReader;

/** Parse input standard or transcription (HNST) format HamNoSys and call HNSSignsHandler for each processed HamNoSys sign description.
  */
public class HNSInputToHandler
    {
    private static final Logger logger = LogManager.getLogger();

/** Constant defining whether the GLoss component of the HamNoSys input is to be changed to ASCII identifier style as opposed to keeping accented characters.
  */
    static public boolean DO_ASCIIFIED_GLOSS = true;

    /** If true, handle input text as MacRoman Mac specific glyph set rather than treating as ISO-8859-1 (Latin-1) character set.
      */
     public static boolean HNS_INPUT_IS_MAC_ROMAN = false;

/** HNST format delimiter type token set.
  */
    static protected final String HNST_DELIMITER_CHARS_RE = "[ \t,\\[\\]]+";

/** HNST format comment line first character.
  */
    static protected final char COMMENT_CHAR = '#';

/** Input files can have 'mis-spellings' that we want to be 'corrected'.
  */
    static protected final String[][] hamSpellingFix =
        {
            {"non_raised", null},
            {"raised", "eRB"},
            {"furrowed", "eFU"},
        };
    
/** Stage at which the gloss is gathered.
  */
    static protected final int sGLOSS = 0;
    
/** Stage at which non-manual HamNoSys tokens are gathered.
  */
    static protected final int sNONMANUAL = 1;
    
/** Stage at which manual HamNoSys tokens are gathered.
  */
    static protected final int sMANUAL = 2;
    
/** Initial stage.
  */
    static protected final int sINITIAL = 0;
    
/** Final stage, gathering the ordered set of manual symbols.
  */
    static protected final int sFINAL = 2;

/* Reference to the callback to pass parsed HamNoSys information.
 */
    protected HNSSignsHandler hnsHandler;

/* HamNoSys name map and ASCII id mapper.
 */
    protected HamNameMap hnMap;
    protected AsciiIdMapper asciiMapper;

/* Fields defining the current state of the HNST stream processor.
 */
    protected int hnstLevel;
    protected int hnstStage;
    protected boolean hnstDoneBlock;
    protected int hnstCountExcessTokens;
    protected String hnstGloss;
    protected StringBuilder hnstManualBuf;
    protected StringBuilder hnstNonManualBuf;
    protected String[] hnstLine;
    protected int hnstLnNo;
    protected int hnstIndex;
    protected int hnstErrCount;
    protected boolean hnstDoWarn;
    protected int hecInit;
    protected String hnstErrorMessage;

/** Create instance.
  * If the global constant DO_ASCIIFIED_GLOSS is true, then the created object has an
  * AsciiIdMapper object initialised for later use in mapping gloss identifiers to ASCII names.
  */
    public HNSInputToHandler()
        {
        if (DO_ASCIIFIED_GLOSS) asciiMapper = AsciiIdMapper.getAsciiIdMapper();
        }
        
/** Read standard-format HamNoSys records from a byte-stream, decoded as ISO-8859-1, and pass each one
  * as an HNSSign to the handler supplied as argument.
  * @param hamins byte-stream for reading HamNoSys records in standard format, terminated by end-of-stream.
  * @param limit maximum number of HamNoSys sign descriptions to be processed. If this is less than zero, then no maximum number
  * is imposed.
  * @param hndlr callback object receiving the individual HamNoSys sign description objects for further processing.
  */
    public void inputStandardHNSFormatSigns(InputStream hamins, int limit, HNSSignsHandler hndlr)
        {
        try
            {
            // Each byte maps to exactly one char under ISO-8859-1, so manual symbol octets survive
            // the decoding unchanged.
            Reader hamrdr = new InputStreamReader(hamins, "ISO-8859-1");
            inputStandardHNSFormatSigns(hamrdr, limit, hndlr);
            }
        catch (IOException x)
            {
            // Any I/O failure while reading ends the whole process with exit status 1.
            x.printStackTrace();
            logger.log(LoggerConfig.STATSLevel, LoggerConfig.THREADMarker, "Die: inputStandardHNSFormatSigns exception " + x + " calls System.exit(1)");
            System.exit(1);
            }
        }

/** Read standard-format HamNoSys records from a string and pass each one
  * as an HNSSign to the handler supplied as argument.
  * @param hns textual representation of HamNoSys records in standard format, separated by newline characters.
  * @param limit maximum number of HamNoSys sign descriptions to be processed. If this is less than zero, then no maximum number
  * is imposed.
  * @param hndlr callback object receiving the individual HamNoSys sign description objects for further processing.
  */
    public void inputStandardHNSFormatSigns(String hns, int limit, HNSSignsHandler hndlr)
        {
        Reader hamrdr = new StringReader(hns);
        inputStandardHNSFormatSigns(hamrdr, limit, hndlr);
        }

/** Read standard-format HamNoSys records from a character stream and pass each one
  * as an HNSSign to the handler supplied as argument. Comment lines are skipped.
  * @param hamrdr character-stream for reading HamNoSys records in standard format, terminated by end-of-stream.
  * @param limit maximum number of HamNoSys sign descriptions to be processed. If this is less than zero, then no maximum number
  * is imposed.
  * @param hndlr callback object receiving the individual HamNoSys sign description objects for further processing.
  */
    public void inputStandardHNSFormatSigns(Reader hamrdr, int limit, HNSSignsHandler hndlr)
        {
        hnsHandler = hndlr;
        BufferedReader lnrdr = new BufferedReader(hamrdr);
        String hnsln = getNonCommentLine(lnrdr);
        // The loop stops when i reaches limit, so a negative limit never matches and every line is
        // read; a limit of zero processes no sign but still calls doneAllHNSSigns.
        for (int i = 0;  i != limit  &&  hnsln != null;  hnsln = getNonCommentLine(lnrdr), ++i)
            {
            // splitHNSLine always returns three non-null strings, so the indexing and the length
            // test below cannot fail; a line that does not match the pattern yields an empty
            // gloss, manual and non-manual.
            String[] hnsparts = splitHNSLine(hnsln);
            String man = hnsparts[1];
            String nonman = hnsparts[2];
            // An empty non-manual column is passed on as the empty string rather than normalized.
            if (nonman.length() != 0)
                nonman = normalizeHNSNonManual(nonman);
            String gloss = hnsparts[0];
            if (DO_ASCIIFIED_GLOSS)
                gloss = HNS_INPUT_IS_MAC_ROMAN ?
                        asciiMapper.rawMactoAscii(gloss) : asciiMapper.toAscii(gloss);
            HNSSign hnss = new HNSSign(man, nonman, gloss, null);
            hnsHandler.processHNSSign(hnss);
            }
        // Called once after the last sign, including when the limit cut the input short.
        hnsHandler.doneAllHNSSigns();
        }

/** Process a string containing a sequence of HamNoSys sign descriptions represented in HNST format.
  * Sign descriptions are sent to the provided HamNoSys sign-description handler.
  * An end-of-input call is made when the input is exhausted.
  * @param hnsttxt textual description of one or more HamNoSys signs in HNST format.
  * @param warn warning mode --- if true, produce warning messages on malformatted input.
  * @param hndlr callback object receiving the individual HamNoSys sign description objects for further processing.
  */
    public void inputHNSTFormatSigns(String hnsttxt, boolean warn, HNSSignsHandler hndlr)
    {
        Reader hnstrdr = new StringReader(hnsttxt);
        inputHNSTFormatSigns(hnstrdr, warn, hndlr);
    }
    
/** Process a byte-stream containing a sequence of HamNoSys sign descriptions represented in HNST format.
  * Sign descriptions are sent to the provided HamNoSys sign-description handler.
  * An end-of-input call is made when the input is exhausted.
  * @param ins byte-stream containing descriptions of one or more HamNoSys signs in HNST format, encoded in ISO-8859-1.
  * @param warn warning mode --- if true, produce warning messages on malformatted input.
  * @param hndlr callback object receiving the individual HamNoSys sign description objects for further processing.
  */
    public void inputHNSTFormatSigns(InputStream ins, boolean warn, HNSSignsHandler hndlr)
    {
        try
            {
            // ISO-8859-1 is a required charset on every Java platform, so this handler is reached
            // only if the JVM lacks it.
            Reader hnstrdr = new InputStreamReader(ins, "iso-8859-1");
            inputHNSTFormatSigns(hnstrdr, warn, hndlr);
            }
        catch (UnsupportedEncodingException uex)
            {
            uex.printStackTrace();
            logger.log(LoggerConfig.STATSLevel, LoggerConfig.THREADMarker, "Die: inputHNSTFormatSigns exception " + uex + " calls System.exit(1)");
            System.exit(1);
            }
        }
    
/** Process a character-stream containing a sequence of HamNoSys sign descriptions represented in HNST format.
  * Sign descriptions are sent to the provided HamNoSys sign-description handler.
  * An end-of-input call is made when the input is exhausted.
  * @param hnstrdr character-stream containing descriptions of one or more HamNoSys signs in HNST format.
  * @param warn warning mode --- if true, produce warning messages on malformatted input.
  * @param hndlr callback object receiving the individual HamNoSys sign description objects for further processing.
  */
    protected void inputHNSTFormatSigns(Reader hnstrdr, boolean warn, HNSSignsHandler hndlr)
    {
        hnsHandler = hndlr;
        hnstDoWarn = warn;
        // The name map is loaded lazily, on the first HNST input, and then kept for later calls.
        if (hnMap == null)
            hnMap = HamNameMap.getStdHamNameMap();
        processHNSTStream(hnstrdr);
    }
    
/** Return count of errors in latest processing of an HNST input stream.
  */
    public int getHNSTErrorCount()
        {
        return hnstErrCount;
        }

/** Reset HNST-input state-variables, extract input line-by-line tokenised by the HNST delimiters,
  * processing each token in turn.
  * @param hnstrdr character-stream containing descriptions of one or more HamNoSys signs in HNST format.
  */
    protected void processHNSTStream(Reader hnstrdr)
        {
        // All parse state is reset here so the same object can process several streams in turn;
        // the error count then covers only the latest stream.
        hnstLevel = 0;
        hnstLnNo = 0;
        hnstIndex = 0;
        hnstErrCount = 0;
        hnstDoneBlock = false;
        hnstCountExcessTokens = 0;
        // Stage -1 means no gloss list has been opened yet; each level-3 '[' advances it by one.
        hnstStage = -1;
        hnstGloss = null;
        hnstManualBuf = new StringBuilder(128);
        hnstNonManualBuf = new StringBuilder(128);
        
        TokenizedLinesReader hnstoks = new TokenizedLinesReader(hnstrdr, HNST_DELIMITER_CHARS_RE);
        hnstLine = hnstoks.getLineAsTokens();
        
        while (hnstLine != null)
            {
            ++hnstLnNo;
            // Comment and separator lines still advance hnstLnNo, so reported line numbers match
            // the input file.
            if (!isSeparatorHNSTLine() && !isCommentHNSTLine())	// Don't waste time processing comment and separator lines.
				{
				// Spelling fixes may drop tokens, so the line is replaced before hnstIndex starts
				// counting from 0.
				fixUpHNSTLine();
				hnstIndex = 0;
				for (String tok : hnstLine)
					{
					processHNSToken(tok);
					++hnstIndex;
					}
				}
            hnstLine = hnstoks.getLineAsTokens();
            }
        // The end of input is reported to the handler before the final level check, so the closing
        // warnings arrive after doneAllHNSSigns.
        hnsHandler.doneAllHNSSigns();
        // Excess tokens after the outer block closed take precedence; the level check is made only
        // when none were seen.
        if (hnstCountExcessTokens != 0)
            hnstWarn("Excess tokens at end of input, count=" + hnstCountExcessTokens + ".");
        else
            if (hnstLevel != 0)
                {
                hnstWarn("bad final level (" + hnstLevel + ").");
                }
        }

/** Is current line a separator line?
  * If so, the current line is a single token starting with "----".
  */
    protected boolean isSeparatorHNSTLine()
        {
        return hnstLine.length == 1  &&  hnstLine[0].startsWith("----");   
        }

/** Is current line an HNS format comment line,
  * which is a line whose first non-whitespace token starts with COMMENT_CHAR?
  */
    protected boolean isCommentHNSTLine()
        {
        int idone = hnstLine.length;
        int i = 0;
        boolean cfound = false;
        while (i != idone)
            {
            // Empty tokens would throw here; this relies on the tokenizer returning only non-empty
            // tokens.
            char ch0 = hnstLine[i].charAt(0);
            if (ch0 == ' '  |  ch0 == '\t')
                ++i;
            else
                {
                idone = i;
                cfound = ch0 == COMMENT_CHAR;
                }
            }
        return cfound;
        }
        
/** Correct known errors of spelling in HNST files.
  */
    protected void fixUpHNSTLine()
        {
        // Capacity is a guess; entries mapped to null by the spelling table are dropped, so the
        // line can only shrink.
        ArrayList<String> newtoks = new ArrayList<String>(hnstLine.length + 5);
        for (String tok : hnstLine)
            {
            if (tok != null)
                tok = fixHamSpelling(tok);
            if (tok != null)
                newtoks.add(tok);
            }
        hnstLine = newtoks.toArray(new String[0]);
        }
        
/** Process a single input token according to its identity and the current state-variables.
  */
    protected void processHNSToken(String tok)
    {
        char ch0 = tok.charAt(0);
        // Once the outermost ']' has closed the block, every further non-whitespace token is only
        // counted, never parsed.
        if (hnstDoneBlock)
        {
            if (!Character.isWhitespace(ch0))
                hnstCountExcessTokens += 1;
        }
        else if (Character.isLetter(ch0))
            processIdToken(tok);
        else if (tok.length() == 1)
            if (Character.isWhitespace(ch0)  | ch0 == ',')
                ;
            else if (ch0 == '[')
                processLBracketToken();
            else if (ch0 == ']')
                processRBracketToken();
            else
                hnstWarn("Unknown HNS token.");
        else
            // Not starting with a letter, and not a single-character token.
            hnstWarn("Unknown HNS token");
    }

/** Process left-bracket-delimiter token.
  * Entering level 2 starts a new sign, resetting the gathered gloss, manual and non-manual data.
  * Each entry to level 3 advances to the next stage: gloss, non-manuals, manuals.
  */
    protected void processLBracketToken()
    {
        ++hnstLevel;
        // Levels: 1 is the whole input block, 2 one sign, 3 one field list within a sign.
        if (hnstLevel < 1)
        {
            hnstWarn("negative scan level PANIC");
        }
        else if (3 < hnstLevel)
        {
            hnstWarn("over-high scan level (" + hnstLevel + ").");
        }
        else if (2 == hnstLevel)
        {
            // The error count at the start of the sign lets the closing ']' tell whether this sign
            // had its own errors.
            hecInit = hnstErrCount;
            hnstStage = -1;	// Advanced to sGLOSS by the next '['.
            hnstGloss = null;
            hnstManualBuf.setLength(0);
            hnstNonManualBuf.setLength(0);
        }
        else if (3 == hnstLevel)
        {
            ++hnstStage;
            // A fourth '[' list inside one sign is reported but the stage keeps rising, so the
            // sign is then flagged incomplete when closed.
            if (sFINAL < hnstStage)
            {
                hnstWarn("scan extra '['-list.");
            }
        }
    }

/** Process right-bracket-delimiter token.
  * Closing a sign's level-2 block passes the completed sign to the handler;
  * closing level 1 ends the input block.
  */
    protected void processRBracketToken()
    {
        if (hnstLevel == 0)
            hnstWarn("scan extra ']'");
        else
            {
                --hnstLevel;
            if (hnstLevel == 0)
                hnstDoneBlock = true;
            else
                if (hnstLevel == 1)
                    {
                        // An incomplete sign is still passed to the handler, carrying the warning
                        // as its error message.
                        if (hnstStage != sFINAL)
                        {
                            hnstWarn("incomplete sign (stage=" + hnstStage + ").");
                        }
                        String man = hnstManualBuf.toString();
                        String nonman = hnstNonManualBuf.toString();
                        int ec = hnstErrCount - hecInit;
                        // The first message recorded for this sign is attached only when this sign
                        // raised errors.
                        String emsg = ec == 0 ? null : hnstErrorMessage;
                        String gloss = hnstGloss;
                        // The gloss may be null when no gloss token was given; it is mapped as is.
                        if (DO_ASCIIFIED_GLOSS) gloss = asciiMapper.toAscii(gloss);
                        HNSSign hnss = new HNSSign(man, nonman, gloss, emsg);
                        hnsHandler.processHNSSign(hnss);
                        // Clearing after delivery keeps the next sign from inheriting this sign's
                        // data.
                        hnstGloss = null;
                        hnstManualBuf.setLength(0);
                        hnstNonManualBuf.setLength(0);
                    }
            }
    }

/** Process an identifier token according to current state-variables.
  * Identifiers are only valid at level 3, where the current stage determines
  * whether the token is the gloss, a non-manual or a ham symbol name.
  */
    protected void processIdToken(String tok)
        {
        if (hnstLevel != 3)
            {
            hnstWarn("identifier at wrong level (" + hnstLevel + ").");
            }
        else
            if (hnstStage == sGLOSS)
                {
                if (hnstGloss != null)
                    hnstWarn("extra gloss after " + hnstGloss + ".");
                else
                    {
                    hnstGloss = tok;
                   }
                }
            else
                if (hnstStage == sNONMANUAL)
                    processNonManualToken(tok);
                else
                    if (hnstStage == sMANUAL)
                        {
                        if (!tok.startsWith("ham"))
                            hnstWarn("token starts without \"ham\".");
                        else
                            {
                            // A negative octet means the name is not in the map; known names are
                            // stored as one char holding the 8-bit value.
                            int octet = hnMap.octet(tok);
                            if (octet < 0)
                                hnstWarn("unknown identifier.");
                            else
                                hnstManualBuf.append((char)(octet & 0xFF));
                            }
                        }
        }
    
    
/** Process a token in the section of an HNST file that is for non-manual symbols.
  * Normalize the non-manual token and append it, space-separated, to the non-manual buffer.
  */
    protected void processNonManualToken(String tok)
    {
        // Invalid non-manual tags are skipped with a warning instead of being stored.
        String newnm = HNSSiGMLNonManuals.checkAndNormalizeNMTag(tok);
        if (newnm == null)
            hnstWarn("invalid non-manual.");
        else
        {
            // Tags are separated by single spaces, matching the format normalizeHNSNonManual
            // produces for standard input.
            if (hnstNonManualBuf.length() != 0)
                hnstNonManualBuf.append(' ');
            hnstNonManualBuf.append(newnm);
        }
    }

/** Count an HNST error, recording the first message for the current sign in hnstErrorMessage,
  * and, in warning mode, report it on standard error.
  */
    protected void hnstWarn(String msg)
        {
        ++hnstErrCount;
        String msgbase = "HNST error, line=" + hnstLnNo + ", ";       
        String msgix = "index=" + hnstIndex + " ";
        // hnstIndex is the position in the fixed-up line, so the token shown is the one being
        // processed.
        String msgtok = hnstLine == null ? ": " : ("(token=" + hnstLine[hnstIndex] + "): ");
        String msgall = msgbase + msgix + msgtok + msg;
        if (hnstDoWarn)
            System.err.println(msgall);
        // Only the first error since the sign began is kept as its message.
        if (hecInit + 1 == hnstErrCount)
            hnstErrorMessage = msgall;
        }


/** Normalize comma- or white-space-delimited tokens of non-manual-symbol phrase String
  * to having regular separation by single spaces, dropping invalid tokens.
  */
    protected String normalizeHNSNonManual(String nonman)
    {
        String COMMA_OR_SPACE = RE.tag(RE.or(",", "\\s"));
        String NON_MAN_SEPARATOR = RE.seqNE(COMMA_OR_SPACE);
        // Runs of commas or whitespace form one separator, so "a, b" splits into two tokens, but a
        // leading separator gives an empty first token.
        String[] nmtoks = nonman.split(NON_MAN_SEPARATOR);
        int N = nmtoks.length;
        // The split result is never empty for non-empty input, so this returns a string, possibly
        // empty when every tag is invalid.
        String result = null;
        if (N != 0)
        {
            StringBuilder sbuf = new StringBuilder(N*5);
            for (String nmtok:nmtoks)
            {
                String nm = HNSSiGMLNonManuals.checkAndNormalizeNMTag(nmtok);
                if (nm != null)
                {
                    if (sbuf.length() != 0)
                        sbuf.append(" ");
                    sbuf.append(nm);
                }
            }
            result = sbuf.toString();
        }
        return result;
    }
    
/** Pick HNS line apart into GLOSS, MANUAL, NON-MANUAL columns
  */
    protected String[] splitHNSLine(String hnsln)
        {
        String LH_SB = "\\[";
        String RH_SB = "\\]";
        String NON_RH_SB_OPT = RE.seq(RE.notChr(RH_SB));
        String GLOSS = RE.tag(RE.NON_TABSP);
        // The manual column must not start with '[', which is how a non-manual-only line is told
        // apart from one with manuals.
        String MAN = RE.tag(RE.notChr(LH_SB) + RE.NON_TABSP_OPT);
        String NON_MAN = LH_SB + RE.tag(NON_RH_SB_OPT) + RH_SB;
        String TAIL_OPT = RE.seq(".");
        // A line is an optional gloss, whitespace, then either a bracketed non-manual list alone
        // or a manual string, optionally followed by whitespace and a bracketed non-manual list;
        // anything after that is ignored.
        String HNS_LINE = RE.opt(GLOSS) + RE.TABSP +
            RE.tag(RE.or(RE.tag(NON_MAN), RE.tag(MAN + RE.opttag(RE.TABSP + NON_MAN)))) + TAIL_OPT;
        // These group numbers depend on the exact nesting of tags in HNS_LINE and must change with
        // it.
        int GLOSS_GP = 1;
        int NON_MAN_SOLO_GP = 4;
        int MAN_GP = 6;
        int NON_MAN_OPT_GP = 8;
        String gloss = "";
        String man = "";
        String nonman = "";
        Matcher mtchr = RE.matcher(HNS_LINE, hnsln);
        if (mtchr.matches())
            {
            String ggloss = mtchr.group(GLOSS_GP);
            if (ggloss != null)
                gloss = ggloss;
            String gnms = mtchr.group(NON_MAN_SOLO_GP);
            if (gnms != null)
                nonman = gnms.trim();
            else
                {
                man = mtchr.group(MAN_GP);
                String gnonman = mtchr.group(NON_MAN_OPT_GP);
                if (gnonman != null)
                    nonman = gnonman.trim();
                }
            }
            String[] result = {gloss, man, nonman};
            return result;
        }

/** Fix mis-spelled ham* identifiers.
  * @param htok identifier String possibly with spelling mistake.
  * @return the replacement from the repair table if htok matches an entry there (which may be null, meaning the token is dropped), or else htok itself.
  */
    protected static String fixHamSpelling(String htok)
        {
        int lim = hamSpellingFix.length;
        int i = 0;
        while (i != lim)
            {
            // The search ends at the first matching entry; no match leaves i equal to the table
            // length.
            boolean match = htok.equals(hamSpellingFix[i][0]);
            if (match)
                lim = i;
            else
                ++i;
            }
        // A matched entry may map to null, which the caller treats as a token to drop.
        return i != hamSpellingFix.length ? hamSpellingFix[i][1]  :  htok;
        }
    
    /** Get non empty non-comment line.
      */
        protected static String getNonCommentLine(BufferedReader lnrdr)
            {
            String ln = getLine(lnrdr);
            String lnfinal = null;
            // ln and lnfinal are compared by reference: the loop ends when a kept line is assigned
            // to lnfinal, or when end of input makes ln null and equal to the initial null.
            while (ln != lnfinal)
                {
                String tln = ln.trim();
                boolean cline = tln.length() == 0  ||  tln.charAt(0) == COMMENT_CHAR;
                if (cline)
                    ln = getLine(lnrdr);
                else
                    lnfinal = ln;
                }
            return ln;
            }
            
    /** Read a line, reporting any I/O error and returning null in that case.
      */
        protected static String getLine(BufferedReader lnrdr)
            {
            String ln = null;
            try {ln = lnrdr.readLine();}
            catch (IOException iox)
                {System.out.println("HNSInputToHandler: " + iox.getMessage());}
            return ln;
            }
    }
