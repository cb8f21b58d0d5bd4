package util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URI helpers.
 */
public class NetUtils {

    /**
     * The reference resolved against the base; either may be null. A null
     * reference gives the base, a null base the reference alone, and a
     * reference that is not a valid URI gives the base.
     */
    public static URI getResolvedURI(URI base, String ref) {
        if (ref == null) {
            return base;
        }
        try {
            URI refuri = new URI(ref);
            // E.g. base file:/a/b/doc.xml with ref x.xsl gives file:/a/b/x.xsl.
            return (base == null) ? refuri : base.resolve(refuri);
        }
        catch (URISyntaxException usx) {
            // A bad reference is only reported on standard output, and the base is returned.
            System.out.println("getResolvedURI(): " + usx.getMessage());
            return base;
        }
    }
}
