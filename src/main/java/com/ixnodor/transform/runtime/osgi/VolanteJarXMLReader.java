/*
 * Parses a runtime-element descriptor read from a URL into a VolanteXMLInfo, with one
 * VolanteRuntimeElementInfo per RuntimeElement. Parsing happens first and in full, and only a
 * document that parsed is walked for its entries.
 */
package com.ixnodor.transform.runtime.osgi;

import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a tplus-jar.xml: each RuntimeElement with its name, Class, Interface and optional
 * version and always-pool values.
 */
public class VolanteJarXMLReader {

	private static final String RUNTIME_ELEMENT_TAG = "RuntimeElement";

	public VolanteXMLInfo readVolanteXML(URL url) throws SimpleServerException {
		Document doc;
		try (InputStream is = url.openStream()) {
			DocumentBuilderFactory factory = XMLUtils.getSecuredXMLDocumentBuilderFactory(false);
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The DTD of the file is not fetched.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			doc = builder.parse(is);
		} catch (Exception e) {
			// Any failure in opening, configuring or parsing ends here as the SIM103 exception,
			// with the cause kept.
			throw SimpleResource.createSimpleExceptionFormatted("SIM103", e);
		}
		VolanteXMLInfo info = new VolanteXMLInfo();
		// getElementsByTagName matches at any depth below the root, in document order. Nested
		// RuntimeElements therefore count too, and the list keeps file order.
		NodeList elements = doc.getDocumentElement().getElementsByTagName(RUNTIME_ELEMENT_TAG);
		for (int i = 0; i < elements.getLength(); i++) {
			Element elm = (Element) elements.item(i);
			String name = XMLUtils.getSingleChildElementValue(elm, "name");
			String className = XMLUtils.getSingleChildElementValue(elm, "Class");
			String interfaceName = XMLUtils.getSingleChildElementValue(elm, "Interface");
			String version = XMLUtils.getSingleChildElementValue(elm, "version");
			// Boolean.valueOf gives true only for "true" in any case. Any other text, or null,
			// gives false.
			boolean alwaysPool = Boolean.valueOf(XMLUtils.getSingleChildElementValue(elm, "always-pool")).booleanValue();
			info.addRuntimeElementInfo(new VolanteRuntimeElementInfo(name, version, className, interfaceName, alwaysPool));
		}
		return info;
	}
}
