/*
 * Maps design element class names to data generator class names and builds generator instances on
 * demand. The mapping is filled from XML through readDataGenerator or directly through
 * addDataGenClass. getDataGenerator then walks the element's class hierarchy upward, stopping
 * before Object, and instantiates the first mapped generator class it can load. Classes are loaded
 * through the cartridge designer when one was given, otherwise through this class's own loader.
 * Loading, instantiation and reading failures are logged or ignored rather than thrown, so callers
 * may get null.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataGenManager {
	static  Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen");

	private VersionInfo versionInfo;

	private CartridgeDesigner designer;

	/**
	 * Creates a new DataGenManager for the specified designer.
	 * 
	 * @param designer
	 */
	public DataGenManager( CartridgeDesigner designer) {
		this.designer = designer;

	}

	public DataGenManager( CartridgeDesigner designer, VersionInfo versionInfo) {
		this.designer = designer;		
		this.versionInfo = versionInfo;
	}


	public VersionInfo getVersionInfo() {
		return versionInfo;
	}
	
	/**
	 * Returns null when no class in the hierarchy has a loadable mapping, and also when the mapped
	 * class cannot be instantiated. newInstance needs an accessible no-argument constructor, and
	 * the result must implement DesignElementDataGen or the cast throws ClassCastException.
	 */
	public DesignElementDataGen getDataGenerator(IDesignElement elm) {
		Class dataGenCls = getDataGenClass(elm);
		if(dataGenCls == null) { return null; }
		else {
			DesignElementDataGen datagenerator = null;

	        try {
	        	datagenerator  = (DesignElementDataGen)dataGenCls.newInstance();
	        } catch (InstantiationException e) {
	            logError("The class " + dataGenCls.getName() + " could not be instantiated");
	        } catch (IllegalAccessException e) {
				logError("The class " + dataGenCls.getName() + " could not be instantiated");
			}
			return datagenerator;
		}
	}

	private Class getDataGenClass(IDesignElement elm) {		
		Class aClass = elm.getClass();
		// Subclass mappings win: for an element of class B extending A, B's mapping is tried
		// before A's. When loading a mapped name throws ClassNotFoundException, the search goes on
		// with the superclass.
		do {
			String elmClassName = aClass.getName();
			String dataGenClassName = (String)dataGenMapping.get(elmClassName);
			if(dataGenClassName != null) {
				try {		
					if(designer != null ) {
						Class dataGenCls = designer.findClass(dataGenClassName);	
						return dataGenCls;
					}				
					// Passing true initializes the loaded class.
					return Class.forName(dataGenClassName, true, getClass().getClassLoader());					
				}catch (ClassNotFoundException e) { }
			}
			aClass = aClass.getSuperclass();
		 } while(aClass != Object.class);
		return null;
	}

	/**
	 * A later mapping for the same element class name replaces the earlier one. Hashtable rejects
	 * null keys and values, so a null name makes put throw NullPointerException.
	 */
	public void addDataGenClass(String clsName, String dataGenClsName) throws ClassNotFoundException {
		dataGenMapping.put(clsName, dataGenClsName);
	}


	private static final String DATA_GENERATOR_TAG = "DataGenerator";
	private static final String DATAGEN_TAG = "DataGen";
	private static final String DATAGEN_CLASS_TAG = "DataGenClass";
	protected static final String CLASS_TAG = "Class";


	/**
	 * Reads the data generator class mappings from the given xml document.
	 * 
	 * @param doc Document to read the mappings from.
	 */
	public void readDataGenerator(Document doc) {
		Element rootElm = doc.getDocumentElement();
		NodeList datageneratorList = XMLUtils.getChildElementsByTagName(rootElm, DATA_GENERATOR_TAG);
		for (int i = 0; i < datageneratorList.getLength(); i++) {
			Element datageneratorNode = (Element) datageneratorList.item(i);

			NodeList datagenList = XMLUtils.getChildElementsByTagName(datageneratorNode, DATAGEN_TAG);
			for (int j = 0; j < datagenList.getLength(); j++) {
				// Each DataGen entry, with its Class and DataGenClass children, is read inside its
				// own try, so one bad entry is logged and the remaining entries are still read.
				try {
					Element datagenNode = (Element) datagenList.item(j);
					String clsName = XMLUtils.getNormalizedSingleChildElementValue(datagenNode, CLASS_TAG);
					String dataGenClsName  = XMLUtils.getNormalizedSingleChildElementValue(datagenNode, DATAGEN_CLASS_TAG);
					this.addDataGenClass(clsName, dataGenClsName);

				} catch (Throwable t) {
					logError("Error reading data generator information.", t);
				}
			}
		}
	}

	private final Hashtable dataGenMapping = new Hashtable();
	
	void logError(String message) {
		log.error(message);
	}

	/**
	 * Error level gets the message plus the throwable's class and message; the full stack trace
	 * goes only to debug level.
	 */
	protected void logError(String message, Throwable t) {
		log.error(message + " Error Message : " + t.getClass().getName()
				+ (t.getMessage() == null ? "" : (":" + t.getMessage())));
		log.debug("Stack Trace:", t);
	}
	
	
}
