/*
 * Builds a PropertySet tree from an XML element. Property elements become string entries, and
 * propertyset elements and elements with non-text children become nested sets, named by attribute
 * or tag. Elements holding only text become strings named by their tag. Each nested set gets its
 * enclosing set as parent. Values containing ${ are passed, with the resolver, to a string utility
 * when a resolver is given. The read methods parse a file or stream with external entities and DTD
 * loading turned off, and read the root element's children.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.util.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PropertySetReader {

	public static final String NAME_ATTRIB = "name";

	public static final String VALUE_ATTRIB = "value";

	public static final String PROPERTY_TAG = "property";

	private static final String PROPERTY_SET_TAG = "propertyset";

	public static PropertySet readProps(Element parentElm, Properties resolver) {
		return readProps(parentElm, null, resolver);
	}
	
	public static PropertySet readProps(Element parentElm, PropertySet parent, Properties resolver) {
		NodeList propsList = parentElm.getChildNodes();
		PropertySet properties = new PropertySet(parent);

		// Only element children are examined; text and comments directly under parentElm are
		// skipped. A repeated name replaces the earlier entry, because strings and nested sets
		// share one table.
		for (int j = 0; j < propsList.getLength(); j++) {
			Node node = propsList.item(j);
			if (node instanceof Element) {
				Element propElm = (Element) node;
				if (propElm.getTagName().equals(PROPERTY_TAG)) {
					String propName = propElm.getAttribute(NAME_ATTRIB);
					String propValue = propElm.getAttribute(VALUE_ATTRIB);
					propValue = resolveValue(propValue, resolver);
					properties.setProperty(propName, propValue);
				}
				else if (propElm.getTagName().equals(PROPERTY_SET_TAG)) {
					String propName = propElm.getAttribute(NAME_ATTRIB);
					// The nested set gets the enclosing set as its parent and keeps the caller's resolver.
					PropertySet subProps = readProps(propElm, properties, resolver);
					properties.setPropertySet(propName, subProps);
				}
				else if (isTextElement(propElm)) {
					String propValue = getElementText(propElm);
					String propName = propElm.getTagName();
					propValue = resolveValue(propValue, resolver);
					properties.setProperty(propName, propValue);
				}
				else {
					String propName = propElm.getTagName(); 		
					PropertySet subProps = readProps(propElm, properties, resolver);
					properties.setPropertySet(propName, subProps);
				}
			} 
		}
		return properties;		
	}

	private static String resolveValue(String propValue, Properties resolver) {
		// Without a resolver, or when the value holds no "${", the value is returned as written.
		if (resolver != null && propValue.indexOf("${") != -1){
			propValue = StringUtils.replacePropertyInString(propValue, resolver);
		}
		return propValue;
	}
	
	static boolean isTextElement(Node elm) {
		NodeList nodes = elm.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node text = nodes.item(i);
			if (text.getNodeType() != Node.TEXT_NODE)
				return false;
		}
		return true;
	}
	
	

	public static String getElementText(Node elm) {
		
		// Concatenates the values of every direct child, so split text nodes are joined into one
		// string.
		Node text = elm.getFirstChild();
		String nodeValue = "";	
		while(text != null) {
			nodeValue += (text.getNodeValue());
			text = text.getNextSibling();
		}
		return nodeValue;
	}

	public static PropertySet read(String fileName) throws Exception {
		FileInputStream fis = new FileInputStream(fileName);
		return read(fis);
	}
	
	public static PropertySet read(InputStream is) throws Exception {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new InputSource(is));
		
		// normalize text representation
		doc.getDocumentElement().normalize();
		doc.getDocumentElement().getNodeName();

		Element rootElm = doc.getDocumentElement();
		// The top level gets no resolver, so ${...} in its own values is kept as written. Nested
		// levels get the same resolver.
		PropertySet propSet = readProps(rootElm, null);
		return propSet;		
	}
}
