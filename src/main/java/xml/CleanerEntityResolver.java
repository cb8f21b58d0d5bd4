package xml;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Restricts EntityResolver to the resolveEntity method
 * with no default meaning.
 */
public interface CleanerEntityResolver extends EntityResolver {
   /**
    * Redeclared abstract so each implementor must give its own resolution.
    */
   @Override
   public InputSource resolveEntity(String pubid, String sysid)
      throws SAXException;
}
