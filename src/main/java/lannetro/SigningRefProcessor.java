package lannetro;

import dralaro.HMLToSiGML;
import dralaro.HNSSignElementToHNS;
import dralaro.HNSToHML;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.w3c.dom.Element;

import util.NetUtils;

import xml.XmlElementTextGen;

/**
 * Gets the signs of the SiGML document that a <code>signing_ref</code>
 * element refers to by its <code>href</code>, resolved against the given
 * base URI.
 */
public class SigningRefProcessor
{
    protected GSiGMLSign[] signs;

    /**
     * Reads and converts the referenced document at once.  A reference that
     * cannot be read or converted is reported and gives no signs.
     */
    public SigningRefProcessor(
        final HNSSignElementToHNS hstoh,
        final HNSToHML htoh,
        final HMLToSiGML htos,
        final XmlElementTextGen xtgen,
        final URI base,
        final Element srefel
    )
    {
        // Starts empty so that a failed reference leaves an empty array, never null.
        signs = new GSiGMLSign[0];
        // A relative href is resolved against base.
        final URI refuri = NetUtils.getResolvedURI(base, srefel.getAttribute("href"));
        // The stream is closed whether the conversion succeeds or throws.
        try ( InputStream refins = refuri.toURL().openStream() ) {
            final SiGMLDocToGSiGMLSigns sgen =
                new SiGMLDocToGSiGMLSigns(hstoh, htoh, htos, xtgen, refuri, refins);
            // A null array from the converter leaves the empty array in place.
            if ( sgen.getSigns() != null )
                signs = sgen.getSigns();
        }
        catch ( IOException | IllegalArgumentException x ) {
            // Failures are only printed to standard output; callers see just the empty result.
            System.out.println( "signing_ref " + refuri + ": " + x.getMessage() );
        }
        catch ( SiGMLDocToGSiGMLSigns.SignGenException sgx ) {
            System.out.println( "signing_ref " + refuri + ": " + sgx.getMessage() );
        }
    }

    /**
     * Gets the signs of the referenced document; never null.
     */
    public GSiGMLSign[] getSigns()
    {
        return signs;
    }
}
