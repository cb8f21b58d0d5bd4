package lannetro.xslth4;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Access to the h2s stylesheets, held as classpath resources.
 */
public class H2SAccess {

  /** A reader on the stylesheet at the given classpath path, or null if there is none. */
  public static Reader xsltReader(String path) {
    // ClassLoader lookup resolves the path from the classpath root, so the path takes no leading
    // slash.
    InputStream ins = H2SAccess.class.getClassLoader().getResourceAsStream(path);
    // Stylesheets are decoded as UTF-8 whatever the platform default is; the caller owns and
    // closes the reader.
    return ( ins == null ? null : new InputStreamReader(ins, StandardCharsets.UTF_8) );
  }

} // class H2SAccess
