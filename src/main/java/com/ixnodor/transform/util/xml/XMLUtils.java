package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for parsing XML into DOM, reading child elements and escaping text for output.
 * All methods are static. The only shared mutable state is the pair of cached builder factories
 * guarded by lock.
 */
public class XMLUtils {
  protected static Log log = LogFactory.getLog(XMLUtils.class);

  private final static String CDATA_START = "<![CDATA[";
  private static final String CDATA_END = "]]>";
  /**
   * Each of these feature names can be rejected by a parser that does not know it, which is why
   * every setFeature call below is wrapped in a try.
   */
  public static final String EXTERNAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";
  public static final String EXTERNAL_PARAM_ENTITIES_FEATURE =
      "http://xml.org/sax/features/external-parameter-entities";
  public static final String EXTERNAL_DTD_LOADING_FEATURE =
      "http://apache.org/xml/features/nonvalidating/load-external-dtd";
  public static final String DISALLOW_DOCTYPE_DECLARATION =
      "http://apache.org/xml/features/disallow-doctype-decl";
  public static final String SECURE_FEATURE_ERROR_MESSAGE =
      "Error setting secure features for XML parser: ";
  public static final String SECURE_ATTRIBUTE_ERROR_MESSAGE =
      "Error setting secure attribute: ";

  /**
   * Returns the document.
   *
   * @param filename    the filename
   * @param namespace   true if namespace aware
   * @return the parsed document
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document createDocument(String filename, boolean namespace)
      throws SAXException, IOException, ParserConfigurationException {
    SafeFile.doFileCheck(filename);
    try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename))) {
      // Both branches parse while the stream is still open. Try-with-resources closes it
      // afterwards, also when parsing throws.
      return namespace ? createDocumentNS(is) : createDocument(is);
    }
  }

  /**
   * Returns the namespace-aware document.
   *
   * @param inputStream The input stream.
   * @return            The document.
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document createDocumentNS(InputStream inputStream)
      throws SAXException, IOException, ParserConfigurationException {
    InputSource inputSource = createInputSource(inputStream);
    return createDocumentNS(inputSource);
  }

  /**
   * <code>createDocumentTryNS</code> tries to parse a
   * document with and without a namespace enabled parser.
   *
   * @param filename a <code>String</code> value
   * @return a <code>Document</code> value
   */
  public static Document createDocumentTryNS(String filename)
      throws SAXException, IOException, ParserConfigurationException {
    // Only a SAXException triggers the retry, and an IOException from the first attempt
    // propagates. The retry reopens and rereads the file from the start, since the first stream is
    // already closed.
    try {
      return createDocumentNS(filename);
    } catch (SAXException e) {
      log.warn("Error parsing " + filename + " namespaces enabled");
      return createDocument(filename);
    }
  }
  /**
   * Returns the namespace-aware document.
   *
   * @param filename An xml file.
   * @return a namespace aware Document.
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document createDocumentNS(String filename)
      throws SAXException, IOException, ParserConfigurationException {
    SafeFile.doFileCheck(filename);
    try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename))) {
      InputSource inputSource = new InputSource(is);
      return createDocument(inputSource, true);
    }
  }

  /**
   * Returns the document.
   *
   * @param filename An xml file.
   * @return The document.
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document createDocument(String filename)
      throws SAXException, IOException, ParserConfigurationException {
    SafeFile.doFileCheck(filename);
    try (
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(new SafeFile(filename)))) {
      return createDocument(is);
    }
  }

  private static InputSource createInputSource(InputStream inputStream) {
    InputSource inputSource = new InputSource(inputStream);
    return inputSource;
  }

  /**
   * Returns the  document.
   *
   * @param inputStream The input stream.
   * @return            The document.
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document createDocument(InputStream inputStream)
      throws SAXException, IOException, ParserConfigurationException {
    InputSource inputSource = new InputSource(inputStream);
    return createDocument(inputSource);
  }

  private static Document createDocumentNS(InputSource inputSource)
      throws ParserConfigurationException, SAXException, IOException {
    return createDocument(inputSource, true);
  }

  private static DocumentBuilderFactory create(boolean namespaceAware) {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    docBuilderFactory.setNamespaceAware(namespaceAware);
    disableExternalEntity(docBuilderFactory);
    return docBuilderFactory;
  }

  /**
   * Public so callers that build their own factory can apply the same restrictions.
   */
  public static void disableExternalEntity(DocumentBuilderFactory docBuilderFactory) {
    try {
      docBuilderFactory.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
      docBuilderFactory.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
      docBuilderFactory.setFeature(EXTERNAL_DTD_LOADING_FEATURE, false);
      docBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    } catch (ParserConfigurationException e) {
      log.warn("warning: Parser does not support feature (" + EXTERNAL_ENTITIES_FEATURE + ")");
    }
    // These two calls sit outside the try, so they still run when a feature above is rejected.
    docBuilderFactory.setXIncludeAware(false);
    docBuilderFactory.setExpandEntityReferences(false);
  }

  /**
   * Guards lazy creation of the two cached factories below and every newDocumentBuilder call on
   * them. A DocumentBuilderFactory is not guaranteed to be thread-safe, so it is only touched
   * while holding this lock.
   */
  private static final Object lock = new Object();
  /**
   * Created on first use and then reused for the life of the class. There is one per namespace
   * setting, since namespace awareness is fixed on the factory.
   */
  static DocumentBuilderFactory docBuilderFactoryNS;
  static DocumentBuilderFactory docBuilderFactory;
  /**
   * Returns the document.
   *
   * @param inputSource An xml source.
   * @return            The document.
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  private static Document createDocument(InputSource inputSource, boolean namespaceAware)
      throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilder docBuilder = null;
    // The builder is created under the lock but parse runs outside it. Concurrent callers share a
    // factory but never a builder.
    synchronized (lock) {
      if (namespaceAware) {
        if (docBuilderFactoryNS == null) {
          docBuilderFactoryNS = XMLUtils.getSecuredXMLDocumentBuilderFactory(namespaceAware);
          try {
            // Each setting has its own try, so one rejected feature does not stop the next. A
            // failure is only logged, and the factory is still cached and used.
            docBuilderFactoryNS.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
          } catch (Exception ignored) {
            log.warn(SECURE_FEATURE_ERROR_MESSAGE + EXTERNAL_ENTITIES_FEATURE);
          }
          try {
            docBuilderFactoryNS.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
          } catch (Exception ignored) {
            log.warn(SECURE_FEATURE_ERROR_MESSAGE + EXTERNAL_PARAM_ENTITIES_FEATURE);
          }
          try {
            docBuilderFactoryNS.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
          } catch (Exception ignored) {
            log.warn(SECURE_FEATURE_ERROR_MESSAGE + XMLConstants.FEATURE_SECURE_PROCESSING);
          }
        }
        // This runs on every call, while the configuration above happens only once per namespace
        // mode.
        docBuilder = docBuilderFactoryNS.newDocumentBuilder();
      } else {
        if (docBuilderFactory == null) {
          docBuilderFactory = XMLUtils.getSecuredXMLDocumentBuilderFactory(namespaceAware);
          try {
            docBuilderFactory.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
          } catch (Exception ignored) {
            log.warn(SECURE_FEATURE_ERROR_MESSAGE + EXTERNAL_ENTITIES_FEATURE);
          }
          try {
            docBuilderFactory.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
          } catch (Exception ignored) {
            log.warn(SECURE_FEATURE_ERROR_MESSAGE + EXTERNAL_PARAM_ENTITIES_FEATURE);
          }
          try {
            docBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
          } catch (Exception ignored) {
            log.warn(SECURE_FEATURE_ERROR_MESSAGE + XMLConstants.FEATURE_SECURE_PROCESSING);
          }
        }
        docBuilder = docBuilderFactory.newDocumentBuilder();
      }
    }
    // Every external entity or DTD lookup is answered with a local in-memory reader instead of
    // opening the systemId.
    docBuilder.setEntityResolver(
        new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId)
              throws SAXException, IOException {
            // Do not load the external DTD
            return new InputSource(new StringReader(""));
          }
        }
    );

    // The builder is local to this call and is discarded afterwards.
    Document doc = docBuilder.parse(inputSource);
    return doc;
  }

  private static Document createDocument(InputSource inputSource)
      throws ParserConfigurationException, SAXException, IOException {
    return createDocument(inputSource, false);
  }

  /**
   * Creates a Document - defined by the given Reader
   *
   * @param reader of a string containing the xml
   * @return Document
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
  public static Document createDocument(Reader reader)
      throws SAXException, IOException, ParserConfigurationException {
    InputSource inputSource = new InputSource(reader);
    return createDocument(inputSource);
  }

  /**
   * Gets a single child element with the given name. The children are filtered on element type (Node.ELEMENT_TYPE) and on name.
   *
   * @param parent the parent element.
   * @param tagName the name of the child element to search for.
   * @return Element the matched child or null.
   */
  public static Element getSingleChildElement(Element parent, String tagName) {
    Element singleChild = null;
    // Only direct children are searched. getNodeName is the qualified name, so a prefixed child
    // "x:item" matches only "x:item", not "item". The first match in document order is returned,
    // or null.
    for (Node id = parent.getFirstChild(); id != null; id = id.getNextSibling()) {
      if (id instanceof Element && id.getNodeName().equals(tagName)) {
        singleChild = (Element) id;
        break;
      }
    }
    return singleChild;
  }

  /**
   * Gets a single child element with the name tagName and a given attribute name with the given value.
   *
   * @param parent a Element.
   * @param tagName the tagname.
   * @param attrib the attrib name
   * @param attribValue
   * @return an Element, or null.
   */
  public static Element getSingleChildElementWithAttrib(Element parent, String tagName, String attrib, String attribValue) {
    Element singleChild = null;
    NodeList lst = parent.getChildNodes();
    int length = lst.getLength();
    for (int i = 0; i < length; i++) {
      Node nd = lst.item(i);
      if (nd instanceof Element) {
        Element elm = (Element) nd;
        // Both the tag name and the attribute value must match exactly. The first such child wins.
        if (nd.getNodeName().equals(tagName) && elm.getAttribute(attrib).equals(attribValue)) {
          singleChild = elm;
          break;
        }
      }
    }
    return singleChild;
  }

  /**
   * <code>getNextElement</code> returns
   * the first following sibling of this one whose tag
   * name matches tagName.
   *
   * @param sibling an <code>Element</code>
   * @param tagName a <code>String</code>
   * @return an <code>Element</code> value
   */
  public static Element getNextElement(Element sibling, String tagName) {
    Element singleChild = null;
    Node nextNode;
    // The loop starts at sibling but only tests nextNode, so sibling itself is never returned,
    // even when its own name matches.
    for (Node id = sibling; id != null; id = nextNode) {
      nextNode = id.getNextSibling();
      if (nextNode instanceof Element && nextNode.getNodeName().equals(tagName)) {
        singleChild = (Element) nextNode;
        break;
      }
    }
    return singleChild;
  }

  /**
   * Gets a single child element, having the name <code>tagName</code>. If there are
   * multiple child elements with that name, the first occurance node value is returned.
   *
   * @param parent a Element.
   * @param tagName the tagname.
   * @return a string value, or null if there is no such child.
   */
  public static String getSingleChildElementValue(Element parent, String tagName) {
    Element childElm = getSingleChildElement(parent, tagName);
    if (childElm != null) {
      return getElementText(childElm);
    } else {
      return null;
    }
  }

  /**
   * Gets a single child element, having the name <code>tagName1</code> or <code>tagName2</code>.
   * If there are multiple child elements with that name, the first occurance node value is returned.
   *
   * @param parent a Element.
   * @param tagName1 the tagname 1.
   * @param tagName2 the tagname 2.
   * @return a string value, or null if there is no such child.
   */
  public static String getSingleChildElementValueWithAlias(Element parent, String tagName1, String tagName2) {
    // tagName2 is consulted only when no tagName1 child exists. A tagName1 child with no text
    // still wins and yields an empty string.
    Element childElm = getSingleChildElement(parent, tagName1);
    if (childElm != null) {
      return getElementText(childElm);
    } else {
      return getSingleChildElementValue(parent, tagName2);
    }
  }

  /**
   * Gets a single child element, having a name given by tagName. If there are
   * multiple child elements with that name, the first occurance node value is
   * returned. If the child element is not found then the defaultValue is returned.
   *
   * @param parent a Element.
   * @param tagName the tagname.
   * @param defaultValue the default value.
   * @return a string value, or the default value.
   */
  public static String getSingleChildElementValue(Element parent, String tagName, String defaultValue) {
    Element childElm = getSingleChildElement(parent, tagName);
    if (childElm != null) {
      return getElementText(childElm);
    } else {
      return defaultValue;
    }
  }

  /**
   * Gets a single child element without taking care of text and ignorable whitespace nodes.
   *
   * @param parent the parent element.
   * @param tagName the name of the child element to search for.
   * @param tagName2 the name of the second (alias) child element to search for.
   * @return the first child with tagName, or with tagName2.
   */
  public static Element getSingleChildElement(Element parent, String tagName, String tagName2) {
    // The alias is tried only when no tagName child exists.
    Element elm = getSingleChildElement(parent, tagName);
    if (elm == null) {
      elm = getSingleChildElement(parent, tagName2);
    }
    return elm;
  }

  public static String getNormalizedSingleChildElementValue(Element parent, String tagName) {
    String toRet = getSingleChildElementValue(parent, tagName);
    return normalize(toRet);
  }

  /**
   * The text is trimmed first. A missing child gives defaultValue. A present child that is empty
   * or not a decimal int makes Integer.parseInt throw NumberFormatException.
   */
  public static int getSingleChildElementIntValue(Element parent, String tagName, int defaultValue) {
    String ret = getNormalizedSingleChildElementValue(parent, tagName);
    if (ret == null) {
      return defaultValue;
    } else {
      return Integer.parseInt(ret);
    }
  }

  /**
   * Only "true" in any letter case gives true. A present child with any other text, including
   * none, gives false rather than defaultValue.
   */
  public static boolean getSingleChildElementBooleanValue(Element parent, String tagName, boolean defaultValue) {
    String ret = getNormalizedSingleChildElementValue(parent, tagName);
    if (ret == null) {
      return defaultValue;
    } else {
      return Boolean.valueOf(ret).booleanValue();
    }
  }

  /**
   * Null passes through unchanged, so a missing child stays distinguishable from blank text.
   */
  public static String normalize(String value) {
    if (value != null) {
      return (value.trim());
    } else {
      return value;
    }
  }

  /**
   * Joins only direct text and CDATA children. Text inside nested elements, comments and entity
   * reference nodes is skipped, so <a>x<b>y</b>z</a> gives "xz". With no such children the result
   * is an empty string, never null.
   */
  public static String getElementText(Node elm) {
    Node text = elm.getFirstChild();
    String nodeValue = "";
    for (; text != null; text = text.getNextSibling()) {
      short nodeType = text.getNodeType();
      if (nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE) {
        if (nodeValue.length() == 0) {
          nodeValue = text.getNodeValue();
        } else {
          nodeValue += text.getNodeValue();
        }
      }
    }
    return nodeValue;
  }

  /**
   * A snapshot list: unlike a live DOM NodeList it does not change when the tree is modified
   * later. item throws IndexOutOfBoundsException for an index out of range instead of returning
   * null.
   */
  public static class SimpleNodeList extends ArrayList implements NodeList {
    public void add(Node elm) {
      super.add(elm);
    }

    @Override
    public Node item(int index) {
      return (Node) super.get(index);
    }

    @Override
    public int getLength() {
      return super.size();
    }
  }

  public static NodeList getChildElementsByTagName(Element elm, String tag) {
    SimpleNodeList nodeList = new SimpleNodeList();
    // Direct children only, matched by qualified name, in document order.
    for (Node id = elm.getFirstChild(); id != null; id = id.getNextSibling()) {
      if (id instanceof Element && id.getNodeName().equals(tag)) {
        nodeList.add(id);
      }
    }
    return nodeList;
  }


  public static String getSingleChildElementValueNS(Element parent, String tagName, String namespace) {
    Element childElm = getSingleChildElementNS(parent, tagName, namespace);
    if (childElm != null) {
      return getElementText(childElm);
    } else {
      return null;
    }
  }

  /**
   * Matches on local name and namespace URI, not on the qualified name, so the prefix used in the
   * document does not matter. It is meant for documents parsed namespace aware.
   */
  public static Element getSingleChildElementNS(Element parent, String tagName, String namespace) {
    Element singleChild = null;
    for (Node id = parent.getFirstChild(); id != null; id = id.getNextSibling()) {
      if (id instanceof Element) {
        String localName = id.getLocalName();
        if (StringUtils.equals(localName, tagName) &&
            XMLUtils.namespaceEquals(id.getNamespaceURI(), namespace)) {
          singleChild = (Element) id;
          break;
        }
      }
    }
    return singleChild;
  }

  public static NodeList getChildElementsByTagNameNS(Element elm, String tag, String namespace) {
    SimpleNodeList nodeList = new SimpleNodeList();
    for (Node id = elm.getFirstChild(); id != null; id = id.getNextSibling()) {
      if (id instanceof Element) {
        Element element = (Element) id;
        String localName = element.getLocalName();
        String namespaceURI = id.getNamespaceURI();
        if (localName.equals(tag)) {
          if (namespaceEquals(namespaceURI, namespace)) {
            nodeList.add(id);
          }
        }
      }
    }
    return nodeList;
  }

  /**
   * Compares two namespace URIs.
   * @param namespaceURI
   * @param namespace
   * @return true if both are equal.
   */
  private static boolean namespaceEquals(String namespaceURI, String namespace) {
    return StringUtils.equals(namespaceURI, namespace);
  }

  public static NodeList getChildElementsByTagName(Element elm, String tag1, String tag2) {
    // The lists are not merged. tag2 children are returned only when there is not a single tag1
    // child.
    NodeList list = getChildElementsByTagName(elm, tag1);
    if (list.getLength() == 0) {
      list = getChildElementsByTagName(elm, tag2);
    }
    return list;
  }

  public static NodeList getChildElementsByTagName(Element elm, String[] tags) {
    SimpleNodeList nodeList = new SimpleNodeList();
    NodeList lst = elm.getChildNodes();
    int length = lst.getLength();
    for (int i = 0; i < length; i++) {
      Node nd = lst.item(i);
      // The break adds each child at most once, even if tags repeats a name. Order follows the
      // document, not the tags array.
      for (String tagName : tags) {
        if (nd instanceof Element && nd.getNodeName().equals(tagName)) {
          nodeList.add(nd);
          break;
        }
      }
    }
    return nodeList;
  }

  public static NodeList getChildElements(Element elm) {
    SimpleNodeList nodeList = new SimpleNodeList();
    NodeList lst = elm.getChildNodes();
    int length = lst.getLength();
    for (int i = 0; i < length; i++) {
      Node nd = lst.item(i);
      if (nd instanceof Element) {
        nodeList.add(nd);
      }
    }
    return nodeList;
  }

  /**
   * Generic routine to check whether the string needs to
   * be escaped to be written out as part of the XML. We check on <, >, &, ' and ",
   * and on control and non-ASCII characters other than CR, LF and TAB.
   *
   * @param toWrite - String to test.
   * @return true if special characters.
   */
  public static boolean hasNonXMLCharacters(String toWrite) {
    // Null counts as needing no escape, so the escaping methods hand null back as null.
    if (toWrite == null) {
      return false;
    }
    int length = toWrite.length();
    for (int i = 0; i < length; i++) {
      char c = toWrite.charAt(i);
      switch (c) {
        case '<':
        case '>':
        case '&':
        case '\'':
        case '\"':
          return true;
      }
      // Anything outside 0x20 to 0x7F except CR, LF and TAB counts, including all non-ASCII text.
      // Quotes count too, even though element mode leaves them as they are.
      if ((c < 0x20 || c > 0x7F) &&
          (c != 0x0D && c != 0x0A && c != 0x09)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Element mode: quote characters are not escaped.
   */
  public static String fixXMLCharData(String s) {
    return replaceXMLEntities(s, false);
  }

  public static String fixXMLAttribute(String s) {
    return replaceXMLEntities(s, true);
  }

  /**
   * Escapes only the double quote, for values written inside double quotes. Apostrophes stay as
   * they are.
   */
  public static String fixXMLAttributeDoubleQuoted(String s) {
    return replaceXMLEntities(s, doubleQuoteAttribute);
  }

  /**
   * Unlike fixXMLCharData, this escapes both quote characters.
   */
  public static String fixXMLContent(String s) {
    return replaceXMLEntities(s);
  }


  public static String replaceXMLEntities(String toWrite, boolean isAttribute) {
    return replaceXMLEntities(toWrite, (isAttribute) ? Attribute : Element);
  }

  /**
   * Bit flags for the mode argument of replaceXMLEntities. Bit 1 escapes the double quote and bit
   * 2 the apostrophe. Attribute sets both (3) and Element sets neither (0).
   */
  public static final int doubleQuoteAttribute = 1;
  public static final int singleQuoteAttribute = 2;

  public static final int Attribute = doubleQuoteAttribute | singleQuoteAttribute;
  public static final int Element = 0;

  public static String replaceXMLEntities(String toWrite, int attribute) {
    // assume not too many strings have to be translated
    if (!hasNonXMLCharacters(toWrite)) {
      // Nothing to escape, so the input is returned as the same string, null included.
      return toWrite;
    } else {
      StringBuffer toRet = new StringBuffer();
      for (int i = 0, length = toWrite.length(); i < length; i++) {
        char c = toWrite.charAt(i);
        switch (c) {
          case '&':
            toRet.append("&amp;");
            break;
          case '<':
            toRet.append("&lt;");
            break;
          case '>':
            toRet.append("&gt;");
            break;
          case '\'':
            if ((attribute & singleQuoteAttribute) != 0) {
              toRet.append("&apos;");
            } else {
              toRet.append(c);
            }
            break;
          case '\"':
            if ((attribute & doubleQuoteAttribute) != 0) {
              toRet.append("&quot;");
            } else {
              toRet.append(c);
            }
            break;
          default:
            // Printable ASCII and CR, LF, TAB are copied. Other control characters become a
            // space. Everything else becomes a decimal character reference, e.g. 'é' (0xE9)
            // becomes "&#233;".
            if ((c >= 0x20 && c <= 0x7F) ||
                (c == 0x0D || c == 0x0A || c == 0x09)) {
              toRet.append(c);
            } else if (c < 0x20) {
              toRet.append(" ");
            } else if (Character.isHighSurrogate(c) && i + 1 < length
                && Character.isLowSurrogate(toWrite.charAt(i + 1))) {
              toRet.append("&#").append(Character.toCodePoint(c, toWrite.charAt(++i))).append(";");
            } else {
              toRet.append("&#").append((int) c).append(";");
            }
        }
      }

      return toRet.toString();
    }
  }

  /**
   * Escape string for element value/content.
   *
   * @param toWrite
   * @return the escaped string
   */
  public static String replaceXMLEntities(String toWrite) {
    // assume not too many strings have to be translated
    if (!hasNonXMLCharacters(toWrite)) {
      return toWrite;
    } else {
      StringBuffer toRet = new StringBuffer();
      // In this form both quotes are always escaped, and control characters other than CR, LF
      // and TAB become spaces.
      for (int i = 0, length = toWrite.length(); i < length; i++) {
        char c = toWrite.charAt(i);
        switch (c) {
          case '&':
            toRet.append("&amp;");
            break;
          case '<':
            toRet.append("&lt;");
            break;
          case '>':
            toRet.append("&gt;");
            break;
          case '\'':
            toRet.append("&apos;");
            break;
          case '\"':
            toRet.append("&quot;");
            break;
          default:
            if ((c >= 0x20 && c <= 0x7F) ||
                (c == 0x0D || c == 0x0A || c == 0x09)) {
              toRet.append(c);
            } else if (c < 0x20) {
              toRet.append(" ");
            } else if (Character.isHighSurrogate(c) && i + 1 < length
                && Character.isLowSurrogate(toWrite.charAt(i + 1))) {
              toRet.append("&#").append(Character.toCodePoint(c, toWrite.charAt(++i))).append(";");
            } else {
              toRet.append("&#").append((int) c).append(";");
            }
        }
      }
      return toRet.toString();
    }
  }

  /**
   * Same test as the second half of hasNonXMLCharacters. Markup characters do not count, only
   * control and non-ASCII characters other than CR, LF and TAB.
   */
  private static boolean hasWindowsCharacters(String toWrite) {
    int length = toWrite.length();
    for (int i = 0; i < length; i++) {
      char c = toWrite.charAt(i);
      if ((c < 0x20 || c > 0x7F) &&
          (c != 0x0D && c != 0x0A && c != 0x09)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Takes a single char and returns its ASCII equivalence.
   * Characters without a known equivalent are returned unchanged.
   * <p>
   * @param c
   * @return the ASCII equivalence.
   */
  static char getASCIIEquivalent(char c) {
    // Only the listed characters change. Any other char comes back as it is.
    switch (c) {
      // Quotes
      case 0x2018:
      case 0x2019:
        // backquote and quote
        c = 0x27;
        break;
      case 0x201C:
      case 0x201D:
        // double backquote and quote
        c = 0x22;
        break;
      // Accented with ASCII equivalence
      case 0x00A2:
        // cent mark to dollar sign.
        c = 0x24;
        break;
      case 0x00B7:
        // centered dot to dot.
        c = 0x2E;
        break;
      case 0x00E1:
        // a with acute accent to "a"
        c = 0x61;
        break;
      case 0x2013:
        // en dash to hyphen
        c = 0x2D;
        break;
    }
    return c;
  }

  /**
   * Return the 'value' for an XML CDATA.
   * The only problem is on embedded ]]> sequences.
   * @param toWrite
   * @return CDATA string.
   */
  public static String CDATAValue(String toWrite) {
    // Text with nothing to escape is returned unwrapped, and null comes back as null. Since '>'
    // itself counts, any text holding "]]>" always reaches the split below.
    if (!hasNonXMLCharacters(toWrite)) {
      return toWrite;
    } else {
      int cdataEndIndex = toWrite.indexOf(CDATA_END);
      if (cdataEndIndex != -1) {
        // there is CDATA_END in toWrite. Too bad.
        StringBuffer toRet = new StringBuffer();
        String remain = toWrite;
        while (cdataEndIndex != -1) {
          // Each "]]>" is cut after "]]", so no section contains the terminator. "a]]>b" becomes
          // "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads back as "a]]>b".
          String top = remain.substring(0, cdataEndIndex + 2);
          toRet.append(CDATA_START).append(top).append(CDATA_END);
          remain = remain.substring(cdataEndIndex + 2);
          cdataEndIndex = remain.indexOf(CDATA_END);
        }
        toRet.append(CDATA_START).append(remain).append(CDATA_END);
        return toRet.toString();
      } else {
        return CDATA_START + toWrite + CDATA_END;
      }
    }
  }

  /**
   * Special version of CDATAValue.
   * Replaces windows characters with ASCII equivalents first
   * and always wraps the value in CDATA.
   * <p/>
   *
   * @param toWrite
   * @return string
   */
  public static String CDATAValueSpecial(String toWrite) {
    // Unlike CDATAValue, the result is always wrapped, even for plain ASCII text.
    toWrite = fixWindowsCharacters(toWrite);
    int cdataEndIndex = toWrite.indexOf(CDATA_END);
    if (cdataEndIndex != -1) {
      // there is CDATA_END in toWrite. Too bad.
      StringBuffer toRet = new StringBuffer();
      String remain = toWrite;
      while (cdataEndIndex != -1) {
        String top = remain.substring(0, cdataEndIndex + 2);
        toRet.append(CDATA_START).append(top).append(CDATA_END);
        remain = remain.substring(cdataEndIndex + 2);
        cdataEndIndex = remain.indexOf(CDATA_END);
      }
      toRet.append(CDATA_START).append(remain).append(CDATA_END);
      return toRet.toString();
    } else {
      return CDATA_START + toWrite + CDATA_END;
    }
  }

  /**
   * Only characters that getASCIIEquivalent knows are changed. Others, control characters
   * included, are kept.
   */
  private static String fixWindowsCharacters(String toWrite) {
    if (hasWindowsCharacters(toWrite)) {
      // create a string that will replace windows
      // characters with their ASCII equivalents.
      // replacing with ASCII equiv's could be bad
      // as ASCII equiv for 2 distinct windows characters
      // could map to identical characters.
      int length = toWrite.length();
      StringBuffer toRet = new StringBuffer();
      for (int i = 0; i < length; i++) {
        char c = toWrite.charAt(i);
        if ((c < 0x20 || c > 0x7F) &&
            (c != 0x0D && c != 0x0A && c != 0x09)) {
          // try to swap the character with its ASCII equivalent.
          // If ASCII equiv unavailable, then character
          // will be unchanged.
          c = getASCIIEquivalent(c);
        }
        toRet.append(c);
      }
      toWrite = toRet.toString();
    }
    return toWrite;
  }

  public static final String xmlstdFldPrefix = "F"; // field prefix
  /**
   * Used internally to check if fldName has any XML specific invalid characters.
   * To be XML name specific we don't allow use of $ in fldName.
   * @param fldName
   * @return true if fldName is not a valid XML name
   */
  static boolean hasXMLInvalidCharacters(String fldName) {
    // A name is invalid if it is empty or starts with a character that cannot start a Java
    // identifier, such as a digit.
    if (fldName.length() == 0 || !Character.isJavaIdentifierStart(fldName.charAt(0))) {
      return true;
    }
    // At this point we know that first char is valid.
    // allow any java identifier characters
    for (int i = 0; i < fldName.length(); i++) {
      // The loop restarts at index 0, so a leading '$', which isJavaIdentifierStart accepts, is
      // still rejected.
      char c = fldName.charAt(i);
      if (!Character.isJavaIdentifierPart(c) || c == '$') {
        return true;
      }
    }
    return false;
  }

  /**
   * Turns fldName into a valid XML name: invalid characters become '_'
   * and the field prefix is added when the first character is invalid.
   * @param fldName
   * @return the XML name
   */
  public static String computeXMLName(String fldName) {
    // Valid names are returned as the same string. "1a-b" becomes "F1a_b". "$x" becomes "_x" with
    // no prefix, because '$' may start a Java identifier. An empty name gives just "F".
    if (!hasXMLInvalidCharacters(fldName)) {
      return fldName;
    }
    StringBuffer out = new StringBuffer(fldName.length() + 6);
    if (fldName.length() == 0 || !Character.isJavaIdentifierStart(fldName.charAt(0))) {
      out.append(xmlstdFldPrefix);
    }
    for (int i = 0; i < fldName.length(); i++) {
      char c = fldName.charAt(i);
      if (!Character.isJavaIdentifierPart(c) || c == '$') {
        c = '_';
      }
      out.append(c);
    }
    return out.toString();
  }

  public static final String ACCESS_EXTERNAL_DTD = "http://javax.xml.XMLConstants/property/accessExternalDTD";
  public static final String ACCESS_EXTERNAL_SCHEMA = "http://javax.xml.XMLConstants/property/accessExternalSchema";
  public static final String ACCESS_EXTERNAL_STYLESHEET = "http://javax.xml.XMLConstants/property/accessExternalStylesheet";

  /**
   * Each setting has its own try, so an implementation that rejects one still gets the others. A
   * rejected feature is always logged, while attribute errors go through onSecuredAttributeError.
   */
  public static TransformerFactory getSecuredXMLTransformerFactory() throws TransformerConfigurationException {
    TransformerFactory factory = TransformerFactory.newInstance();
    try {
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    } catch (Exception ex) {
      log.warn(SECURE_FEATURE_ERROR_MESSAGE + ex.getMessage());
    }

    try {
      factory.setAttribute(ACCESS_EXTERNAL_DTD, "");
    } catch (Exception ex) {
      onSecuredAttributeError(ex);
    }
    try {
      factory.setAttribute(ACCESS_EXTERNAL_STYLESHEET, "");
    } catch (Exception ex) {
      onSecuredAttributeError(ex);
    }
    return factory;
  }

  /**
   * Returns a new, unshared factory on every call. Each feature and attribute is set in its own
   * try, so a rejection is logged and the rest are still applied.
   */
  public static DocumentBuilderFactory getSecuredXMLDocumentBuilderFactory(boolean namespaceAware) {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    docBuilderFactory.setNamespaceAware(namespaceAware);

    try {
      docBuilderFactory.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
    } catch (ParserConfigurationException e) {
      log.warn(SECURE_FEATURE_ERROR_MESSAGE + e.getMessage());
    }

    try {
      docBuilderFactory.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
    } catch (ParserConfigurationException e) {
      log.warn(SECURE_FEATURE_ERROR_MESSAGE + e.getMessage());
    }

    try {
      docBuilderFactory.setFeature(EXTERNAL_DTD_LOADING_FEATURE, false);
    } catch (ParserConfigurationException e) {
      log.warn(SECURE_FEATURE_ERROR_MESSAGE + e.getMessage());
    }

    try {
      docBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    } catch (ParserConfigurationException  e) {
      log.warn(SECURE_FEATURE_ERROR_MESSAGE + e.getMessage());
    }

    try {
      docBuilderFactory.setAttribute(ACCESS_EXTERNAL_DTD, "");
    }
    catch(Exception ex) {
      onSecuredAttributeError(ex);
    }
    try {
      docBuilderFactory.setAttribute(ACCESS_EXTERNAL_SCHEMA, "");
    }
    catch(Exception ex) {
      onSecuredAttributeError(ex);
    }
    try {
      docBuilderFactory.setAttribute(ACCESS_EXTERNAL_STYLESHEET, "");
    }
    catch(Exception ex) {
      onSecuredAttributeError(ex);
    }

    // These sit outside any try, so they apply whatever was rejected above.
    docBuilderFactory.setXIncludeAware(false);
    docBuilderFactory.setExpandEntityReferences(false);

    return docBuilderFactory;
  }

  /**
   * Only messages saying the parser does not know one of the access properties are silenced, and
   * any other failure is logged. The check works on message text, so a parser that words the
   * message differently gets logged too.
   */
  public static void onSecuredAttributeError(Exception ex) {
    String err = ex.getMessage();
    if(err.contains("Unknown attribute " + ACCESS_EXTERNAL_DTD) || err.contains("Unknown attribute " + ACCESS_EXTERNAL_STYLESHEET) ||
        err.contains("Property '" + ACCESS_EXTERNAL_DTD + "' is not recognized.") ||
        err.contains("Property '" + ACCESS_EXTERNAL_SCHEMA + "' is not recognized.") ||
        err.contains("Property '" + ACCESS_EXTERNAL_STYLESHEET + "' is not recognized.")) {
      // the parser does not support the attribute; not worth a warning
      return;
    }
    log.warn(SECURE_ATTRIBUTE_ERROR_MESSAGE + ex.getMessage());
  }
}
