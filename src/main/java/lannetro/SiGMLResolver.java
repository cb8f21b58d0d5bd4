package lannetro;

import java.io.InputStream;

import org.xml.sax.InputSource;

import xml.CleanerEntityResolver;

/**
 * Serves the SiGML DTD from the classpath for the DTD system ids that
 * HSDocParameters writes, under either SiGML base URI, so that no parse
 * reaches for the network.  Other system ids are left to the parser.
 */
public class SiGMLResolver implements CleanerEntityResolver {

  private static final String SIGML_DTD = "sigml.dtd";

  @Override
  public InputSource resolveEntity(String pubid, String sysid) {
    InputSource src = null;
    // Matched by prefix only, so every system id under either base URI gets the same DTD.
    if ( sysid != null && (
      sysid.startsWith(HSDocParameters.SIGML_BASE_URI_STD) ||
      sysid.startsWith(HSDocParameters.SIGML_BASE_URI_ALT) )
    ) {
      // The resource name is relative to this class's package on the classpath.
      InputStream dtdins = SiGMLResolver.class.getResourceAsStream(SIGML_DTD);
      src = new InputSource(dtdins);
      // The system id is kept so that relative references inside the DTD resolve against it.
      src.setSystemId(sysid);
    }
    // null leaves the parser to resolve the id itself.
    return src;
  }

} // class SiGMLResolver
