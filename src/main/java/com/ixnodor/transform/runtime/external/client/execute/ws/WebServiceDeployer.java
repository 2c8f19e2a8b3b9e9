/*
 * Publishes JAX-WS endpoints described in every META-INF/tplus-jar.xml on the classpath.
 * loadTplusJars gathers the files, and readVolanteXML parses each one into WebServiceDef entries.
 * deploy then creates an instance of each named class and publishes it at the base address joined
 * with its url pattern. A file that cannot be read or parsed is logged and skipped, so the entries
 * from the other files still deploy.
 */
package com.ixnodor.transform.runtime.external.client.execute.ws;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.client.execute.ServiceDeployer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WebServiceDeployer implements ServiceDeployer {
	protected static Log log = LogFactory.getLog(WebServiceDeployer.class);
	public static final String TPLUS_RUNTIME_FILE = "tplus-jar.xml";
	private static final String WEBSERVICE_TAG = "Webservice";

	private static final String URL_PATTERN_TAG = "url-pattern";

	public WebServiceDeployer() {
	}

	@Override
	public void deploy(String baseAddress) throws Exception {
		if (baseAddress == null) {
			baseAddress = "http://localhost:8180";
		}
		List list = loadTplusJars();
		for (int i = 0; i < list.size(); i++) {
			WebServiceDef webServiceDef = (WebServiceDef) list.get(i);
			// Each service class needs a no-argument constructor that can be called. A missing
			// class or a failed construction aborts the loop, and endpoints published earlier stay
			// published.
			Class cls = Class.forName(webServiceDef.getClassName());
			Object ws = cls.newInstance();
			String urlPattern = webServiceDef.getUrlPattern();
			System.out.println("urlPattern =" + urlPattern);
			String locationName = urlPattern;
			if (isURL(urlPattern)) {
				locationName = new URL(urlPattern).getFile();
			} else if (!urlPattern.startsWith("/")) {
				locationName = "/" + urlPattern;
			}
			String location = baseAddress + locationName;
			System.out.println("Deploying Webservice " + webServiceDef.getName() +
			                   " at " + location);
			Endpoint.publish(location, ws);
		}
	}

	/**
	 * A string counts as a URL when the URL constructor accepts it, which needs a protocol prefix
	 * the JVM knows, such as http:.
	 */
	boolean isURL(String fileName){
		try {
			new URL(fileName);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}		
	}
	
	/**
	 * Holds one Webservice entry; because it is an inner class, each instance is created through a
	 * WebServiceDeployer instance.
	 */
	public class WebServiceDef implements Cloneable {
		String name;
		String urlPattern;
		String className;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrlPattern() {
			return urlPattern;
		}

		public void setUrlPattern(String urlPattern) {
			this.urlPattern = urlPattern;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

	}

	List loadTplusJars() throws IOException {
		List toRet = new ArrayList();
		// Every matching resource across all jars is read, and its entries are appended in the
		// order the class loader returns them, without removing duplicates.
		Enumeration resources = WebServiceDeployer.class.getClassLoader().getResources("META-INF/" + TPLUS_RUNTIME_FILE);
		while (resources.hasMoreElements()) {
			URL url = (URL) resources.nextElement();
			List list = readVolanteXML(url);
			toRet.addAll(list);
		}
		return toRet;
	}

	List readVolanteXML(URL url) {
		try {
			URLConnection jarConnection = url.openConnection();
			jarConnection.connect();
			try (InputStream is = jarConnection.getInputStream()) {
				BufferedInputStream bis = new BufferedInputStream(is);
				return readVolanteXML(bis);
			} catch (Exception e) {
				log.error("Error reading " + TPLUS_RUNTIME_FILE + " " + url, e);
			}
		} catch (IOException e) {
			log.warn("Error reading " + url + ". " + e.getMessage());
			log.debug("Stack trace ", e);
		}
		return new ArrayList();
	}

	public List readVolanteXML(InputStream is) throws Exception {
		Document doc = null;
		DocumentBuilderFactory docBuilderFactory = XMLUtils.getSecuredXMLDocumentBuilderFactory(false);
		docBuilderFactory.setValidating(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		docBuilder.setEntityResolver(new EntityResolver() {
			// Every external entity resolves to empty content; the XML is not validated.
			public InputSource resolveEntity(String publicId, String systemId) {
				if (systemId.startsWith("http://java.tplussys.com/dtds")) {
				}
				return new InputSource(new StringReader(""));
			}
		});
		doc = docBuilder.parse(is);
		// Normalizing merges adjacent text nodes before the child element values are read.
		doc.getDocumentElement().normalize();
		return readXMLDocument(doc);
	}

	/**
	 *
	 * @param doc
	 *            Input Document
	 * @return the web service definitions found in the document
	 * @throws TransformException
	 */
	public List readXMLDocument(Document doc) throws TransformException {
		List webServiceDefs = new ArrayList();
		Element rootElm = doc.getDocumentElement();
		// getElementsByTagName finds Webservice elements at any depth below the root, in document
		// order; a document without any gives an empty list.
		NodeList runtimeList = rootElm.getElementsByTagName(WEBSERVICE_TAG);
		for (int i = 0; i < runtimeList.getLength(); i++) {
			try {
				Element runtimeElm = (Element) runtimeList.item(i);
				String name = XMLUtils.getSingleChildElementValue(runtimeElm, "name");
				String className = XMLUtils.getSingleChildElementValue(runtimeElm, "Class");
				String urlPattern = XMLUtils.getSingleChildElementValue(runtimeElm, URL_PATTERN_TAG);

				WebServiceDef webServiceDef = new WebServiceDef();
				webServiceDef.setName(name);
				webServiceDef.setUrlPattern(urlPattern);
				webServiceDef.setClassName(className);
				webServiceDefs.add(webServiceDef);
			} catch (Throwable t) {
				// A failure on one entry aborts the whole document rather than skipping just that
				// entry.
				throw new TransformException("Error reading " + TPLUS_RUNTIME_FILE + " information. ", t);
			}
		}
		return webServiceDefs;
	}
}
