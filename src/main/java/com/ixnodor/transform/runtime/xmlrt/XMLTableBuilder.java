/*
 * Wraps a SAX reader and passes its parse events to an XMLEventListener, collecting character data
 * between element boundaries and handing it over with the next startElement or endElement call.
 * Each parse overload stores the listener and gets a reader, either cached from init or supplied
 * by the caller. It then resets per-parse state through initializeParserInstance, which calls the
 * listener's init with this object, and lets the reader call back into this class. The pending
 * text holders, the valueExpected flag, namespaceContext and one reused QName are shared across
 * these callbacks. The listener must be set before any reader is initialised.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.WhiteSpaceProcessor;
import com.ixnodor.transform.runtime.xml.XMLFactory;
import com.ixnodor.transform.runtime.xml.dom.DOM2SAX;
import com.ixnodor.transform.runtime.xml.fastinfoset.FastInfoSetXMLFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.NamespaceContext;
import com.ixnodor.transform.util.xml.NamespaceContextImpl;
import com.ixnodor.transform.util.xml.QName;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * An utility class to parse a XML document. During parse the class uses XMLEventListener to notify the XML events so
 * that the consumer of the XMLTableBuilder can handle the events as desired. The implementation class must correctly implements the logic
 * to invoke various methods.
 * The parser can operate in namespace aware mode or in non-namespace aware mode. If the parser is not namespace aware
 * then the qualified names will be used to identify the element and attribute names.
 */
public class XMLTableBuilder extends DefaultHandler implements DocumentContext, LexicalHandler {
	protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

	protected static final String NAMESPACE_PREFIXES_FEATURE_ID = "http://xml.org/sax/features/namespace-prefixes";

	protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";

	protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

	protected static final String EXTERNAL_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-schemaLocation";

	protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";

	protected static final String EXTERNAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";

	protected static final String EXTERNAL_PARAM_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";

	protected static final String EXTERNAL_DTD_LOADING_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

	protected static final String LEXICAL_HANDLER_PROPERTY_ID = "http://xml.org/sax/properties/lexical-handler";

	/**
	 * Parser class name that setSchemaValidation stores in parserName for
	 * XMLReaderFactory.createXMLReader.
	 */
	protected static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

	/**
	 * Property set on every reader built by createXMLParser to ask for W3C XML Schema as the
	 * schema language; a reader that rejects it only logs a warning.
	 */
	final static String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	final static String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	final static String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

	private boolean locationInfo = false;

	private boolean namespaceAware = true;

	private boolean xmlAnyMixedContent = true;;

	private String parserName;

	private boolean validate = false;

	private boolean schemaValidation = false;

	private boolean schemaFullChecking = false;

	private String externalSchemaLocation;

	private boolean enableExternalEntities = false;

	/**
	 * Holds the first chunk of pending text as a String; elementValue takes over once a second
	 * chunk arrives for the same element.
	 */
	private String elementString;

	private FastStringBuffer elementValue = new FastStringBuffer(200);

	/**
	 * Created on the first parse and reused afterwards, so the feature setters read in
	 * createXMLParser only affect the reader built on that first call.
	 */
	private XMLReader xmlParser;

	private XMLEventListener xmlEventListener;

	private EntityResolver entityResolver;

	/**
	 * Three states: FALSE after initialisation, the listener's answer after startElement, and null
	 * after endElement, which makes isValueExpected ask the listener again.
	 */
	private Boolean valueExpected;

	NamespaceContextImpl namespaceContext = new NamespaceContextImpl();

	/**
	 * One instance is changed and returned by createQName for every element event, so a listener
	 * that keeps the reference will see it overwritten by the next event.
	 */
	private QName tempQName = new QName("", "");

	private boolean handleComments;

	private String lineFeed;

	private boolean fastInfoSet;

	/**
	 * Cached reader that init returns instead of xmlParser while fastInfoSet is true.
	 */
	private XMLReader fastInfoSetParser;

	/**
	 * Last locator given by the reader; appendToValue reads it when locationInfo is on, so
	 * location tracking depends on the reader calling setDocumentLocator.
	 */
	private Locator locator;

	/**
	 * When true, schema validation is set up through parser features and properties; when false
	 * with schema validation on, a JAXP Schema is attached through createParserWithValidation
	 * instead.
	 */
	private boolean useXercesSchemaValidation = true;

	private Log log = LogFactory.getRuntimeLog();

	/**
	 * Does no work; readers are built lazily on the first parse.
	 */
	public XMLTableBuilder() throws ParserConfigurationException, SAXException {
	}

	public boolean isEnableExternalEntities() {
		return enableExternalEntities;
	}

	public void setEnableExternalEntities(boolean enableExternalEntities) {
		this.enableExternalEntities = enableExternalEntities;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public boolean isNamespaceAware() {
		return namespaceAware;
	}

	public void setNamespaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	public boolean isLocationInfo() {
		return locationInfo;
	}

	public boolean isXMLAnyMixedContent() {
		return xmlAnyMixedContent;
	}

	public void setLocationInfo(boolean locationInfo) {
		this.locationInfo = locationInfo;
	}

	public void setXmlAnyMixedContent(boolean xmlAnyMixedContent) {
		this.xmlAnyMixedContent = xmlAnyMixedContent;
	}

	public void setEntityResolver(EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	public boolean isSchemaValidation() {
		return schemaValidation;
	}

	/**
	 * Also switches full schema checking to the same value and sets parserName to
	 * DEFAULT_PARSER_NAME. If that class cannot be loaded, createXMLParser falls back to a JAXP
	 * reader.
	 */
	public void setSchemaValidation(boolean schemaValidation) {
		this.schemaValidation = schemaValidation;
		this.schemaFullChecking = schemaValidation;
		this.parserName = DEFAULT_PARSER_NAME;
	}

	public String getExternalSchemaLocation() {
		return externalSchemaLocation;
	}

	public void setExternalSchemaLocation(String externalSchemaLocation) {
		this.externalSchemaLocation = externalSchemaLocation;
	}

	public boolean isHandleComments() {
		return handleComments;
	}

	public void setHandleComments(boolean handleComments) {
		this.handleComments = handleComments;
	}

	public String getLineFeed() {
		return lineFeed;
	}

	public void setLineFeed(String lineFeed) {
		this.lineFeed = lineFeed;
	}

	/**
	 * Chooses the reader in this order: plain JAXP when not namespace aware, JAXP with a Schema
	 * for the non-feature validation path, otherwise XMLReaderFactory by parserName or the system
	 * default. Any exception in that choice falls back to JAXP. Features are then set in separate
	 * try blocks, so a rejected feature only logs a warning and the rest are still applied.
	 */
	private XMLReader createXMLParser() throws ParserConfigurationException, SAXException {
		XMLReader xmlParser;
		try {
			if (!namespaceAware) {
				/*
				 * if namespace is not aware then we create the parser
				 * using JAXP.
				 */
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Always passes false, since this branch runs only when namespaceAware is false.
				factory.setNamespaceAware(isNamespaceAware());
				xmlParser = factory.newSAXParser().getXMLReader();
			} else if (useXercesSchemaValidation == false && isSchemaValidation()) {
				xmlParser = createParserWithValidation();
			} else {
				if (parserName != null) {
					xmlParser = XMLReaderFactory.createXMLReader(parserName);
				} else {
					xmlParser = XMLReaderFactory.createXMLReader();
				}
			}
		} catch (Exception e) {
			// Fallback for any failure above; exceptions from this JAXP path are not caught and
			// leave the method.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(isNamespaceAware());
			xmlParser = factory.newSAXParser().getXMLReader();
		}
		/*
		 * one has to set the namespace aware feature
		 * even when this parser was
		 * created using JAXP.
		 */
		setNamespaceAwareFeature(xmlParser);
		try {
			// One flag governs external general entities, parameter entities and external DTD
			// loading; with the default false none are fetched. These share one try block, so a
			// rejection skips the settings after it.
			xmlParser.setFeature(EXTERNAL_ENTITIES_FEATURE, enableExternalEntities);
			xmlParser.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, enableExternalEntities);
			xmlParser.setFeature(EXTERNAL_DTD_LOADING_FEATURE, enableExternalEntities);
		} catch (SAXException e) {
			warn("warning: Parser does not support feature (" + EXTERNAL_ENTITIES_FEATURE + ")");
		}
		try {
			xmlParser.setFeature(VALIDATION_FEATURE_ID, validate);
			// Dynamic validation is only requested when DTD validation is on.
			if (validate) {
				xmlParser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
			}
		} catch (SAXException e) {
			warn("warning: Parser does not support feature (" + VALIDATION_FEATURE_ID + ")");
		}
		if (useXercesSchemaValidation) {
			try {
				xmlParser.setFeature(SCHEMA_VALIDATION_FEATURE_ID, schemaValidation);
			} catch (SAXNotRecognizedException e) {
				warn("warning: Parser does not recognize (" + SCHEMA_VALIDATION_FEATURE_ID + ")");
			} catch (SAXNotSupportedException e) {
				warn("warning: Parser does not support feature (" + SCHEMA_VALIDATION_FEATURE_ID + ")");
			}
			if (externalSchemaLocation != null) {
				try {
					// Supplies schema locations that the parser uses in addition to those named in
					// the document.
					xmlParser.setProperty(XMLTableBuilder.EXTERNAL_SCHEMA_LOCATION, externalSchemaLocation);
				} catch (SAXNotRecognizedException e) {
					warn("warning: Parser does not recognize (" + SCHEMA_VALIDATION_FEATURE_ID + ")");
				} catch (SAXNotSupportedException e) {
					warn("warning: Parser does not support feature (" + SCHEMA_VALIDATION_FEATURE_ID + ")");
				}
			}
			try {
				xmlParser.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, schemaFullChecking);
			} catch (SAXNotRecognizedException e) {
				warn("warning: Parser does not recognize (" + SCHEMA_FULL_CHECKING_FEATURE_ID + ")");
			} catch (SAXNotSupportedException e) {
				warn("warning: Parser does not support feature (" + SCHEMA_FULL_CHECKING_FEATURE_ID + ")");
			}
		}
		/*
		 * try setting the schema language across parsers
		 */
		try {
			xmlParser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		} catch (SAXNotRecognizedException x) {
			warn("warning: Parser does not recognize feature (" + SCHEMA_FULL_CHECKING_FEATURE_ID + ")");
		} catch (SAXNotSupportedException e) {
			warn("warning: Parser does not support feature (" + SCHEMA_FULL_CHECKING_FEATURE_ID + ")");
		}
		// Handlers are attached after all features, so the finished reader reports to this object.
		setHandlers(xmlParser);
		return xmlParser;
	}

	/**
	 * Calls setSchema on the factory by reflection. When createSchema returns null, the reader
	 * comes from a plain JAXP factory with no schema attached.
	 */
	private XMLReader createParserWithValidation() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, SAXException,
			ParserConfigurationException {
		Object schema = createSchema();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		if (schema != null) {
			Method setSchema = spf.getClass().getMethod("setSchema", Schema.class);
			setSchema.invoke(spf, schema);
		}
		XMLReader xmlParser = spf.newSAXParser().getXMLReader();
		return xmlParser;
	}

	/**
	 * Returns null unless schema validation is on and the entity resolver is a
	 * ResourceEntityResolver. Any exception while building the schema also yields null.
	 */
	private Object createSchema() {
		Schema schema = null;
		if (schemaValidation) {
			try {
				String language = W3C_XML_SCHEMA;
				SchemaFactory schemaFactory = SchemaFactory.newInstance(language);
				if (entityResolver instanceof ResourceEntityResolver) {
					schema = schemaFactory.newSchema(((ResourceEntityResolver) entityResolver).getRootSchemaResource());
				}
			} catch (Exception e) {
				//Ignore
			}
		}
		return schema;
	}

	private void setNamespaceAwareFeature(XMLReader xmlParser) {
		try {
			xmlParser.setFeature(NAMESPACES_FEATURE_ID, namespaceAware);
			if (namespaceAware) {
			}
		} catch (SAXException e) {
			warn("warning: Parser does not support feature (" + NAMESPACES_FEATURE_ID + ")");
		}
	}

	/**
	 * DTD events, errors and content events go to this object, and the resolver is installed only
	 * if one was set. The lexical handler is registered separately in initializeParserInstance
	 * because it is a property.
	 */
	private void setHandlers(XMLReader xmlParser) {
		xmlParser.setDTDHandler(this);
		xmlParser.setErrorHandler(this);
		if (entityResolver != null) {
			xmlParser.setEntityResolver(entityResolver);
		}
		xmlParser.setContentHandler(this);
	}

	private void warn(String val) {
		log.warn(val);
	}

	/**
	 * Builds the standard reader once and caches it. With fastInfoSet on, the cached Fast Infoset
	 * reader is returned instead, though the standard one is still built first. Either way,
	 * per-parse state is reset before returning. Configuration failures are rethrown as
	 * SAXException.
	 */
	private XMLReader init() throws SAXException {
		if (xmlParser == null) {
			try {
				xmlParser = createXMLParser();
			} catch (ParserConfigurationException e) {
				throw new SAXException("Parser configuration exception", e);

			}
		}
		XMLReader toRet = xmlParser;
		if (fastInfoSet) {
			if (fastInfoSetParser == null) {
				try {
					fastInfoSetParser = createFastInfoSetParser();
				} catch (Exception e) {
					throw new SAXException("Parser configuration exception", e);

				}

			}
			toRet = fastInfoSetParser;
		}
		initializeParserInstance(toRet);
		return toRet;
	}

	private void initializeParserInstance(XMLReader xmlParser) {
		// Comment events are registered only on request; if the reader rejects the property, the
		// error is logged and parsing goes on without comments.
		if (handleComments) {
			if (xmlParser != null) {
				try {
					xmlParser.setProperty(LEXICAL_HANDLER_PROPERTY_ID, this);
				} catch (SAXException e) {
					log.error(e.getMessage());
				}
			}
		}
		// Clears text and namespace state left by an earlier parse, including one ended by an
		// exception, before the listener's init; xmlEventListener must be non-null here.
		valueExpected = Boolean.FALSE;;
		clearValue();
		xmlEventListener.init(this);
		namespaceContext.clear();
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
		super.setDocumentLocator(locator);
		xmlEventListener.setDocumentLocator(locator);
	}

	public void startDocument() {
		try {
			xmlEventListener.startDocument();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public void endDocument() throws SAXException {
		xmlEventListener.endDocument();
		onCleanup();
	}

	private void onCleanup() {
		// A fresh 200-character buffer replaces the old one, dropping whatever capacity it grew
		// to.
		elementValue = new FastStringBuffer(200);
		elementString = null;
	}

	/**
	 * Mirrors SAX prefix scopes into namespaceContext, which getNamespaceContext exposes to the
	 * listener during the parse.
	 */
	public void startPrefixMapping(String prefix, String uri) {
		namespaceContext.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) {
		namespaceContext.endPrefixMapping(prefix);
	}

	/**
	 * Text collected since the previous element boundary, such as mixed content before this child,
	 * is handed over and cleared. The listener's boolean reply decides whether whitespace-only
	 * text is kept until the next element event.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			boolean getPrefix = true;
			QName tempQName = createQName(namespaceURI, localName, qName, getPrefix);
			boolean valueExpected = xmlEventListener.startElement(tempQName, getAndClearValue(), attributes);
			this.valueExpected = valueExpected ? Boolean.TRUE : Boolean.FALSE;
		} catch (RuntimeException e) {
			throw e;
		} catch (SAXException e) {
			throw e;
		}
	}

	/**
	 * In namespace-aware mode the QName gets the URI, local name and, when asked, the prefix from
	 * the raw name ("" if there is none). Otherwise the namespace is null and the whole raw name
	 * is used. Example: "x:item" gives local name "item" and prefix "x".
	 */
	private QName createQName(String namespaceURI, String localName, String qName, boolean getPrefix) {
		if (namespaceAware) {
			tempQName.set(namespaceURI, localName);
			if (getPrefix) {
				tempQName.setPrefix(getPrefix(qName, ""));
			}

		} else {
			tempQName.set(null, qName);
		}
		return tempQName;
	}

	/**
	 * Takes the text before the first colon: "ns:a" gives "ns", while "a" or an empty name gives
	 * defaultValue.
	 */
	public static String getPrefix(String qName, String defaultValue) {
		if (StringUtils.isNotEmpty(qName)) {
			int prefixIndex = qName.indexOf(':');
			if (prefixIndex != -1) {
				String prefix = qName.substring(0, prefixIndex);
				return prefix;
			}
		}
		return defaultValue;
	}

	/**
	 * End events skip the prefix lookup and pass the collected text with textLocation.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try {
			QName tempQName = createQName(namespaceURI, localName, qName, false);
			xmlEventListener.endElement(tempQName, getAndClearValue(), textLocation);
			// Resetting to null makes the next characters call ask the listener, because the
			// enclosing element's own reply is not kept.
			this.valueExpected = null;
		} catch (RuntimeException e) {
			throw e;
		} catch (SAXException e) {
			throw e;
		}
	}

	/**
	 * Asks the listener only when the flag is null and caches the answer until the next element
	 * event.
	 */
	boolean isValueExpected() {
		if (valueExpected == null) {
			valueExpected = xmlEventListener.isValueExpected() ? Boolean.TRUE : Boolean.FALSE;

		}
		return valueExpected;
	}

	/**
	 * With a value expected, every chunk is kept; otherwise whitespace-only chunks are dropped.
	 * Each chunk the reader delivers is tested alone, not the joined text.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isValueExpected()) {
			appendToValue(ch, start, length);
		} else if (!isIgnorableWhitespace(ch, start, length)) {
			appendToValue(ch, start, length);
		}
	}

	public static boolean isIgnorableWhitespace(char[] ch, int start, int length) {
		return WhiteSpaceProcessor.isWhiteSpace(ch, start, length);
	}

	public static boolean isIgnorableWhitespace(String str) {
		return WhiteSpaceProcessor.isWhiteSpace(str);
	}

	/**
	 * Shared location passed to endElement; only its end line and column change, in appendToValue,
	 * and only while locationInfo is on.
	 */
	LocatorImpl textLocation = new LocatorImpl(0, 0);

	/**
	 * A single chunk is kept as a String without copying. From the second chunk on, that String
	 * moves into the buffer and later chunks are appended. Example: "ab" then "cd" leaves
	 * elementString null and the buffer holding "abcd".
	 */
	private void appendToValue(char[] ch, int start, int length) {
		if (locationInfo) {
			textLocation.setEndLine(locator.getLineNumber());
			textLocation.setEndColumn(locator.getColumnNumber());
		}
		if (elementString == null && elementValue.length() == 0) {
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
	 * Returns the pending text and empties both holders; gives "" when nothing was collected, so
	 * the listener never receives null from here.
	 */
	private String getAndClearValue() {
		String toRet;
		if (elementString == null) {
			if (elementValue.length() > 0) {
				toRet = elementValue.toString();
				elementValue.setLength(0);
			} else {
				toRet = ""; //$NON-NLS-1$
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
	 * Recoverable errors go to the listener, and parsing continues unless it throws; fatalError
	 * rethrows, which ends the parse.
	 */
	public void error(SAXParseException spe) throws SAXException {
		xmlEventListener.onError(spe);
	}

	public void fatalError(SAXParseException spe) throws SAXException {
		throw spe;
	}

	/**
	 * These LexicalHandler callbacks do nothing, so CDATA, DTD and entity boundaries are not
	 * reported.
	 */
	public void endCDATA() throws SAXException {
	}

	public void endDTD() throws SAXException {
	}

	public void startCDATA() throws SAXException {
	}

	/**
	 * handleComments is checked again because the lexical handler stays registered on the cached
	 * reader after the flag is turned off.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		if (handleComments) {
			handleComment(ch, start, length);
		}
	}

	private void handleComment(char[] ch, int start, int length) {
		String comment = new String(ch, start, length);
		xmlEventListener.onComment(comment);
	}

	public void endEntity(String name) throws SAXException {
	}

	public void startEntity(String name) throws SAXException {
	}

	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {
	}

	/**
	 * Parses the specified input stream, notifying the currently set
	 * event listener.
	 *
	 * @param in       the input stream from the XML data.
	 * @param encoding the encoding of the input stream, or null.
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(InputStream in, String encoding)
			throws IllegalArgumentException, SAXException, IOException {
		// Has no listener parameter, so it relies on one stored by an earlier parse call;
		// initializeParserInstance calls that listener's init.
		XMLReader xmlReader = init();
		InputSource ins = new InputSource(in);
		ins.setSystemId("");
		if (encoding != null) {
			ins.setEncoding(encoding);
		}
		xmlReader.parse(ins);
	}

	/**
	 * Parses the specified input stream and notifies the given
	 * event listener of the XML events.
	 *
	 * @param in               the input stream from the XML data.
	 * @param xmlEventListener the listener notified of the XML events.
	 * @param encoding         the encoding of the input stream, or null.
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(InputStream in, XMLEventListener xmlEventListener,
			String encoding)
			throws IllegalArgumentException, SAXException, IOException {
		// The listener is stored before init because initializeParserInstance calls its init
		// method.
		this.xmlEventListener = xmlEventListener;
		XMLReader reader = init();
		InputSource ins = new InputSource(in);
		if (encoding != null) {
			ins.setEncoding(encoding);
		}
		ins.setSystemId("");
		reader.parse(ins);
	}

	/**
	 * Parses the specified reader and notifies the given
	 * event listener of the XML events.
	 *
	 * @param in               the reader from the XML data.
	 * @param xmlEventListener the listener notified of the XML events.
	 * @throws SAXException
	 * @throws IOException
	 */

	public void parse(Reader in, XMLEventListener xmlEventListener)
			throws IllegalArgumentException, SAXException, IOException {
		this.xmlEventListener = xmlEventListener;
		XMLReader xmlReader = init();
		InputSource ins = new InputSource(in);
		ins.setSystemId("");
		xmlReader.parse(ins);
	}

	/**
	 * Walks a DOM tree through DOM2SAX instead of a parser, so the validation and entity features
	 * from createXMLParser do not apply. Per-parse state and handlers are set on it directly.
	 */
	public void parse(Node node, XMLEventListener xmlEventListener)
			throws IllegalArgumentException, SAXException, IOException {
		this.xmlEventListener = xmlEventListener;
		DOM2SAX dom2SAX = new DOM2SAX(node);
		initializeParserInstance(dom2SAX);
		setHandlers(dom2SAX);
		dom2SAX.parse();
	}

	/**
	 * The caller's reader gets this object as handler and is parsed with a null InputSource, so it
	 * must obtain its input by its own means.
	 */
	public void parse(XMLReader reader, XMLEventListener xmlEventListener)
			throws IllegalArgumentException, SAXException, IOException {
		this.xmlEventListener = xmlEventListener;
		initializeParserInstance(reader);
		setHandlers(reader);
		reader.parse((InputSource)null);
	}

	public NamespaceContext getNamespaceContext() {
		return namespaceContext;
	}

	/**
	 * Takes effect on the next init call, which still builds and caches the standard reader first.
	 */
	public void setFastInfoSet(boolean fastInfoSet) {
		this.fastInfoSet = fastInfoSet;
	}

	XMLFactory fastInfoSetXMLParserFactory;

	/**
	 * The factory is created once and reused. The reader gets only the namespace feature and
	 * handlers, none of the validation or entity settings.
	 */
	private XMLReader createFastInfoSetParser() throws FactoryConfigurationError {
		if (fastInfoSetXMLParserFactory == null) {
			fastInfoSetXMLParserFactory = new FastInfoSetXMLFactory();
		}
		XMLReader xmlReader = fastInfoSetXMLParserFactory.createXMLReader();
		setNamespaceAwareFeature(xmlReader);
		setHandlers(xmlReader);
		return xmlReader;
	}
}
