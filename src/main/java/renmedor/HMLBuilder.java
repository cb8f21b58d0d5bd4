package renmedor;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import util.LoggerConfig;

/**
 * Contains utilities for programmatically generating HamNoSys XML
 * (symbol element and descendants) and for stitching together such
 * elements
 * 
 *
 */
public class HMLBuilder {
  /**
   * Shared by all instances; the static attribute helpers below log through it too, so it cannot
   * be an instance field.
   */
  private static final Logger logger = LogManager.getLogger();

  
  protected DocumentBuilder docBuilder;
  protected Document doc;
  
  /**
   * Constructor - creates the internal DocumentBuilder
   * @throws IOException 
   * @throws DOMException 
   */
  public HMLBuilder()  throws IOException, DOMException, ParserConfigurationException {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // do not resolve external entities when parsing element text
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docBuilder = dbf.newDocumentBuilder();
    // Every element, attribute and comment this builder makes belongs to this one Document, so
    // nodes from another builder must be imported before they can be appended here.
    doc = docBuilder.newDocument();
  }
  
  /**
   * Constructor using an existing DocumentBuilder. Initially does
   * nothing more than create the internal Document (a Document
   * needs to be created here as it may be required by methods below
   * to allow creation of Elements and Attributes.)
   * @param bldr DocumentBuilder: the builder to use
   */
  public HMLBuilder(DocumentBuilder bldr) {
    this.docBuilder = bldr;
    // The supplied builder's own settings apply unchanged, including how it treats entities; only
    // the constructor without arguments turns them off.
    this.doc = docBuilder.newDocument();
  }
  
  /**
   * Creates a new HamNoSys element in the internal Document. This
   * method should be used for all element creation within this package. 
   * @param tag String: the tag for the new element
   * @return Element: the newly created element
   */
  public Element newHMLElement(String tag) {
    logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: newHMLElement(" + tag + ")");
    // The element is owned by the internal Document but has no parent until a caller appends it
    // somewhere.
    return doc.createElement(tag);
  }
  
  /**
   * Like {@link renmedor.HMLBuilder#newHMLElement(String)}, but creates
   * an Attr.
   * @param aname String: the attribute name
   * @return Attr: the newly created attribute
   */
  public Attr newHMLAttr(String aname) {
    return doc.createAttribute(aname);
  }
  
  /**
   * Like {@link renmedor.HMLBuilder#newHMLElement(String)}, but creates
   * a comment
   * @param data String: the text of the comment
   * @return Comment: the new comment
   */
  public Comment newHMLComment(String data) {
    return doc.createComment(data);
  }
  
  /**
   * Creates a new element with the specified tag, having the supplied
   * element as its only child
   * @param tag String: the tag for the new element
   * @param inner Element: the child of the new element
   * @return Element: new wrapper element
   */
  public Element wrapperEl(String tag,Element inner) {
    logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: wrapperEl(" + tag + ")");
    Element wel = newHMLElement(tag);
    // If the inner element already has a parent, appendChild moves it here, so it disappears from
    // its old place.
    wel.appendChild(inner);
    return wel;
  }
  
  /**
   * Makes a new Element (name according to tag) with the supplied
   * children
   * @param tag String for the tag name of the new element
   * @param inner0 Element: first child
   * @param inner1 Element: second child
   * @return Element: the newly created Element
   */
  public Element wrapPair(String tag,Element inner0,Element inner1) {
    logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: wrapPair(" + tag + ")");
    // Child order is inner0 first, then inner1.
    Element wel = wrapperEl(tag,inner0);
    wel.appendChild(inner1);
    return wel;
  }
  
  /**
   * Returns the supplied Element if it is nothing more
   * than the required Element (i.e. the element name agrees
   * with the tag string and it is void of Attrs), otherwise
   * wraps this supplied Element in a new tag-named Element and
   * returns this
   * @param tag String: tag name under which the supplied element
   *    (if required) will be moved
   * @param el Element: element to test
   * @return Element: the wrapper element, or the argument if no
   *    wrapping is needed
   */
  public Element wrapIfNeeded(String tag,Element el) {
    String elTag = el.getTagName();
    // Any attribute at all means the element carries information of its own, so it is kept intact
    // under a new wrapper instead of being passed through as the tag's instance.
    boolean elIsOK = elTag.equals(tag) && el.getAttributes().getLength() == 0;
    logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: wrapIfNeeded(" + tag + ") Needed is " + elIsOK);
    return elIsOK ? el : wrapperEl(tag,el);
  }
  
  /**
   * If the supplied element has the same tag name as its first
   * child and is void of attributes, it is an unneeded wrapper:
   * the child is removed from it and returned instead
   * @param el Element
   * @return Element: the detached child, or the argument if it
   *    is still needed
   */
  public Element stripParentIfNotNeeded(Element el) {
    logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: stripParentIfNotNeeded");
    Element result = el;
    // The cast assumes the first child is an Element. A leading text or comment node raises
    // ClassCastException, and an element with no children gives null, which then fails on
    // getTagName.
    Element child = (Element) el.getFirstChild();
    // Only a same-named, attribute-free parent counts as redundant; the child's own attributes are
    // not checked.
    if (el.getTagName().equals(child.getTagName()) && el.getAttributes().getLength() == 0) {
      logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: stripParentIfNotNeeded removing child");
      // removeChild detaches the child, so the returned element has no parent and can be appended
      // elsewhere; any other children of el are left behind in el.
      result = (Element) el.removeChild(child);
    }
    return result;
  }
  
  /**
   * If the supplied ArrayList contains just one Element object (child),
   * that Element is returned. In all other cases a new Element (name
   * according to etag) is returned and all members of the ArrayList
   * are made children. Intended for cases where it isn't know at the
   * time of the call whether the call would result in the
   * creation of a new element to wrap its listed members
   * @param etag String: tag name for wrapper element if needed
   * @param al ArrayList<Element>: list of elements
   * @return Element
   */
  public Element elementFromList(ArrayList<Element> al,String etag) {
      
    // An empty list takes the else branch and yields a childless etag element, never null.
    Element[] el = al.toArray(new Element[0]);
    Element e = null;
    logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: elementFromList " + etag + " length " + el.length);
    // A single member is returned as is, even if its tag differs from etag.
    if (el.length == 1) {
      e = el[0];
    }
    else {
      e = newHMLElement(etag);
      for (Element elmem : el) {
        logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: elementFromList " + etag + " append child " + elmem.getTagName());
        // Appending moves each member out of any parent it already had.
        e.appendChild(elmem);
      }
    }
    return e;
  }
    
  /**
   * Inserts a non-manual wrapper element at the front of the
   * sign element, if one is supplied. No validation of the
   * resulting element order is done here; that is left to the
   * invoking logic.
   * @param signel Element: HamNoSys element
   * @param nmel Element: non-manual wrapper, or null
   */
  public void insertNonManual(Element signel,Element nmel) {
    // With no existing children, getFirstChild is null and insertBefore appends, so nmel becomes
    // the only child.
    if (nmel != null) signel.insertBefore(nmel,signel.getFirstChild());
  }
  
  /**
   * Establishes the declared document root by appending it
   * to the internal Document
   * @param root Element: the required document root element
   */
  public void setDocRoot(Element root) {
    // A Document accepts only one element child, so a second call raises DOMException.
    doc.appendChild(root);
  }
  
  /**
   * Used for cloning of existing Elements: parses the passed
   * string as an XML doc and returns the root element of
   * the doc. This creates an Element that is a carbon copy 
   * of the one used to create the original string, but
   * which can be used as a child of any other Element.
   * @param eltext String: text to parse as XML-formatted doc
   * @return Element: doc root
   */
  public Element parseElement(String eltext) {
    Element el = null;
    // An empty string returns null without parsing; a null string throws NullPointerException
    // here.
    if (!eltext.equals("")) {
      Reader elrdr = new StringReader(eltext);
      InputSource elsrc = new InputSource(elrdr);
      try {
        // The parse yields a separate Document whose nodes cannot be appended to the internal one
        // directly.
        Document eldoc = docBuilder.parse(elsrc);
        Element alienel = eldoc.getDocumentElement(); // NB alien to THIS Document
        // The deep import copies the whole subtree into the internal Document, so the result is a
        // detached copy owned by this builder.
        el = (Element) doc.importNode(alienel,true);
      }
      catch (SAXException sx) {
        // Parse and I/O failures are printed rather than thrown, so callers see only a null
        // result.
        System.out.println(sx.getMessage());
      }
      catch (IOException iox) {
        System.out.println(iox.getMessage());
      }
    }
    return el;
  }
  
  /**
   * Appends a list of Elements as children of a parent
   * @param el Element: the parent
   * @param chl Element array: the children
   */
  public static void appendChildList(Element el,Element[] chl) {
    for (Element chel : chl) {
      // Members are appended in array order; each one moves out of any parent it already had.
      el.appendChild(chel);
    }
  }
  
  /**
   * Appends a list of Elements as children of a parent
   * if the list array is not null (this is a convenience
   * for when an array parameter is used to describe optional
   * parts of some element)
   * @param el Element: the parent
   * @param chl Element array: the children
   */
  public static void checkedAppendChildList(Element el,Element[] chl) {
    if (chl != null) appendChildList(el,chl);
  }

  /**
   * Appends an Element as child of a parent
   * if the supplied child Element is not null (this is a convenience
   * for when an Element parameter is used to describe optional
   * parts of some element)
   * @param el Element: the parent
   * @param ch Element: the child
   */
  public static void checkedAppendChild(Element el,Element ch) {
    if (ch != null) {
      el.appendChild(ch);
    }
  }
  
  /**
   * Convenience method: applies Attr to Element only if supplied
   * attribute value is not null
   * @param el Element
   * @param aname String for Attr name
   * @param aval String for Attr value
   */
  public static void checkedSetAttr(Element el,String aname,String aval) {
    if (aval != null) {
      logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: checkedSetAttr: " + aname + " set to " + aval);
      el.setAttribute(aname,aval);
    }
    else {
      logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: checkedSetAttr: " + aname + " not set");
    }
  }
  
  /**
   * Convenience method: sets the Attr to "true" on the Element only
   * if the supplied flag is true; otherwise the Attr is left absent
   * @param el Element
   * @param aname String for Attr name
   * @param flagIsTrue boolean: whether flag is true, i.e.
   *   whether the attribute is to be set
   */
  public static void  checkedSetFlagAttr(Element el,String aname,boolean flagIsTrue) {
    // A false flag never removes an attribute that is already set.
    if (flagIsTrue) el.setAttribute(aname,"true");
  }
  
  /**
   * Alternative flagged attribute setter: the flag value arrives
   * as a string, acceptable value being "true"
   * @param el Element
   * @param aname String: the attribute name
   * @param aval String: a string representation of the attribute
   *   value
   */
  public static void checkedStringSetFlagAttr(Element el,String aname,String aval) {
    // The match is exact and case-sensitive, so "True" or " true" leaves the attribute unset.
    if (aval != null && aval.equals("true")) {
      logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: checkedStringSetFlagAttr: " + aname + " set to true");
      el.setAttribute(aname,"true");
    }
    else {
    	  logger.log(LoggerConfig.TRACELevel,LoggerConfig.ANTLRMarker,"HML: checkedStringSetFlagAttr: " + aname + " not set");
    }
  }
  
  
  /**
   * Provides the LSSerializer for the Document associated with
   * this builder
   * @return LSSerializer: the serializer with which the document
   *   may be rendered in one or more forms
   */
  public LSSerializer getLSSerializer() {
    DOMImplementation dimpl = doc.getImplementation();
    // Assumes the DOM implementation supports Load and Save 3.0; if getFeature returns null, the
    // next line throws.
    DOMImplementationLS domls = (DOMImplementationLS) dimpl.getFeature("LS", "3.0");
    // A new serializer on every call, so settings on one do not carry over to the next.
    return domls.createLSSerializer();
  }

}
