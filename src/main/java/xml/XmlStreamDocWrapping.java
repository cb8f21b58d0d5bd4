package xml;

import java.io.IOException;

/**
 * Writes the head and the tail of an XML document around a body written to
 * the same stream.
 */
public interface XmlStreamDocWrapping {
   /**
    * Called before the body is written, with writeDocTail after it, on the same stream.
    */
   public void writeDocHead() throws IOException;

   public void writeDocTail() throws IOException;
}
