package lannetro;

import dralaro.HMLToSiGML;
import dralaro.HNSInputAsSignSequence;
import dralaro.HNSSign;
import dralaro.HNSToHML;

/**
 * The SiGML documents generated from HNS input read as a sign sequence:
 * the HamNoSys SiGML document of its <code>hns_sign</code> elements, the
 * Gestural SiGML document converted from its signs through HML, and the
 * HML document of its signs, with any conversion errors.
 */
public class SiGMLDocsFromHNSSource
{
    protected String hnsSignsDoc;
    protected String gesturalSignsDoc;
    protected String hmlDoc;
    protected int gesturalErrorCount;
    protected String gesturalErrorText;

    /**
     * Converts every sign of the sequence at once.  A sign that cannot be
     * converted gives an empty gestural sign and an error report.
     */
    public SiGMLDocsFromHNSSource(
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final HNSInputAsSignSequence hnsin
    )
    {
        // signs and sigmlHNSSigns() are indexed together, so the latter needs an entry for every
        // sign.
        final HNSSign[] signs = hnsin.hnsSignSequence();
        final StringBuilder hnsbuf = new StringBuilder();
        final StringBuilder gbuf = new StringBuilder();
        final StringBuilder hmlbuf = new StringBuilder();
        final StringBuilder errbuf = new StringBuilder();
        gesturalErrorCount = 0;

        for ( int i = 0; i != signs.length; i++ ) {
            final HNSSign sign = signs[i];
            // Every sign's hns_sign text is added, even when its conversion fails.
            hnsbuf.append(hnsin.sigmlHNSSigns()[i]);
            String gsign = null;
            String err = null;
            try {
                final String hml = htoh.hmlSignText(sign);
                // The HML is kept once hmlSignText succeeds, even if the SiGML conversion after it
                // fails.
                hmlbuf.append(hml).append(SiGMLTagDefs.EOL);
                gsign = htos.sigmlSignTextForHML(hml);
            }
            catch ( HNSToHML.HNSToHMLException hhx ) {
                err = "HNSToHML error: " + hhx.getMessage();
            }
            catch ( HMLToSiGML.HMLToSiGMLException hsx ) {
                err = "HMLToSiGML error: " + hsx.getMessage();
            }
            if ( err != null ) {
                gesturalErrorCount++;
                // The sign number is the sign's 0-based index in the sequence.
                errbuf.append(err).append(" [Sign: ").append(i)
                    .append(" Gloss: \"").append(sign.gloss()).append("\"]")
                    .append(SiGMLTagDefs.EOL);
                // A failed sign still gets an empty element, so the gestural document keeps one
                // sign per input sign; a null gloss is written as "null".
                gsign = SiGMLTagDefs.EL_ALL("hamgestural_sign",
                    SiGMLTagDefs.ATTR_DEF("gloss", String.valueOf(sign.gloss())))
                    + SiGMLTagDefs.EOL;
            }
            gbuf.append(gsign);
        }

        // The documents are wrapped only after every sign has been added.
        hnsSignsDoc = HSDocParameters.wrapSiGMLDocBodyEls(hnsbuf.toString());
        gesturalSignsDoc = HSDocParameters.wrapSiGMLDocBodyEls(gbuf.toString());
        hmlDoc = HSDocParameters.wrapHMLDocBodyEls(hmlbuf.toString());
        gesturalErrorText = errbuf.toString();
    }

    public String getHNSSignsDoc()
    {
        return hnsSignsDoc;
    }

    public String getGesturalSignsDoc()
    {
        return gesturalSignsDoc;
    }

    public int getGesturalErrorCount()
    {
        return gesturalErrorCount;
    }

    public String getGesturalErrorText()
    {
        return gesturalErrorText;
    }

    public String getHMLDoc()
    {
        return hmlDoc;
    }
}
