/*
 * Loads event handler definitions from an eventhandlers.xml file under the designer config
 * directory into an EventHandlersInfo model. The public no-argument reader opens the file and
 * hands the stream to a private overload, which parses it into a DOM and turns parser and I/O
 * failures into SerialException. A third overload walks each eventhandler child of the root, reads
 * its optional properties block and its required platforms block, and registers the handler under
 * its name. Every name attribute, and each platform's binding attribute, must be non-blank or
 * reading stops with a SerialException.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.eventhandler.EventHandlerInfo;
import com.ixnodor.transform.design.eventhandler.EventHandlersInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.util.HomeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EventHandlersInfoXML extends DesignElementXML {
	/**
	 * Tag and attribute names shared by the root check, the child lookups and the error messages,
	 * so renaming one changes both what is accepted and what is reported.
	 */
	public static final String EVENT_HANDLERS_TAG = "eventhandlers";
	public static final String EVENT_HANDLER_TAG = "eventhandler";
	public static final String PROPERTIES_TAG = "properties";
	public static final String PROPERTY_TAG = "property";
	public static final String PLATFORMS_TAG = "platforms";
	public static final String PLATFORM_TAG = "platform";
	public static final String OPTIONAL_TAG = "optional";
	public static final String NAME_ATTRIB = "name";
	public static final String BINDING_ATTRIB = "binding";

	public EventHandlersInfoXML () {
	}

	public String getRootTag() {
		return EVENT_HANDLERS_TAG;
	}
	
	/**
	 * Returns the event handle info specified in the eventhandlers.xml file.
	 */
	public EventHandlersInfo readEventHandlersInfo () throws SerialException {
		// Declared outside the try so the finally block can close the stream, whether parsing
		// returned or threw.
		BufferedInputStream bis = null;
		try {
			// If getConfig returns null, the two-argument File constructor ignores the null
			// parent, so the path resolves as eventhandler/eventhandlers.xml relative to the
			// working directory.
			String configDir = HomeUtils.getConfig("designer");
			File eventHandlerConfigFile = new File (new File(configDir, "eventhandler"), "eventhandlers.xml");
			bis = new BufferedInputStream(new FileInputStream(eventHandlerConfigFile));
			// The whole document is parsed before this return, so the finally block only closes
			// the stream after the model is complete.
			return readEventHandlersInfo(bis);
		} catch (FileNotFoundException fe) {
			String msg = fe.getMessage();
			throw new SerialException(msg, fe);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ioe) {
					// A failure while closing becomes a SerialException, which takes the place of
					// the value or exception coming out of the try.
					throw new SerialException(ioe.getMessage(), ioe);
				}
			}
		}
	}

	/**
	 * createDocument builds the DOM from the stream, and each checked parser exception is rethrown
	 * as SerialException with its message and cause kept.
	 */
	private EventHandlersInfo readEventHandlersInfo (InputStream is) throws SerialException {
		try {
			Document doc = createDocument(is);
			Element elm = doc.getDocumentElement();
			EventHandlersInfo eventHandlers = new EventHandlersInfo();
			readEventHandlersInfo(elm, eventHandlers);
			return eventHandlers;
		} catch (SAXException se) {
			String msg = se.getMessage();
			throw new SerialException(msg, se);
		} catch (IOException ioe) {
			String msg = ioe.getMessage();
			throw new SerialException(msg, ioe);
		} catch (ParserConfigurationException pe) {
			String msg = pe.getMessage();
			throw new SerialException(msg, pe);
		}
	}

	private void readEventHandlersInfo (Element elm, EventHandlersInfo eventHandlers) throws SerialException {
		// The root must be named eventhandlers before any child is read; a different root fails at
		// once and adds nothing to the model.
		if (!elm.getTagName().equals(EventHandlersInfoXML.EVENT_HANDLERS_TAG)) {
			throw new SerialException("The root tag name should be '"+EventHandlersInfoXML.EVENT_HANDLERS_TAG+"'");
		}
		NodeList eventHandlerList = getChildElementsByTagName(elm, EVENT_HANDLER_TAG);
		for (int i=0; i<eventHandlerList.getLength(); i++) {
			Element eventHandlerElm = (Element)eventHandlerList.item(i);
			String eventHandlerName = eventHandlerElm.getAttribute(NAME_ATTRIB);
			checkAttribValue(eventHandlerName, NAME_ATTRIB, EVENT_HANDLER_TAG);
			EventHandlerInfo eventHandler = new EventHandlerInfo();
			eventHandler.setName(eventHandlerName);
			
			// The properties block is optional; without it the handler simply gets no property
			// entries.
			Element propertiesElm = getSingleChildElement(eventHandlerElm, PROPERTIES_TAG);
			if (propertiesElm != null) {
				readProperties (propertiesElm, eventHandler);
			}
			
			// The platforms block is required, so a handler without it aborts the whole read
			// rather than being skipped.
			Element platformsElm = getSingleChildElement(eventHandlerElm, PLATFORMS_TAG);
			if (platformsElm == null) {
				throw new SerialException("Error in xml: '"+PLATFORMS_TAG+"' tag not found");
			}
			readPlatforms (platformsElm, eventHandler);
			
			// The handler is registered only after its properties and platforms have been read, so
			// a failure part-way through never stores a half-built handler.
			eventHandlers.putEventHandlerInfo(eventHandlerName, eventHandler);
		}
	}
	
	private void readProperties (Element propertiesElm, EventHandlerInfo eventHandler) throws SerialException {
		NodeList propertyList = getChildElementsByTagName(propertiesElm, PROPERTY_TAG);
		for (int i=0; i<propertyList.getLength(); i++) {
			Element propertyElm = (Element) propertyList.item(i);
			String propertyName = propertyElm.getAttribute(NAME_ATTRIB);
			checkAttribValue(propertyName, NAME_ATTRIB, PROPERTY_TAG);
			EventHandlerInfo.PropertyInfo property = new EventHandlerInfo.PropertyInfo();
			property.setName(propertyName);
			// The description is read from a child element, not from an attribute, and may be
			// absent.
			String description = getSingleChildElementValue(propertyElm, "description");
			property.setDescription(description);
			// The optional flag comes from a child element read as a boolean, with true passed as
			// the third argument.
			boolean optional = getSingleChildElementBooleanValue(propertyElm, OPTIONAL_TAG, true);
			property.setOptional(optional);
			eventHandler.putPropertyInfo(propertyName, property);
		}
	}
	
	private void readPlatforms (Element platformsElm, EventHandlerInfo eventHandler) throws SerialException {
		NodeList platformList = getChildElementsByTagName(platformsElm, PLATFORM_TAG);
		for (int i=0; i<platformList.getLength(); i++) {
			Element platformElm = (Element) platformList.item(i);
			String platformName = platformElm.getAttribute(NAME_ATTRIB);
			checkAttribValue(platformName, NAME_ATTRIB, PLATFORM_TAG);
			// Both name and binding are checked, so a platform needs both attributes to be
			// accepted.
			String referenceBinding = platformElm.getAttribute(BINDING_ATTRIB);
			checkAttribValue(referenceBinding, BINDING_ATTRIB, PLATFORM_TAG);
			EventHandlerInfo.PlatformInfo platform = new EventHandlerInfo.PlatformInfo();
			platform.setName(platformName);
			platform.setBinding(referenceBinding);
			eventHandler.putPlatformInfo(platformName, platform);
		}
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so the trim check catches
	 * absent, empty and whitespace-only values alike; for example, name="  " fails with the
	 * attribute and tag named in the message.
	 */
	private void checkAttribValue (String attribValue, String attribName, String tagName) throws SerialException {
		if (attribValue == null || attribValue.trim().equals("")) {
			throw new SerialException("Error in XML: Value for '"+attribName+"' attribute of '"+tagName+"' tag not found.");
		}
	}

	/**
	 * Command-line entry point that prints a hint when no designer config directory is set;
	 * otherwise it reads the file and prints the model's toString.
	 */
	public static void cmtmain(String[] args) throws Exception {
		String configDir = HomeUtils.getConfig("designer");
		if (configDir == null) {
			System.out.println("Set the 'designer.home' system property before running this program.");
		} else {
			File eventHandlerConfigFile = new File (new File(configDir, "eventhandler"), "eventhandlers.xml");
			String fileOut = eventHandlerConfigFile.getCanonicalPath();
			EventHandlersInfoXML eventHandlersInfoXML = new EventHandlersInfoXML();
			EventHandlersInfo eventHandlersInfo = eventHandlersInfoXML.readEventHandlersInfo();
			System.out.println(eventHandlersInfo.toString());
		}
	}

}
