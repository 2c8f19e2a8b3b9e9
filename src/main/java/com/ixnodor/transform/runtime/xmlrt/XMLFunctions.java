/*
 * Converts XML between text and generic "any" element DataObjects, and hands messages to
 * XMLMessageIdentifier for identification. The identifyXMLMessage overloads each pass a byte
 * array, a RawMessage or a String to a new identifier. createAnyElement builds a named, namespaced
 * element in a section. textToAny parses text with a SAX reader from createXMLParser, whose nested
 * XMLAnyParser feeds each element and the text gathered before it to an AnyHandler. anyToText
 * turns an XMLElement back into text through XMLOutputWriter.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.WhiteSpaceProcessor;
import com.ixnodor.transform.runtime.xml.XMLMessageIdentifier;
import com.ixnodor.transform.util.xml.NamespaceContextImpl;
import com.ixnodor.transform.util.xml.QName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLFunctions {

  /**
   * Each overload builds a new XMLMessageIdentifier per call, so no identifier state carries over
   * between calls.
   */
  public static DataObject identifyXMLMessage(RawMessage message) {
    XMLMessageIdentifier xmlMessageIdentifier = new XMLMessageIdentifier();
    DataObject dataObject = xmlMessageIdentifier.identifyMessage(message);
    return dataObject;
  }

  public static DataObject identifyXMLMessage(byte[] message) {
    XMLMessageIdentifier xmlMessageIdentifier = new XMLMessageIdentifier();
    DataObject dataObject = xmlMessageIdentifier.identifyXMLMessage(message);
    return dataObject;
  }

  public static DataObject identifyXMLMessage(String message) {
    XMLMessageIdentifier xmlMessageIdentifier = new XMLMessageIdentifier();
    DataObject dataObject = xmlMessageIdentifier.identifyMessage(new StringInputSource(message));
    return dataObject;
  }

  /**
   * Takes the object's "subelements" section and delegates, so the new element becomes a child of
   * obj.
   */
  public static DataObject createAnyElement(DataObject obj, String name, String namespace) {
    DataObjectSection subelements = obj.getSection("subelements");
    return createAnyElement(subelements, name, namespace);
  }

  public static DataObject createAnyElement(DataObject obj, String name, String namespace,
      String value) {
    DataObjectSection subelements = obj.getSection("subelements");
    return createAnyElement(subelements, name, namespace, value);
  }

  public static DataObject createAnyElement(DataObjectSection sec, String name, String namespace) {
    return createAnyElement(sec, name, namespace, null);
  }

  /**
   * The element joins sec before its fields are set. A non-null value is not stored on the element
   * itself but in one new child of the element's own "subelements" section. For example, name "Dt"
   * with value "x" gives element{name=Dt} holding child{value=x}. A null value leaves the element
   * with no children.
   */
  public static DataObject createAnyElement(DataObjectSection sec, String name, String namespace,
      String value) {
    DataObject element = sec.createElement();
    sec.addElement(element);
    element.setField("name", name);
    element.setField("namespace", namespace);
    if (value != null) {
      DataObjectSection subelements = element.getSection("subelements");
      DataObject subElm = subelements.createElement();
      subelements.addElement(subElm);
      subElm.setField("value", value);
    }
    return element;
  }

  public static String anyToText(DataObject obj) throws TransformException {
    // The writer gets a fresh context, which must be initialised before writing. The cast below
    // means obj must be an XMLElement, or a ClassCastException is thrown. The result is read back
    // from getOutput as a String.
    XMLOutputWriter outputWriter = new XMLOutputWriter(null);
    TransformContextImpl context = new TransformContextImpl();
    outputWriter.init(context);
    outputWriter.writeAnyElement((XMLElement) obj, context, false);
    return (String) outputWriter.getOutput();
  }

  /**
   * Parser setup, SAX and I/O failures are each rethrown as a TransformException that keeps the
   * original as its cause.
   */
  public static DataObject textToAny(String text) throws TransformException {

    try {
      XMLAnyParser xmlHndlr = new XMLAnyParser();
      XMLReader xmlParser = createXMLParser(xmlHndlr);
      InputSource ins = new InputSource(new StringReader(text));
      ins.setSystemId("");
      xmlParser.parse(ins);
      // anySection is created when the root element starts and filled by the handler during
      // parsing; its first element is the root.
      return (XMLElement) xmlHndlr.getAnySection().getElement(0);
    } catch (ParserConfigurationException e) {
      throw new TransformException(e.getMessage(), e);
    } catch (SAXException e) {
      throw new TransformException(e.getMessage(), e);
    } catch (IOException e) {
      throw new TransformException(e.getMessage(), e);
    }
  }

  static String text = " <MtgDtls>\n" +
      "<DtAndTm>\n" +
      "<Dt>2009-02-17T00:00:00</Dt>\n" +
      "</DtAndTm>\n" +
      "<QrmReqrd>true</QrmReqrd>\n" +
      "   <Lctn>\n" +
      "  <LctnCd>UKWN</LctnCd>\n" +
      " </Lctn>\n" +
      "</MtgDtls>";

  public static void cmtmain(String[] args) throws TransformException {

    DataObject xmlElement = textToAny(text);
    System.out.println(xmlElement);
    String out = anyToText(xmlElement);
    System.out.println(out);
  }

  /**
   * Tries the default SAX2 reader first and falls back to a JAXP SAXParserFactory reader if that
   * throws. Namespace processing is on, so element callbacks receive the namespace URI and local
   * name that createQName uses.
   */
  private static XMLReader createXMLParser(XMLAnyParser xmlAnyParser)
      throws ParserConfigurationException, SAXException {

    XMLReader xmlParser;
    try {
      xmlParser = XMLReaderFactory.createXMLReader();
    } catch (Exception e) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();
      xmlParser = saxParser.getXMLReader();
    }
    xmlParser.setFeature("http://xml.org/sax/features/namespaces", true);
    // External general and parameter entities are switched off where the parser allows it. A
    // SAXException from a parser without these features is swallowed, leaving its defaults in
    // place.
    try {
      xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // parser does not support switching off external entities
    }

    // One XMLAnyParser instance serves as the DTD, entity, error and content handler.
    xmlParser.setDTDHandler(xmlAnyParser);
    xmlParser.setEntityResolver(xmlAnyParser);
    xmlParser.setErrorHandler(xmlAnyParser);
    xmlParser.setContentHandler(xmlAnyParser);
    return xmlParser;
  }

  /**
   * The first startElement creates anySection and an AnyHandlerImpl rooted at that element. Later
   * start and end events go to that handler along with the text collected since the previous
   * element event. When endAnyElement returns false the handler is dropped, and a following
   * element would start a new section in place of anySection.
   */
  public static class XMLAnyParser extends DefaultHandler {

    AnyHandler anyHandler;
    DataObjectSectionImpl anySection;
    NamespaceContextImpl namespaceContext = new NamespaceContextImpl();

    public DataObjectSection getAnySection() {
      return anySection;
    }

    /**
     * A system id ending in "dtd" gets an empty stream, so the DTD content is never read.
     * Returning null lets the parser resolve other entities itself.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
      if (systemId.endsWith("dtd")) {
        return new InputSource(new ByteArrayInputStream(new byte[0]));
      }
      return null;
    }

    public void startDocument() {
    }

    public void endDocument() throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri) {
      namespaceContext.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) {
      namespaceContext.endPrefixMapping(prefix);
    }

    public void startElement(String namespaceURI, String localName, String qName,
        Attributes attributes) throws SAXException {

      QName tempQName = createQName(namespaceURI, localName, qName);
      if (anyHandler != null) {
        // getAndClearValue passes on the text seen before this start tag, such as whitespace after
        // the parent's start tag, and empties the collector for the next element.
        anyHandler.startAnyElement(tempQName, getAndClearValue(), attributes);
      } else {
        anySection = new DataObjectSectionImpl();
        anyHandler = new AnyHandlerImpl(anySection, tempQName, attributes);
      }
    }

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException {
      // End events that arrive while no handler is active are ignored.
      if (anyHandler != null) {
        QName tempQName = createQName(namespaceURI, localName, qName);
        boolean continueParse = anyHandler.endAnyElement(tempQName, getAndClearValue());
        if (!continueParse) {
          anyHandler = null;
        }
      }
    }

    /**
     * This one QName instance is reset and reused for every event, so a handler gets the same
     * object each time and must copy any name it keeps beyond the call.
     */
    private QName tempQName = new QName("", "");

    private QName createQName(String namespaceURI, String localName, String qName) {
      tempQName.set(namespaceURI, localName);
      return tempQName;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
      appendToValue(ch, start, length);
    }

    private boolean isIgnorableWhitespace(char[] ch, int start, int length) {
      return WhiteSpaceProcessor.isWhiteSpace(ch, start, length);
    }

    LocatorImpl textLocation = new LocatorImpl(0, 0);
    private String elementString;
    private FastStringBuffer elementValue = new FastStringBuffer(200);

    // A single text chunk is kept as a String; the buffer is used only once more chunks arrive.
    private void appendToValue(char[] ch, int start, int length) {

      // SAX may split one text node across several calls. For example, chunks "ab" then "cd": "ab"
      // is kept as elementString, then it is moved into the buffer and "cd" is appended, giving
      // "abcd".
      if ((elementString == null) && (elementValue.length() == 0)) {
        elementString = new String(ch, start, length);
        return;
      }
      if (elementString != null) {
        elementValue.append(elementString);
        elementString = null;
      }
      elementValue.append(ch, start, length);
    }

    /**
     * Returns the collected text and resets both holders; returns "" when nothing was collected.
     */
    private String getAndClearValue() {
      String toRet;
      if (elementString == null) {
        if (elementValue.length() > 0) {
          toRet = elementValue.toString();
          elementValue.setLength(0);
        } else {
          toRet = "";
        }
      } else {
        toRet = elementString;
        elementString = null;
      }
      return toRet;
    }

    private void clearValue() {
      elementString = null;
      if (elementValue.length() > 0) {
        elementValue.setLength(0);
      }
    }

    /**
     * Recoverable errors are ignored. Fatal errors are rethrown, which ends the parse, and
     * textToAny wraps them in a TransformException.
     */
    public void error(SAXParseException spe) throws SAXException {
    }

    public void fatalError(SAXParseException spe) throws SAXException {
      throw spe;
    }

    public void endCDATA() throws SAXException {
    }
  }
}
