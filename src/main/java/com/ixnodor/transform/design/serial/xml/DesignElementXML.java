package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertyCollection;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.DOMUtil;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is a base class for XML serialization of a design element.
 * The design element's properties are read by the readDesignElementProperties() method.
 * This method will iterate through the Map (or PropertyCollection) data structure.
 * This structure is built from the XML file (readProperties()).
 * The layout of this structure is:
 * It contains pairs of Key-Value (type: String-Object)
 * The values are either a String (a field in a data structure)
 * or a Map (a data structure in a data structure)
 * or a List (an arraylist of values. The values can be data structures in their own right, recursively.)
 * A nested map or list may carry a "type" attribute naming the class to instantiate for it.
 */
public abstract class DesignElementXML extends DesignElementSerialText {
    
   public static final String XML_ENCODING = "UTF-8";

   public static final String PROPERTY_TAG = "property";
   public static final String PROP_VALUE_ATTR = "value";
   public static final String PROP_NAME_ATTR = "name";
   public static final String DESIGN_ELEMENT_TYPE_ATTR = "type";
   public static final String NAME_ATTR = "name";
   public static final String UID_ATTR = "uid";
   public static final String VERSION_ATTR = "version";

   public static final String PROPERTY_MAP_TAG = "propertymap";
   public static final String PROPERTY_LIST_TAG = "propertylist";
   public static final String PROP_COLLECTION_ATTR = "type";
   public static final String VALUE_TAG = "value";

   public static final String VERSION_TAG = "version";

   public static final String DESIGN_ELEMENT_PROPERTIES_TAG = "elementproperties";
   public static final String DESIGN_ELEMENT_ADDITIONAL_PROPERTIES_TAG = "additional-properties";

   public static final String DETAILED_NAME_TAG = "detailed-name";
   public static final String DESCRIPTION_TAG = "description";
   public static final String DESCRIPTION_TAG2 = "Description";


    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.xml");
  
  public DesignElementXML() {
  }

  String encoding = XML_ENCODING;

  // when set, the platform default encoding is used instead of the XML encoding
  public static boolean USE_DEFAULT_ENCODING;

  DocumentBuilder docBuilder;

  static InputSource createInputSource(InputStream is, boolean forceReader) {
    // A byte stream lets the parser take the encoding from the XML declaration. The Reader branch
    // decodes with the platform default charset instead.
    if (!USE_DEFAULT_ENCODING && !forceReader) return new InputSource(is);
    else {
      return new InputSource(new InputStreamReader(is));
    }
  }

  static InputSource createInputSource(InputStream is) {
    return createInputSource(is, false);
  }

  OutputStreamWriter createOutputStreamWriter(OutputStream writer) throws UnsupportedEncodingException {
    // Must match createInputSource, so that bytes written here are decoded the same way when read
    // back, as in cloneDesignElement.
    if (USE_DEFAULT_ENCODING) return new OutputStreamWriter(writer);
    else return new OutputStreamWriter(writer, getEncoding());
  }

    protected static void logassert(boolean bl, String message) {
        if (!bl) log.error("Assertion failed. " + message);
    }

  public final static String type = "xml";
  public final static String outputType = "xml";


  public String getEncoding() {
    return encoding;
  }

    public void readDesignElementProperties(IDesignElement designElm, Element elm,
    									    SerializationContext cxt) throws SerialException  {
       	 // Properties are read only from elementproperties/propertymap. If either element is
       	 // missing, no property is set.
       	 Element designElmPropsRoot = getSingleChildElement(elm, DesignElementXML.DESIGN_ELEMENT_PROPERTIES_TAG);
       	 if (designElmPropsRoot != null) {
       	 	 Element designElmProps = getSingleChildElement(designElmPropsRoot, DesignElementXML.PROPERTY_MAP_TAG);
	       	 if (designElmProps != null) {
	    	 	 Map propertiesMap = (Map) readProperties(designElmProps, cxt);
	    	 	 for (Iterator it = propertiesMap.entrySet().iterator(); it.hasNext();) {
	    	 	 	final Map.Entry entry = (Map.Entry) it.next();
	    	 	 	Object key = entry.getKey();
	    	 	 	Object value = entry.getValue();
	    	 	 	        // Keys are set in the iteration order of the map that was read. Values
	    	 	 	        // are Strings, Maps, Lists or PropertyCollections.
	    	 	 	        designElm.setProperty((String) key, value);
	    	 	 }
	    	 }
       	 }
	}

    /**
     * Converts the propertiesElm into an appropriate data structure (i.e. a Map or a PropertyCollection)
     */
    protected Object readProperties(Element propertiesElm, SerializationContext cxt) throws SerialException  {
    	// The type attribute names the class to build. A null, empty or whitespace-only value
    	// gives a SequencedHashMap.
    	String className = propertiesElm.getAttribute(PROP_COLLECTION_ATTR);
    	Map tempMap = null;
    	PropertyCollection collection = null;
    	if (isEmpty(className)) {
    		tempMap = new SequencedHashMap();
    	} else {
    		Object obj = null;
    		try {
    			obj = createInstance(className, cxt);
    		} catch(SerialException e) {
    			log.error("Cannot read properties."+ e.getMessage());
    			// If the class cannot be made, the error is logged and null is returned, not
    			// thrown. readCompoundValue callers then drop the property.
    			return null;
    		}
    		if (obj instanceof Map) {
    			tempMap = (Map) obj;
    		}
    		else if (obj instanceof PropertyCollection) {
    			// A PropertyCollection is filled through a temporary map. It receives all entries
    			// at once through setAsProperties after the loop.
    			collection = (PropertyCollection) obj; 
    			tempMap = new SequencedHashMap();
    		}
    		else {
    				log.error("Cannot read properties. Unexpected type "+obj);
    			return null;
    		}
    	}
    	
        NodeList properties = getChildElementsByTagName(propertiesElm, PROPERTY_TAG);
        for (int i = 0; i < properties.getLength(); i++) {
            Element prop = (Element)properties.item(i);
            String propName = prop.getAttribute(PROP_NAME_ATTR);
            String propValue = prop.getAttribute(PROP_VALUE_ATTR);
            // Absent and empty are different here: a value="" attribute is stored as the empty
            // string, while a property with no value attribute at all is read from its nested
            // value element.
            if (prop.getAttributeNode(PROP_VALUE_ATTR) == null) { //If there is no value like(<property name="propname"
               // General structure of non-simple value
               // <property name="propname">
               //   <value>
               //      complexValueStructure
               //   </value>
               // </property>

               // contained value may be a string, a propertymap, or a propertylist
            	Element valueElm = getSingleChildElement(prop, VALUE_TAG);
            	if (valueElm != null) {
            		Object compoundValue = readCompoundValue(valueElm, cxt);
            		// Nested values that could not be read come back as null and are left out of
            		// the map rather than stored as null.
            		if (compoundValue != null) {
            			tempMap.put(propName, compoundValue);
            		}
            	}

            }
            else {
               tempMap.put(propName, propValue);
            }
        }
        
		// Returns the PropertyCollection when the type named one, otherwise the map itself. The
		// map may be an instance of the named Map class.
		if (collection != null) {
			collection.setAsProperties(tempMap);
		    return collection;
		}
        return tempMap;
    }
    
	/**
	 * To read compound value from the value tag.
	 * 
	 * @param valueElm The valueElement to read.
	 * @param cxt The serialization context.
	 * 
	 * @return the object of compound value element.
	 * @throws SerialException
	 */
	private Object readCompoundValue(Element valueElm, SerializationContext cxt) throws SerialException {
		NodeList elements = getChildElements(valueElm);
		// Exactly one child element gives a nested map, list or simple value. No child elements
		// gives the element text. Two or more children, or an unknown single tag, give null.
		if (elements.getLength() == 1) {
			Element valueObjectElm = (Element) elements.item(0);
			String nodeName = valueObjectElm.getNodeName();
			if (nodeName.equals(PROPERTY_MAP_TAG)) {
				return readProperties(valueObjectElm, cxt);
			}
			if (nodeName.equals(PROPERTY_LIST_TAG)) {
				return readList(valueObjectElm, cxt);
			}
			if (nodeName.equals(VALUE_TAG)) {
				String simpleValue = valueObjectElm.getAttribute(PROP_VALUE_ATTR);
				return simpleValue;
			}
			log.error("unrecognized value elm tag "+nodeName);
		}
		// no child elements: the value is the element text
		else if(elements.getLength() == 0) {
			String text = getElementText(valueElm);
			return text;
		}
		log.error("More than one value element");
		return null;
	}
	/**
	 * To read List of values from the list tag.
	 * @param listElm The listElement to read.
	 * @param cxt The serialization context.
	 *
	 * @return the object of compound value element.
	 * @throws SerialException
	 */
	private Object readList(Element listElm, SerializationContext cxt) throws SerialException {
		String className = listElm.getAttribute(PROP_COLLECTION_ATTR);
		List tempList = null;
		if (isEmpty(className)) {
			tempList = new ArrayList();
		} else {
			// Unlike readProperties, a failure to create the named class is thrown from here. A
			// class that is not a List makes this return null.
			Object obj = createInstance(className, cxt);
			if (!(obj instanceof List)) {
				return tempList;
			}
			tempList = (List) obj;
		}
		NodeList listElms = getChildElementsByTagName(listElm, VALUE_TAG);
		for (int i = 0; i < listElms.getLength(); i++) {
			Element valueElm = (Element) listElms.item(i);
			String propValue = valueElm.getAttribute(PROP_VALUE_ATTR);
			// An empty value attribute is treated like a missing one. Such an entry is read as a
			// compound value, which falls back to the element text when there are no child
			// elements.
			if (propValue != null && propValue.length() != 0) { 
				tempList.add(propValue);
			} else {
				//Compound value, map, list, collection
				tempList.add(readCompoundValue(valueElm, cxt));
			}
		}
		return tempList;
	}
	/**
	 * To create instance for class name.
	 * @param className The class name.
	 * @param cxt The serialization context.
	 * 
	 * @return The instance which should not be null.
	 * @throws SerialException
	 */
	private static Object createInstance(String className, SerializationContext cxt) throws SerialException {
		try{
			Class cls = cxt.getDesigner().findClass(className);
			// Only Map, List and PropertyCollection types may be named in a type attribute. The
			// class needs a public no-argument constructor for newInstance.
			if (!Map.class.isAssignableFrom(cls) && !List.class.isAssignableFrom(cls)
					&& !PropertyCollection.class.isAssignableFrom(cls)) {
				throw new SerialException("Unsupported collection type " + className);
			}
			return cls.newInstance();
		} catch(Exception e){
			throw new SerialException("Error instantiating class", e);
		}
	}
   /*Writing*/ 

   /**
    * To write designElement properties.
    * @param elm The designElement
    * @param cxt The serialization context.
    * @return
    * @throws SerialException
    */
   public StringBuffer writeDesignElementProperties(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer propertiesBuffer = new StringBuffer();
        Map properties = elm.getProperties();
        // A null property map writes nothing. An empty map still writes the enclosing tags.
        if (properties != null) {
           propertiesBuffer.append(startTag(DESIGN_ELEMENT_PROPERTIES_TAG));
           // The top-level map is written without a type attribute, so it reads back as a
           // SequencedHashMap.
           writeProperties(properties, propertiesBuffer, "");
           propertiesBuffer.append(endTag(DESIGN_ELEMENT_PROPERTIES_TAG));
        }
        return propertiesBuffer;
        
    }

   /**
    * To write properties for a PropertyMap.
    * @param propertiesMap The PropertyMap
    * @param propertiesBuffer The buffer to write.
    * @param collectionType The collectionType for writing.
    */
   protected void writeProperties(Map propertiesMap, StringBuffer propertiesBuffer, String collectionType) {
   	// The type attribute is written only for a non-empty collection type. This mirrors isEmpty on
   	// the read side.
   	if(collectionType != null && collectionType.length() > 0 ) {
   		propertiesBuffer.append(startTagWithAttr(PROPERTY_MAP_TAG, PROP_COLLECTION_ATTR, collectionType));
   	} else {
   		propertiesBuffer.append(startTag(PROPERTY_MAP_TAG));
   	}
    for (Iterator it = propertiesMap.entrySet().iterator(); it.hasNext();) {
	       final Map.Entry entry = (Map.Entry) it.next();
	       Object key = entry.getKey();
	       Object value = entry.getValue();
		   writeKeyValue(key,value, propertiesBuffer);
    }
    propertiesBuffer.append(endTag(PROPERTY_MAP_TAG));
    }
	/**
	 * To write key, value for property tag.
	 * @param key The ky part
	 * @param value The value part.
	 * @param propertiesBuffer The buffer to write.
	 */
	private void writeKeyValue(Object key, Object value, StringBuffer propertiesBuffer) {
		// null values and non-String keys are skipped
		if (value == null) return;
		// A non-String value goes to writeCompoundValue. It is written only if it is a Map, List
		// or PropertyCollection; anything else is logged and leaves an empty value element.
		if (!(key instanceof String)) return;
		if (value instanceof String) {
			writeSimpleProperty((String)key, (String)value, propertiesBuffer);
		}
		else {
			propertiesBuffer.append(startTagWithAttr(PROPERTY_TAG, PROP_NAME_ATTR, (String)key));
			propertiesBuffer.append(startTag(VALUE_TAG));
			writeCompoundValue(value, propertiesBuffer);
			propertiesBuffer.append(endTag(VALUE_TAG));
			propertiesBuffer.append(endTag(PROPERTY_TAG));
		}
	}

	private void writeSimpleProperty(String key, String value, StringBuffer toWrite) {
		// Multi-line text goes into a child element rather than an attribute, because an XML
		// parser turns newlines in attribute values into spaces. On reading, the property has no
		// value attribute, so its text is taken from the value element.
		if (value== null || value.indexOf('\n') == -1) {
			toWrite.append(tagWithAttr(PROPERTY_TAG, PROP_NAME_ATTR, key, PROP_VALUE_ATTR, value));
		}
		else {
			// contains newline, write in separate tags
			toWrite.append(startTagWithAttr(PROPERTY_TAG, PROP_NAME_ATTR, key));
			// The CDATA form is used only when the text has a '<' and no "]]>", because a CDATA
			// section cannot contain its own terminator. Otherwise the plain element form is used.
			if (value.indexOf('<') != -1 && value.indexOf("]]>") == -1) {
				// use CDATA unless the value contains the CDATA terminator
				toWrite.append(tagCDATAValue(VALUE_TAG, value));
			}
			else {
				toWrite.append(tagValue(VALUE_TAG, value));
			}
			toWrite.append(endTag(PROPERTY_TAG));
		}
	}

	void writeProperty(StringBuffer toWrite, String key, String value) {
		toWrite.append(tagWithAttr(PROPERTY_TAG, PROP_NAME_ATTR, key, PROP_VALUE_ATTR, value));
	}

	/**
	 * To write a List of values for a designelement.
	 * @param propertiesList The list of properties
	 * @param propertiesBuffer the buffer to write.
	 * @param collectionType The PropertyCollection type.
	 */
	private void writeList(List propertiesList, StringBuffer propertiesBuffer, String collectionType) {
		if(collectionType != null && collectionType.length() > 0 ) {
			propertiesBuffer.append(startTagWithAttr(PROPERTY_LIST_TAG, PROP_COLLECTION_ATTR, collectionType));
		} else {
			propertiesBuffer.append(startTag(PROPERTY_LIST_TAG));
		}
		for(int i = 0; i < propertiesList.size(); i++){
			Object value = propertiesList.get(i);
			writeValue(value, propertiesBuffer);
		}
		propertiesBuffer.append(endTag(PROPERTY_LIST_TAG));
	}
	/**
	 * To write the value part. Value part can be map, List, PropertyCollection or simple value
	 * @param value The Value
	 * @param propertiesBuffer The function buffer.
	 */
	private void writeValue(Object value, StringBuffer propertiesBuffer) {
		// write simple value as attribute
		if (value instanceof String) {
			writeSimpleValue((String)value, propertiesBuffer);
		}
		else {
			propertiesBuffer.append(startTag(VALUE_TAG));
			writeCompoundValue(value, propertiesBuffer);
			propertiesBuffer.append(endTag(VALUE_TAG));
		}
	}
	/**
	 * To write the simple value.
	 * @param value The String value.
	 * @param propertiesBuffer The buffer to write.
	 */
	private void writeSimpleValue(String value, StringBuffer propertiesBuffer) {
		propertiesBuffer.append(tagWithAttr(VALUE_TAG, PROP_VALUE_ATTR, value));
	}
	/**
	 * This value can be any complex value data structure (map, collection or list). 
	 * In case of PropertyCollection value is converted to a MapStructure.
	 * "type" attribute represents destination PropertyCollection class name.
	 * 
	 * @param value
	 * @param propertiesBuffer
	 */
	private void writeCompoundValue(Object value, StringBuffer propertiesBuffer) {
		String collectionType = null;
		if (value instanceof PropertyCollection) {
			PropertyCollection propCollection = (PropertyCollection) value;
			// A PropertyCollection is written as its plain map or list, tagged with its runtime
			// class name. On reading, that class is found through the designer and instantiated,
			// so it must be loadable by that name.
			collectionType = value.getClass().getName();			
			value = propCollection.getAsProperties();
		}
		if (value instanceof Map) {
			Map propertiesMap = (Map) value;
			writeProperties(propertiesMap, propertiesBuffer, collectionType);
		} else if (value instanceof List) {
			List valueList = (List) value;
			writeList(valueList, propertiesBuffer, collectionType);
		} else {
			// Unsupported types are logged and skipped, so the enclosing value element stays
			// empty.
			log.error("Cannot write "+value.getClass().getName());
		}
	}

	public void read(Object obj, Reader reader, SerializationContext cxt) throws SerialException {  
    try {
      Document doc = createDocumentFromReader(reader);
      Element elm = doc.getDocumentElement();
      read(obj, elm, cxt);
    } catch (SAXException e) {
      log.debug("Stack Trace : " + e.getMessage(), e);
      throw new SerialException("XML read error", e);
    } catch (IOException e) {
      log.debug("Stack Trace : " + e.getMessage(), e);
      throw new SerialException("XML read error", e);
    } catch (ParserConfigurationException e) {
      log.debug("Stack Trace : " + e.getMessage(), e);
      throw new SerialException("XML read error", e);
    }
  }
  
  public abstract String getRootTag();

  // alternative root tag name accepted when reading
  public String getAliasRootTag() { return null; }

  /**
   * Copies indentation and line separator from source object.
   *
   * @param source the source used for configuration.
   */
  public void inheritFrom(DesignElementXML source) {
    setIndent(source.getIndent());
    setProperty("line.separator", source.getLineSeparator());
  }

  protected void checkRootTag(Element nd, SerializationContext cxt) throws SerialException {
    check(nd);
    String tagName = nd.getTagName();
    // The root tag may be the main tag, the alias, or any tag isRootTagAcceptable allows. A null
    // alias never matches, because equals(null) is false.
    if (!tagName.equals(getRootTag()) && !tagName.equals(getAliasRootTag()) && ! isRootTagAcceptable(tagName)) {
      throw new SerialException("The root tag name should be '" + getRootTag() + "'"
      + " found '" + tagName + "'.");
    }
  }

  protected void check(Element nd) throws SerialException {
    if (nd == null) {
      throw new SerialException("The root tag name should be '" + getRootTag() + "'"
      + " found '" + "'.");
    }
  }

  /**
   * To decide whether tag is acceptable.
   *
   * @param tagName
   * @return <code>true</code> when tagName is acceptable, else <code>false</code>
   */
  protected boolean isRootTagAcceptable(String tagName) {
    return false;
  }

  protected void checkRootTag(Element nd, String rootTag, SerializationContext cxt) throws SerialException {
    check(nd);
    if (!nd.getTagName().equals(rootTag)) {
      throw new SerialException("The root tag name should be '" + rootTag + "'"
      + " found '" + nd.getTagName() + "'.");
    }
  }

  /**
   * Predicate function to check if given Element node has tag among the allowed.
   * @param nd The element node to be checked.
   * @param rootTag1 The one allowed tag.
   * @param rootTag2 The second allowed tag.
   * @param cxt Serialization context.
   * @throws SerialException
   */
  protected void checkRootTag(Element nd, String rootTag1, String rootTag2, SerializationContext cxt) throws SerialException {
        check(nd);
    if (nd.getTagName().equals(rootTag1) || nd.getTagName().equals(rootTag2)) return;

    throw new SerialException("The root tag name should be '" + rootTag1 +"'" + " found " + nd.getTagName());
  }

  public void read(Object obj, Element nd, SerializationContext cxt) throws SerialException {
    if (obj instanceof IDesignElement) {
      read((IDesignElement)obj, nd, cxt);
    }
  }

  void handleSAXParseException(SAXParseException e) throws SerialException {
    log.debug("Stack Trace : " + e.getMessage(), e);
    int line = e.getLineNumber();
    int col = e.getColumnNumber();
    throw new SerialException("[" + line + "," + col + "]- XML read error", e);
  }

  public void read(IDesignElement designElement, String fileName, SerializationContext cxt)  throws SerialException {
    if (fileName != null && cxt != null) {
      // The file name is put into the context before the file check, so it is there even when the
      // check fails.
      cxt.setProperty("serial.filename", fileName);
    }
    SafeFile.doFileCheck(fileName);
    try {
      // fileName is set only for the length of this read and cleared in finally, so a later read
      // through a stream or reader does not see a stale name.
      this.fileName = fileName;
      Document doc = createDocument(fileName);
      Element elm = doc.getDocumentElement();
      read(designElement, elm, cxt);
    } catch (Exception e) {
      handleDocumentException(e);
    } finally {
      this.fileName = null;
    }
  }

  public void read(IDesignElement designElement, InputStream is, SerializationContext cxt)  throws SerialException {
    try {
      Document doc = createDocument(is);
      Element elm = doc.getDocumentElement();
      read(designElement, elm, cxt);
    } catch (Exception e) {
      handleDocumentException(e);
    }
  }

  public void read(IDesignElement designElement, Reader reader, SerializationContext cxt)  throws SerialException {
    try {
      Document doc = createDocumentFromReader(reader);
      Element elm = doc.getDocumentElement();
      read(designElement, elm, cxt);
    } catch (Exception e) {
      handleDocumentException(e);
    }
  }

  protected void handleDocumentException(Exception e) throws SerialException {
    // A SerialException raised while reading is passed on unchanged, not wrapped again.
    if (e instanceof SerialException) throw (SerialException)e;
    // Order matters. SAXParseException is a SAXException, so it is tested first to keep its line
    // and column in the message. handleSAXParseException always throws, so no later branch runs
    // for it.
    if (e instanceof SAXParseException) handleSAXParseException((SAXParseException)e);
    if (e instanceof SAXException) {
      SAXException saxException = (SAXException)e;
      // Some parsers wrap the parse error inside a plain SAXException. It is unwrapped here so the
      // position is still reported.
      if (saxException.getException() instanceof SAXParseException) {
        handleSAXParseException((SAXParseException)saxException.getException());
      }
      log.debug("Stack Trace : " + e.getMessage(), e);
      throw new SerialException("XML read error", e);
    }
    if (e instanceof IOException) {
      log.debug("Stack Trace : " + e.getMessage(), e);
      throw new SerialException("XML read error", e);
    }
    if (e instanceof ParserConfigurationException) {
      log.debug("Stack Trace : " + e.getMessage(), e);
      throw new SerialException("XML read error", e);
    }
    // Runtime exceptions are rethrown as they are. Only checked exceptions that were not matched
    // above end up wrapped.
    if (e instanceof RuntimeException) throw (RuntimeException)e;
    throw new SerialException("XML read error", e);
  }

  public void write(IDesignElement elm, OutputStream writer, SerializationContext cxt) throws SerialException {
    try {
      OutputStreamWriter streamWriter = createOutputStreamWriter(writer);
      write(elm, streamWriter, cxt);
    } catch (UnsupportedEncodingException e) {
      throw new SerialException("Encoding error", e);
    }
  }

  /**
   * To write design element.
   *
   * @param elm the design element.
   * @param writer the writer.
   * @param cxt the serialization context.
   * @throws SerialException
   */
  public void write(IDesignElement elm, Writer writer, SerializationContext cxt) throws SerialException {
    PrintWriter pw = new PrintWriter(writer);
    String xmlDecl = (cxt == null) ? (String) null : cxt.getProperty("xmlDecl");
    // Any value other than "false", in any case, keeps the declaration. A null context always
    // writes it.
    if (xmlDecl == null || !"false".equalsIgnoreCase(xmlDecl)) {
      // The declaration names the encoding field, which is UTF-8 unless changed.
      pw.println("<?xml version=\"1.0\" encoding=\"" + encoding +  "\" ?>");
    }
    writeNode(elm, pw, cxt);
    pw.flush();
  }

  /**
   * Generate and add into PrintWriter xml representation of element.
   *
   * @param elm the design element to be serialized into XML.
   * @param pw the writer.
   * @param cxt the context.
   *
   * @throws SerialException
   */
  protected void writeNode(IDesignElement elm, PrintWriter pw, SerializationContext cxt) throws SerialException {
    // By default the node is an empty buffer, which still prints as an empty line. Subclasses
    // supply the real content.
    StringBuffer nodeStr = writeNode(elm, cxt);
    pw.println(nodeStr);
  }

  /**
   * Captures the printed node, including the line separator that println adds after it.
   */
  protected final StringBuffer writeNodeHelper(IDesignElement elm, SerializationContext cxt) throws SerialException {
    StringWriter writer = new StringWriter();
    PrintWriter pw = new PrintWriter(writer);
    writeNode(elm, pw, cxt);
    return writer.getBuffer();
  }

  public void read(IDesignElement designElement, Element nd, SerializationContext cxt)  throws SerialException {
  }

  public void readPass1(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException{}

  /**
   * The second pass by default does the whole read. The first pass does nothing unless a subclass
   * overrides it.
   */
  public void readPass2(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException{
    read(designElement, nd, cxt);
  }

  public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
    return new StringBuffer();
  }

  protected void writeProperty(StringBuffer toWrite, String name, Object value) {
    // Only String, Boolean and Number values are written. Booleans become "true" or "false", and
    // values of any other type are dropped without notice.
    if (value instanceof String)
      writeProperty(toWrite, name, (String)value);
    else if (value instanceof Boolean)
      writeProperty(toWrite, name, ((Boolean)value).booleanValue() ? "true" : "false");
    else if (value instanceof Number)
      writeProperty(toWrite, name, value.toString());
  }

  /**
   * An empty or missing property gives null for every type. Integer text that does not parse
   * throws NumberFormatException. A Boolean is true only for the exact text "true".
   */
  protected Object readProperty(Element elm, String name, Class cls) {
    String valueStr = readProperty(elm, name);
    if (valueStr == null || valueStr.length() == 0) return (Object)null;
    // The type is matched by identity against the cached Class objects. Any other class is
    // rejected with IllegalArgumentException.
    if (cls == stringClassCache) return valueStr;
    if (cls == integerClassCache) return new Integer(Integer.parseInt(valueStr));
    if (cls == booleanClassCache) return valueStr.equals("true") ? Boolean.TRUE : Boolean.FALSE;
    throw new IllegalArgumentException("Unsupported property type " + cls);
  }

  /**
   * Class objects for String, Integer and Boolean, kept for the identity tests in readProperty.
   */
  static Class stringClassCache;
  static {
       try {
         stringClassCache = Class.forName("java.lang.String");
       } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
       }
  };

  static Class integerClassCache;
  static {
       try {
         integerClassCache = Class.forName("java.lang.Integer");
       } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
       }
  };

  static Class booleanClassCache;
  static {
       try {
         booleanClassCache = Class.forName("java.lang.Boolean");
       } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
       }
  };

  //------------ Properties-based convenience methods

  protected  void writeProperties(StringBuffer buffer, Map props) {
    for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
      final Map.Entry entry = (Map.Entry) it.next();
      // Keys must be Strings, or the cast throws ClassCastException.
      String key = (String)entry.getKey();
      Object value = entry.getValue();
      writeProperty(buffer, key, value);
    }
  }

  protected static void readProperties(Element elm, Map props) {
      NodeList properties = getChildElementsByTagName(elm, PROPERTY_TAG);
      for (int i = 0; i < properties.getLength(); i++) {
          Element prop = (Element)properties.item(i);
          String propName = prop.getAttribute(PROP_NAME_ATTR);
          String propValue = prop.getAttribute(PROP_VALUE_ATTR);
          // A property with no value attribute is skipped. One with value="" is kept as the empty
          // string.
          if (propValue != null && propValue.length() != 0) {
              props.put(propName, propValue);
          }
          // empty value: keep it only if the value attribute is present
          else {
              Attr attr = prop.getAttributeNode(PROP_VALUE_ATTR);
              if (attr != null) {
                  props.put(propName, "");
              }
          }
      }
  }

  protected String readProperty(Element elm, String name) {
      NodeList properties = getChildElementsByTagName(elm, PROPERTY_TAG);
      for (int i = 0; i < properties.getLength(); i++) {
          Element prop = (Element)properties.item(i);
          String propName = prop.getAttribute(PROP_NAME_ATTR);
          // Returns the first property with this name. If its value attribute is empty or absent,
          // the element text is used instead.
          if (propName.equals(name)) {
            String value = prop.getAttribute(PROP_VALUE_ATTR);
            if (value == null || value.length() == 0) {
              value = getElementText(prop);
            }
            return value;
          }
      }
      return null;
  }

  /**
   * To create document from Reader
   * @param reader The reader.
   * @return The document.
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   */
    protected static Document createDocumentFromReader(Reader reader) throws SAXException, IOException, ParserConfigurationException {
       return createDocumentFromReader(reader, false);
    }
  
  /**
   * Creates a namespace-aware Document from the reader.
   *
   * @param reader the Reader providing the document as char stream.
   * @return a Document instance (namespace-aware)
   * @throws SAXException
   * @throws IOException when there is a problem with reading the xml file.
   * @throws ParserConfigurationException 
   */
  protected static Document createDocumentNSFromReader(Reader reader) throws SAXException, IOException, ParserConfigurationException {
    return createDocumentFromReader(reader, true);
  }

  protected static Document createDocumentFromReader(Reader reader, boolean aware) throws SAXException, IOException, ParserConfigurationException {
    InputSource inputSource = new InputSource(reader);
    return createDocument(inputSource, aware);
  }

  public Document createDocumentCached(InputStream is) throws SAXException, IOException, ParserConfigurationException {
        // The builder is made once per instance and reused. It is not namespace-aware.
        // DocumentBuilder is not guaranteed to be thread-safe, so one instance should not parse on
        // several threads at once.
        if (docBuilder == null) {
          DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
          disableExternalEntities(docBuilderFactory);
          docBuilder = docBuilderFactory.newDocumentBuilder();
        }
        InputSource inputSource = createInputSource(is);
        Document doc = docBuilder.parse(inputSource);
        return doc;
  }

  public static Document createDocumentImpl(InputStream is) throws SAXException, IOException, ParserConfigurationException {
      InputSource inputSource = createInputSource(is);
      return createDocument(inputSource, false);
  }

  public static Document createDocument(InputStream is) throws SAXException, IOException, ParserConfigurationException {
    InputSource inputSource = createInputSource(is);
    return createDocument(inputSource, false);
  }

  private static  Document createDocument(InputSource inputSource, boolean aware) throws ParserConfigurationException,
                                                                                          SAXException, IOException {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is chosen by the caller. createDocument passes false, while
    // createDocumentNS and createDocumentNSFromReader pass true.
    docBuilderFactory.setNamespaceAware(aware);
    disableExternalEntities(docBuilderFactory);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document doc = docBuilder.parse(inputSource);
    return doc;
  }

  // keeps the parser from resolving external entities and DTDs
  private static void disableExternalEntities(DocumentBuilderFactory docBuilderFactory) throws ParserConfigurationException {
    // setFeature throws ParserConfigurationException if the parser does not support one of these
    // names. The load-external-dtd feature is specific to the Apache Xerces parser.
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }


  /**
   * Creates a namespace-aware org.w3c.dom.Document, given InputStream.
   * For a document that should not be processed with namespaces use createDocument.
   *
   * @param is
   * @return Document
   *
   * @throws SAXException when parsing of document was not successful (document cannot contain errors).
   * @throws IOException when there is a problem with reading the XML file. 
   * @throws ParserConfigurationException when document builder is not correctly created.
   */
  public static Document createDocumentNS(InputStream is) throws SAXException, IOException, ParserConfigurationException {
    InputSource inputSource = createInputSource(is);
    return createDocument(inputSource, true);
  }

  public static Document createDocument(String fileName) throws SAXException, IOException, ParserConfigurationException {
    return XMLUtils.createDocumentTryNS(fileName);
  }

  /**
   * To get int Value of single child XML Element.
   * @param parent The parent element.
   * @param tagName The child name.
   * @param defaultValue The default value.
   * @return The int value of child.
   */
  public static int getSingleChildElementIntValue(Element parent, String tagName, int defaultValue) {
    return XMLUtils.getSingleChildElementIntValue(parent, tagName, defaultValue);
  }

  /**
   * To get the boolean value of child element.
   * @param parent The parent element.
   * @param tagName The child name.
   * @param defaultValue The default value.
   * @return The boolean value of child element.
   */
  public static boolean getSingleChildElementBooleanValue(Element parent, String tagName, boolean defaultValue) {
    return XMLUtils.getSingleChildElementBooleanValue(parent, tagName, defaultValue);
  }

  /**
   * To get child element value while considering that child element tag is optional in XML.
   *
   * @param parent The parent element.
   * @param tagName child tag name
   * @param defaultValue default value (if there is no child tag)
   *
   * @return data stored in child element tag or default value if not exist.
   */
  public static String getSingleChildElementValue(Element parent, String tagName, String defaultValue) {
    return XMLUtils.getSingleChildElementValue(parent, tagName, defaultValue);
  }

  public static String normalize(String clsName) {
    return XMLUtils.normalize(clsName);
  }
  /**
   * To get a normalized String Value of a single child element.
   * @param parent The parent element.
   * @param tagName The child name.
   * @return The normalized String Value.
   */
  public static String getNormalizedSingleChildElementValue(Element parent, String tagName) {
    return XMLUtils.getNormalizedSingleChildElementValue(parent, tagName);
  }

  /**
   * To get the value of the single child element with the given tag name.
   * @param parent The parent element.
   * @param tagName The child name.
   * @return The value of the child element.
   */
  public static String getSingleChildElementValue(Element parent, String tagName) {
    return XMLUtils.getSingleChildElementValue(parent, tagName);
  }

  /**
   * To get the value of a child element named by either of two tag names.
   * @param parent The parent element.
   * @param tagName1 child one
   * @param tagName2 child two
   * @return
   */
  public static String getSingleChildElementValueWithAlias(Element parent, String tagName1, String tagName2) {
    return XMLUtils.getSingleChildElementValueWithAlias(parent, tagName1, tagName2);
  }

  public static String getElementText(Node n) {
    return XMLUtils.getElementText(n);
  }

  public static Element getSingleChildElement(Element parent, String tagName1, String tagName2) {
    return XMLUtils.getSingleChildElement(parent, tagName1, tagName2);
  }

  public static Element getSingleChildElement(Element parent, String tagName) {
    return XMLUtils.getSingleChildElement(parent, tagName);
  }

  /**
   * Indicates, if the tag specified in tagName does exist or not. If it does not exits,
   * it will generate a SerialException with a meaningful message
   */
  public static void checkExistence(Object tag, String tagName) throws SerialException {
    if (tag == null) {
      throw new SerialException("Error in XML: '"
                                 + tagName + "' tag not found.");
    }
  }

  /**
   *
   * @param tagValue
   * @param tagName
   * @throws SerialException
   */
  public static void checkTagValue(String tagValue, String tagName) throws SerialException {
    // Whitespace-only text counts as a missing value.
    if (tagValue == null || tagValue.trim().equals("")) {
      throw new SerialException("Error in XML: value for '"
                                 + tagName + "' tag not found.");
    }
  }

  public static NodeList getChildElementsIgnoreSpecial(Element elm, Set knownSet) {
      final XMLUtils.SimpleNodeList nodeList = new XMLUtils.SimpleNodeList();
      NodeList lst = elm.getChildNodes();
      int length = lst.getLength();
      Element childElm;
      Node nd;
      for (int i = 0; i < length; i++) {
          nd = lst.item(i);
          if (nd instanceof Element) {
              childElm = (Element)nd;
              // Only direct child elements are looked at. Text and comment nodes, and tags named
              // in knownSet, are left out.
              if (!knownSet.contains(childElm.getTagName())) {
                  nodeList.add(childElm);
              }
          }
      }
      return nodeList;
  }

    /**
     * Returns a NodeList containing all child element nodes of the given Element <b>elm</b>
     *
     * @param elm The <code>Element</code> whose child elements we want to obtain
     * @return NodeList The list containing all the children elements of the given element <b>elm</b>
     */
    public static NodeList getChildElements(Element elm) {
        return XMLUtils.getChildElements(elm);
    }

  /**
   * Returns a NodeList containing all child element nodes of the given Element <b>elm</b>
   * and containing the given child element tag name if given
   *
   * @param elm The <code>Element</code> whose child elements we want to obtain
   * @param tag The tag name for the child element
   * @return NodeList The list containing all the children elements of the given element <b>elm</b>
   * containing tag name of <b>tag</b>
   */
  public static NodeList getChildElementsByTagName(Element elm, String tag) {
    return XMLUtils.getChildElementsByTagName(elm, tag);
  }

  public static NodeList getChildElementsByTagNameNS(Element elm, String tag, String namespace) {
    return XMLUtils.getChildElementsByTagNameNS(elm, tag, namespace);
  }


  /**
   * Returns all child elements with name tag1 or tag2.
   *
   * @param elm The <code>Element</code> object representing the XML node
   * @param tag1 tag name
   * @param tag2 alternate tag name
   * @return all child elements with name tag1 and tag2
   */
  public static NodeList getChildElementsByTagName(Element elm, String tag1, String tag2) {
    return XMLUtils.getChildElementsByTagName(elm, tag1, tag2);
  }

  /**
   * Returns child elements with names listed in tags array.
   * @param elm The Element node.
   * @param tags Array of tag names (children with this names will be added to result).
   */
  public static NodeList getChildElementsByTagName(Element elm, String[] tags) {
    return XMLUtils.getChildElementsByTagName(elm, tags);
  }

  /**
   * Call this method to check if a given String is nothing or only white-space.
   * Useful e.g. to test on invalid input fields while reading a design element.
   *
   * @param str the String to be tested.
   * @return <code>true</code> if str is null,
   *            if str has zero len,
   *            if str contains only white-space.
   */
  public static boolean isEmpty(String str) {
    // Whitespace-only text counts as empty, so type="  " is handled like a missing type.
    return str == null || str.trim().length() == 0;
  }

  public static String getXMLFragment(Element elm) {
    return DOMUtil.convertElementToXML(elm);
  }

  /**
   * Clones a design element by writing it to XML and reading it back into the target.
   *
   */
  public static void cloneDesignElement(IDesignElement from, IDesignElement to, SerializationContext serializationContext) {
    DesignElementXML xmlWriter = (DesignElementXML)serializationContext.getSerialManager().getDesignElementSerializer(from, "xml");
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Clones by writing to a byte buffer and reading back with the serializer found for the
      // source. Write and read both go through the same encoding choice.
      xmlWriter.write(from, bos, serializationContext);
      bos.close();
      ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
      xmlWriter.read(to, bis, serializationContext);
    } catch (SerialException e) {
      log.error("Cannot clone design element. " + e.getMessage(), e);
    } catch (IOException e) {
      log.error("Cannot clone design element. " + e.getMessage(), e);
    }
  }

  // write xml tag value as <name>value</name>
  public String tagValue(String tagName, String value) {
    return xmlWriterUtil.tagValue(tagName, value);
  }

  // write xml tag value as <name>value</name> if value is not empty
  public String tagValueIgnoreEmpty(String tagName, String value) {
    return xmlWriterUtil.tagValueIgnoreEmpty(tagName, value);
  }

  public String tagValue(String tagName, boolean value) {
    return xmlWriterUtil.tagValue(tagName, value);
  }

  public String tagValue(String tagName, int value) {
    return xmlWriterUtil.tagValue(tagName, value);
  }

  public String tagCDATAValue(String tagName, String value) {
    return xmlWriterUtil.tagCDATAValue(tagName, value);
  }

  public String tagCDATAValueIgnoreEmpty(String tagName, String value) {
    return xmlWriterUtil.tagCDATAValueIgnoreEmpty(tagName, value);
  }

  /**
   * To include a comment in the XML file, use this function.
   * @param value The comment to be inserted in XML.
   */
  public String insertComment(String value) {
    return xmlWriterUtil.comment(value);
  }

  /**
   * To write tag with value with an attribute.
   *
   * @param tagName The tag name
   * @param value The value of tag
   * @param attrName The name of the attribute.
   * @param attrVal The value of the attribute.
   */
  public String tagValueWithAttrib(String tagName, String value, String attrName, String attrVal) {
    return xmlWriterUtil.tagValueWithAttrib(tagName, value, attrName, attrVal);
  }

  /**
   * To write tag with value with two attributes.
   *
   * @param tagName The tag name
   * @param value The value of tag
   * @param attrName The name of the attribute.
   * @param attrVal The value of the attribute.
   * @param attr2Name The name of the attribute2.
   * @param attr2Val The value of the attribute2.
   */
  public String tagValueWithAttrib(String tagName, String value, String attrName, String attrVal, String attr2Name, String attr2Val) {
    return xmlWriterUtil.tagValueWithAttrib(tagName, value, attrName, attrVal, attr2Name, attr2Val);
  }

  public String tagValueWithAttrib(String tagName, String value, String[] attribs) {
    return xmlWriterUtil.tagValueWithAttrib(tagName, value, attribs);
  }

  /**
   * Writes attribute information without any value of tag.
   *
   * @param tagName tag name
   * @param attrName attribute name
   * @param attrVal attribute value
   * @return <TagName  attrName ="attrVal"/> string
   */
  public String tagWithAttr(String tagName, String attrName, String attrVal) {
    return xmlWriterUtil.tagWithAttr(tagName, attrName, attrVal);
  }

  public String tagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name, String attr2Val ) {
    return xmlWriterUtil.tagWithAttr( tagName, attr1Name,  attr1Val,  attr2Name,  attr2Val );
  }

  public String tagWithAttr(String tagName, String attr1Name, String attr1Val,
                            String attr2Name, String attr2Val , String attr3Name, String attr3Val) {
    return xmlWriterUtil.tagWithAttr( tagName, attr1Name,  attr1Val,  attr2Name,  attr2Val,  attr3Name,  attr3Val);
  }
  public String tagWithAttr(String tagName, String attr1Name, String attr1Val,
                            String attr2Name, String attr2Val , String attr3Name, String attr3Val, String attr4Name, String attr4Val ) {
    return xmlWriterUtil.tagWithAttr( tagName, attr1Name,  attr1Val,  attr2Name,  attr2Val,  attr3Name,  attr3Val, attr4Name, attr4Val );
  }

  public String tagWithAttr(String tagName, String[] attrNameVal) {
    return xmlWriterUtil.tagWithAttr(tagName, attrNameVal);
  }

  /**
   * This call will skip writing attribute pairs with empty values.
   *
   * @param tagName
   * @param attrNameVal
   * @return
   */
  public String tagWithAttrIgnoreEmpty(String tagName, String[] attrNameVal) {
    return xmlWriterUtil.tagWithAttrIgnoreEmpty(tagName, attrNameVal);
  }

  /**
   * To write a start tag with an attribute.
   */
  public String startTagWithAttr(String tagName, String attrName, String attrVal) {
    return xmlWriterUtil.startTagWithAttr(tagName, attrName, attrVal);
  }

  public String startTagWithAttr(String tagName, String attr1Name, String attr1Val,
                                 String attr2Name, String attr2Val) {
    return xmlWriterUtil.startTagWithAttr(tagName, attr1Name, attr1Val, attr2Name, attr2Val);
  }

  public String startTagWithAttr(String tagName, String attr1Name, String attr1Val,
                                 String attr2Name, String attr2Val, String attr3Name, String attr3Val) {
    return xmlWriterUtil.startTagWithAttr(tagName, attr1Name, attr1Val, attr2Name, attr2Val, attr3Name, attr3Val);
  }

  public String startTagWithAttr(String tagName, String attr1Name, String attr1Val,
                                 String attr2Name, String attr2Val, String attr3Name, String attr3Val, String attr4Name, String attr4Val) {
    return xmlWriterUtil.startTagWithAttr(tagName, attr1Name, attr1Val, attr2Name, attr2Val, attr3Name, attr3Val, attr4Name, attr4Val);
  }

  public String startTagWithAttr(String tagName, String[] attrNameVal) {
    return xmlWriterUtil.startTagWithAttr(tagName, attrNameVal);
  }

  /**
   * This call will skip writing attribute pairs with empty values.
   *
   * @param tagName
   * @param attrNameVal
   * @return
   */
  public String startTagWithAttrIgnoreEmpty(String tagName, String[] attrNameVal) {
    return xmlWriterUtil.startTagWithAttrIgnoreEmpty(tagName, attrNameVal);
  }

  public String startTagWithAttr(String tagName, String attr1Name, String attr1Val,
                                 String attr2Name, boolean attr2Val) {
    return xmlWriterUtil.startTagWithAttr(tagName, attr1Name, attr1Val, attr2Name, attr2Val);
  }

  public String fixNullValue(String tagValue) throws SerialException {
    return XMLWriterUtil.fixNullValue(tagValue);
  }

  /**
   * To fix a XML attribute.
   *
   * @param str the input string
   * @return the fixed string
   */
  public String fixAttrib(String str) {
    return XMLWriterUtil.fixAttrib(str);
  }


  XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();

  public int getIndent() {return xmlWriterUtil.getIndent();}
  public void setIndent(int newIndent) {xmlWriterUtil.setIndent(newIndent);}

  /**
   * Returns the given tag name as xml starting tag.
   */
  public String startTag(String tagName) { return xmlWriterUtil.startTag(tagName);}

  public String startTagCont(String tagName) {return xmlWriterUtil.startTagCont(tagName);}

  /**
   * Returns the given tag name as xml ending tag.
   */
  public String endTag(String tagName) {return xmlWriterUtil.endTag(tagName);}

  public String endTagCont(String tagName) {return xmlWriterUtil.endTagCont(tagName);}

  /*
  * Arrange elements of <code>String</code> for correct output to xml.
  *
  * @param value data to be wrapped
  *
  * @return <code>String</code>
  */
  public String toValueString(String value) { return XMLWriterUtil.toValueString(value);}

  /**
   * This returns the string passed in enclosed in <code>CDATA</code>.
   *
   * @param toWrite the string to be written
   *
   * @return the string with CDATA on it
   */
  public String CDATAValue(String toWrite) {return XMLWriterUtil.CDATAValue(toWrite);}

 /**
  * To fix a XML attribute.
  *
  * @param str the input string
  * @return the fixed string
  */
  public String fixXMLAttribute(String str) { return XMLWriterUtil.fixXMLAttribute(str);}

 /**
  * Fixes special characters in the text string so it can be written as XML character data.
  *
  * @param str the input string
  * @return the fixed string
  */
  public String fixXMLCharData(String str) { return XMLWriterUtil.fixXMLCharData(str);}

  public String indentStr(int val) {return xmlWriterUtil.indentStr(val);}

    @Override
    public void setProperty(String prop, Object value) {
        super.setProperty(prop, value);
        // The writer util keeps its own line separator, so a change to line.separator is passed on
        // to it. inheritFrom depends on this to copy the separator.
        if (prop.equals("line.separator")) {
            xmlWriterUtil.setLineSeparator(lineseparator);
        }
    }
}
