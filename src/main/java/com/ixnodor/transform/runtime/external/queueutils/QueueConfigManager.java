/*
 * Loads named queue configurations from every queue-configs.xml resource on the classpath and
 * keeps them in a map, created once through getInstance. loadConfig turns each queue-config
 * element into a Properties object built from its property name/value pairs and stores it under
 * the element's name attribute. getQueueConfiguration looks up that map, and it returns null for
 * unknown names.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueueConfigManager {
	private static final String NAME_ATTRIB = "name";
	private static final String VALUE_ATTRIB = "value";
	private static final String PROPERTY_TAG = "property";
	private static final String QUEUE_CONFIG_TAG = "queue-config";
	
	/**
	 * Maps a configuration name to its Properties; it is filled by readQueueConfigs when the
	 * constructor runs.
	 */
	Map configs = null;

	protected static Log log = LogFactory.getLog(QueueConfigManager.class);

	static QueueConfigManager queueConfigManager;
	
	QueueConfigManager()  {
		 configs = readQueueConfigs();
	}
	
	Properties getQueueConfiguration(String configName)  {
		
		if (configs == null)  {
			configs = readQueueConfigs();
		}

		return (Properties) configs.get(configName);
	}
	
	Map readQueueConfigs()  {
		try {
			Map configs = new HashMap();
			ClassLoader classLoader = Send.class.getClassLoader();
			// getResources returns every matching resource visible to the loader, so files from
			// several jars or directories are all merged.
			Enumeration resources = classLoader.getResources("queue-configs.xml");
			while (resources.hasMoreElements()) {
				URL url = (URL) resources.nextElement();
				log.info("Loading resource " + url);
				loadConfig(url, configs);
			}

			return configs;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A parse or read failure discards any configurations loaded so far and leaves an empty
		// map, so every lookup then returns null.
		return new HashMap();
	}
	
	void loadConfig(URL url, Map configs) throws IOException, SAXException, ParserConfigurationException {

		URLConnection jarConnection = url.openConnection();
		jarConnection.connect();
		InputStream is = jarConnection.getInputStream();
		Document document = XMLUtils.createDocument(is);
		Element root = document.getDocumentElement();
		// DOM getElementsByTagName matches queue-config elements at any depth below the root, in
		// document order.
		NodeList dataSourceList = root.getElementsByTagName(QUEUE_CONFIG_TAG);
		for (int i = 0; i < dataSourceList.getLength(); i++) {
			Element queueElm = (Element) dataSourceList.item(i);
			String name = queueElm.getAttribute(NAME_ATTRIB);
			Properties queueInfo = new Properties();
			NodeList propertyTags = XMLUtils.getChildElementsByTagName(queueElm, PROPERTY_TAG);

			for (int j = 0; j < propertyTags.getLength(); j++) {
				Element propElm = (Element) propertyTags.item(j);
				String propName = propElm.getAttribute(NAME_ATTRIB);
				String propValue = propElm.getAttribute(VALUE_ATTRIB);
				// A property name that repeats within one queue-config keeps its last value.
				queueInfo.setProperty(propName, propValue);
			}
			
			// A name already loaded, from this file or an earlier resource, is replaced by the
			// later definition.
			configs.put(name, queueInfo);
		}
	}
	
	/**
	 * Synchronisation makes concurrent first callers share one instance, so the resources are read
	 * only once.
	 */
	static synchronized QueueConfigManager getInstance() {
		if (queueConfigManager==null) {
			queueConfigManager = new QueueConfigManager();
		}
		return queueConfigManager;
	}
}
