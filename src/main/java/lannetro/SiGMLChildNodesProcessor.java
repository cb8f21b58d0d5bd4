/*
 * Builds an array of GSiGMLSign objects from the child nodes of a sigml element, in two passes
 * over the same NodeList. preScanChildNodes counts the output slots, and it builds and stores the
 * signs of each signing_ref element in document order. buildSignsForChildNodes then sizes gSigns
 * from that count and fills it, building hns_sign and hamgestural_sign signs as it meets them and
 * copying the stored signing_ref lists by position. The field pSettings holds player settings
 * waiting for the next sign, and srSigns holds the latest signing_ref list. Both passes must take
 * the same merge or spacer decision for each player_settings element, or indices will not match
 * the counted size.
 */
package lannetro;

import dralaro.HMLToSiGML;
import dralaro.HNSSign;
import dralaro.HNSSignElementToHNS;
import dralaro.HNSToHML;

import java.net.URI;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lannetro.playerctrl.PlayerSettings;

import util.StringUtils;

import xml.XmlElementTextGen;

/**
 * Simple container of <code>GSiGMLSign</code> objects for
 * the input <code>NodeList</code> of child nodes for
 * a <code>sigml</code> Document element.
 */
public class SiGMLChildNodesProcessor
{
    /**
     * Passed with CLOSE_SIGML to the text generator in sigmlText, so each sign's text is enclosed
     * in a sigml element of its own.
     */
    protected static final String OPEN_SIGML =
        SiGMLTagDefs.EL_OPEN("sigml") + StringUtils.EOL;
    
    protected static final String CLOSE_SIGML =
        StringUtils.EOL + SiGMLTagDefs.EL_CLOSE("sigml");

    protected HNSSignElementToHNS hstohConverter;
    protected HNSToHML htohConverter;
    protected HMLToSiGML htosConverter;
    protected XmlElementTextGen xmlTextGen;

    protected final URI BASE_URI;
    protected final Document SIGML_DOC;
    protected final NodeList CHILDREN;
    
    protected PlayerSettings pSettings;
    /**
     * Signs of the most recent signing_ref element, set in both passes and read straight
     * afterwards for its length, which advances the sign index.
     */
    protected GSiGMLSign[] srSigns;
    /**
     * One entry per signing_ref element, in document order; filled by the scan pass and read by
     * position in the build pass.
     */
    protected ArrayList<GSiGMLSign[]> signingRefSignLists;
    /**
     * Number of output slots found by the scan: one per sign element, one per inserted spacer,
     * plus the length of each signing_ref list.
     */
    protected int countSigns;
    protected GSiGMLSign[] gSigns;

    /**
     * Creates a <code>SiGMLChildNodesProcessor</code> instance
     * for generating <code>GSiGMLSign</code> objects contained by
     * the <code>NodeList</code> of child nodes for a <code>sigml</code>
     * Document element. The child nodes list may contain any of the
     * following:
     * <ul>
     * <li><code>player_settings</code></li>
     * <li><code>signing_ref</code></li>
     * <li><code>hns_sign</code></li>
     * <li><code>hamgestural_sign</code></li>
     * </ul>
     * An <code>hns_sign</code> element is converted to its gestural
     * form (an empty gestural sign if the conversion fails), and a
     * <code>hamgestural_sign</code> element is used as it is; each
     * sign takes its gloss from its <code>gloss</code> attribute.
     * The signs of a <code>signing_ref</code> element are inserted
     * in its place.
     * 
     * A <code>player_settings</code> element applies to the sign
     * structure following it. Consecutive such elements without time
     * settings are merged into a single <code>PlayerSettings</code>
     * object; a further element with time settings causes a spacer
     * sign to be inserted before it.
     */
    public SiGMLChildNodesProcessor(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen,
        final URI base,
        final Document sigmldoc,
        final NodeList childnodes
    ) {
        setConverters(hstoh, htoh, htos, xtgen);

        BASE_URI = base;
        SIGML_DOC = sigmldoc;
        CHILDREN = childnodes;

        // gSigns is non-null before the passes run; the build pass replaces it with an array of
        // length countSigns.
        final GSiGMLSign[] EMPTY_SIGNS = new GSiGMLSign[0];
        gSigns = EMPTY_SIGNS;
        // The scan must run first, since it sets countSigns and the signing_ref lists that the
        // build pass relies on.
        preScanChildNodes();
        buildSignsForChildNodes();
    }

    /**
     * Gets the processed sign objects derived from the
     * processor's child nodes.
     */
    public GSiGMLSign[] getSigns() {
        return gSigns;
    }

    protected void setConverters(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen
    )
    {
        hstohConverter = hstoh;
        htohConverter = htoh;
        htosConverter = htos;
        xmlTextGen = xtgen;
    }
    
    protected void preScanChildNodes()
    {
        final int N_CH = CHILDREN.getLength();
        
        // The capacity is only a hint; the list grows if there are more than four signing_ref
        // elements.
        signingRefSignLists = new ArrayList<GSiGMLSign[]>(Math.min(N_CH, 4));
        pSettings = null;
        int isgn = 0;
        
        for ( int i = 0; i != N_CH; i++ ) {
            Node node = CHILDREN.item(i);
            if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                final String tag = node.getNodeName();
                if ( tag.equals("player_settings") ) {
                    if ( pSettings == null )
                        pSettings = new PlayerSettings( (Element)node );
                    else {
                        PlayerSettings pset = new PlayerSettings( (Element)node );
/*
 * To merge, must have no time-settings entry:
 */
                        if ( pset.getTimeSettings() == null ) {
                            // Only avatar and camera settings are merged into the pending object,
                            // so the pending object keeps its own time settings.
                            if ( pset.getAvatarSettings() != null )
                                pSettings.updateAvatarSettings( pset.getAvatarSettings() );
                            if ( pset.getCameraSettings() != null )
                                pSettings.updateCameraSettings( pset.getCameraSettings() );
                        }
                        else {
                            // a spacer sign will be inserted here
                            pSettings = pset;
                            // Counts the spacer slot that the build pass fills at this point.
                            isgn++;
                        }
                    }
                }
                else if ( tag.equals("hns_sign") ||
                          tag.equals("hamgestural_sign") ) {
                    isgn++;
                    // Settings apply only to the next sign, so settings already used never reach a
                    // later sign.
                    pSettings = null;   // clear settings after each sign
                }
                else if ( tag.equals("signing_ref") ) {
                    // Referenced signs are built only here; the build pass reuses them from
                    // signingRefSignLists.
                    generateSignsForSigningRef( (Element)node );
                    isgn += srSigns.length;
                }
            }
        }

        // Example: settings A, settings B without time, hns_sign, settings C, settings D with
        // time, then a signing_ref of two signs gives 1 + 1 spacer + 2 = 4.
        countSigns = isgn;
    }

    protected void generateSignsForSigningRef(
        final Element srefel
    )
    {
        SigningRefProcessor srprcssr =
            new SigningRefProcessor(
                hstohConverter, htohConverter, htosConverter,
                xmlTextGen, BASE_URI, srefel);
        srSigns = srprcssr.getSigns();
        signingRefSignLists.add(srSigns);
        
        if ( (pSettings != null) && (srSigns.length != 0) ) {
            // Pending settings go to the first referenced sign in this pass only. With an empty
            // list they stay pending for the next sign.
            srSigns[0].supplementPlayerSettings(pSettings);
            pSettings = null;
        }
    }

    protected void buildSignsForChildNodes()
    {
        final int N = countSigns;

        // Each index below countSigns is written once, provided this pass repeats the scan's
        // counting.
        gSigns = new GSiGMLSign[N];
        // isgn is the next free slot in gSigns; isrl is the position of the next stored
        // signing_ref list.
        int isgn = 0, isrl = 0;
        // Reset so settings left from the scan don't carry over; the settings objects are rebuilt
        // from the elements here.
        pSettings = null;
        
        final int N_CH = CHILDREN.getLength();
        
        for ( int i = 0; i != N_CH; i++ ) {
            Node node = CHILDREN.item(i);
            if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                final String tag = node.getNodeName();
                if ( tag.equals("player_settings") ) {
                    if ( pSettings == null )
                        pSettings = new PlayerSettings( (Element)node );
                    else {
                        PlayerSettings pset = new PlayerSettings( (Element)node );
                        if ( pset.getTimeSettings() == null ) {
                            System.out.println( "## buildSignsForChildNodes: Merge Player Settings" );
                            if ( pset.getAvatarSettings() != null )
                                pSettings.updateAvatarSettings( pset.getAvatarSettings() );
                            if ( pset.getCameraSettings() != null )
                                pSettings.updateCameraSettings( pset.getCameraSettings() );
                        }
                        else {
/*
 * Insert an empty "Sync" spacer sign carrying the current
 * settings, so that the new time-scheduled settings apply
 * from the following sign.
 */
                            final Element spacer = emptyGesturalEl("Sync");
                            System.out.println( "## buildSignsForChildNodes: Insert spacer sign" );
                            // The spacer takes the settings still pending, which getSignForElement
                            // reads from pSettings, before pset replaces them. In the example,
                            // gSigns[1] carries C.
                            gSigns[isgn] = getSignForElement(spacer, false);
                            isgn++;

                            pSettings = pset;
                        }
                    }
                }
                else {
                    boolean ishns = false, ishg = false;
                    if ( tag.equals("hns_sign") )
                        ishns = true;
                    else
                    if ( tag.equals("hamgestural_sign") )
                        ishg = true;
                    
                    if ( ishns || ishg ) {
                        // In the example, gSigns[0] is the hns_sign carrying A merged with B.
                        gSigns[isgn] = getSignForElement((Element)node, ishns);
                        isgn++;
                        pSettings = null;   // clear settings after each sign
                    }
                    else
                    if ( tag.equals("signing_ref") ) {
                        // isrl follows the order in which the scan added the lists. srSigns is set
                        // inside the call, so its length is read afterwards; elements with other
                        // tags take no slot in either pass.
                        insertSigningRefSigns(isrl, isgn);
                        isrl++;
                        isgn += srSigns.length;
                    }
                }
            }
        }
    }

    protected GSiGMLSign getSignForElement(
        final Element sel,
        final boolean ishns
    )
    {
        final String gloss = sel.getAttribute("gloss");
        // hamgestural_sign elements are used as they are; hns_sign elements are converted to
        // gestural form first.
        final Element gel = (ishns ? gesturalElementForHNS(sel) : sel);
        final String geltxt = sigmlText(gel);
        // The sign takes pSettings as it stands at this moment, which may be null.
        return new GSiGMLSign(geltxt, gloss, pSettings);
    }
    
    protected Element gesturalElementForHNS(
        final Element hel
    )
    {
        Element gsigml = null;
        String err = null;
        // Conversion has three stages: element to HNSSign, HNSSign to HML, then HML to gestural
        // SiGML. Exceptions from the last two stages are caught and logged.
        final HNSSign hnssign = hstohConverter.convert(hel);
        
        try {
            final Element hml = htohConverter.hmlSign(hnssign);
            gsigml = htosConverter.sigmlSignForHML(hml);
        }
        catch ( HNSToHML.HNSToHMLException hhx ) {
            err = "HNSToHML error: " + hhx.getMessage();
        }
        catch ( HMLToSiGML.HMLToSiGMLException hsx ) {
            err = "HMLToSiGML error: " + hsx.getMessage();
        }
        catch ( DOMException dx ) {
            err = "import error: " + dx.getMessage();
        }
        if ( err != null )
            System.out.println(
                "<hns>-to-<hamgestural> sign conversion: " + err);
        
        // Any caught exception leaves gsigml null, so the sign falls back to an empty gestural
        // element glossed from the HNSSign.
        if ( gsigml == null )
            gsigml = emptyGesturalEl(hnssign.gloss());

        return gsigml;
    }

    protected Element emptyGesturalEl(
        final String gloss
    )
    {
        Element gsel = null;
        try {
            // The element is created by SIGML_DOC but not attached to its tree.
            gsel = SIGML_DOC.createElement("hamgestural_sign");
            gsel.setAttribute("gloss", gloss);
        }
        catch ( DOMException dx ) {
            // On a DOM error the message is printed and null is returned.
            System.out.println( "g-sign create: " + dx.getMessage() );
        }
        return gsel;
    }

    protected String sigmlText(
        final Element el
    )
    {
        String eltxt = null;

        try {
            // On a TransformerException the message is printed and null is returned as the sign
            // text.
            eltxt = xmlTextGen.getText(el, OPEN_SIGML, CLOSE_SIGML);
        }
        catch ( TransformerException tx ) {
            System.out.println( "convert: " + tx.getMessage() );
        }
        
        return eltxt;
    }

    protected void insertSigningRefSigns(
        final int irefs,
        final int isigns
    )
    {
        srSigns = signingRefSignLists.get(irefs);
        
        // These settings were already given to the first referenced sign during the scan, so here
        // they are only cleared. With an empty list they stay pending.
        if ( (pSettings != null) && (srSigns.length != 0) )
            pSettings = null;   // clear settings after each sign

        int i = isigns;
        // Copies into consecutive slots starting at isigns; the caller then advances its index by
        // srSigns.length.
        for ( GSiGMLSign gs : srSigns ) {
            gSigns[i] = gs;
            i++;
        }
    }
}
