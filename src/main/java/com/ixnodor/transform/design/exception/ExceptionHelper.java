package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFormatUpdater;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.ExceptionFormatXML;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class for exceptions.
 */
public class ExceptionHelper {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");
	
	/**
	 * Returns all exception messages (custom exceptions defined by user and system exceptions)
	 * that are available for use in a cartridge.
	 * 
	 * @param cart The cartridge.
	 * @return The exception messages.
	 */
	public static List getAllExceptionMessages(Cartridge cart) {
		// Cartridge exceptions come first, so a lookup by name finds a cartridge exception before
		// a system one of the same name. A null cartridge yields system exceptions only, in
		// HashMap order, which is not fixed.
		List exceptionFormats = new ArrayList();
		if(cart != null) {
			List cartExceptions = cart.getExceptions();
			for(int i=0; i<cartExceptions.size(); i++) {
				ExceptionMessage exceptionMessage = (ExceptionMessage)cartExceptions.get(i);
				exceptionFormats.add(exceptionMessage);
			}	
		}
		// add the system exceptions
		exceptionFormats.addAll(systemsExceptionMessages.values());
		return exceptionFormats;
	}
	
	
	
	/**
	 * Returns all exception names (custom exceptions defined by user and system exceptions)
	 * that are available for use in a cartridge.
	 * 
	 * @param cart The cartridge.
	 * @return The exception names.
	 */
	public static List getAllExceptionNames(Cartridge cart) {
		List exceptionFormats = getAllExceptionMessages(cart);
		
		List exceptionNames = new ArrayList();
		for(int i=0; i<exceptionFormats.size(); i++) {
			ExceptionMessage exceptionMessage = (ExceptionMessage)exceptionFormats.get(i);
			exceptionNames.add(exceptionMessage.getMessageName());
		}
		return exceptionNames;
	}

	/**
	 * Returns the exception message with the specified name if present.
	 * @param cart The cartridge.
	 * @param name The name of the required ExceptionMessage.
	 * @return The ExceptionMessage if found, null otherwise.
	 */
	public static ExceptionMessage getExceptionMessage(Cartridge cart, String name) {
		List exceptionMessages = getAllExceptionMessages(cart);
		for (int i = 0; i < exceptionMessages.size(); i++) {
			ExceptionMessage exceptionMessage = (ExceptionMessage) exceptionMessages.get(i);
			if (exceptionMessage.getMessageName().equals(name)) {
				return exceptionMessage;
			}
		}
		// Until the static block finishes, an unknown name is read from the file named after it.
		// After that, unknown names return null.
		if(!initialized) {
			return readExceptionMessage(name);
		}
		return null;
	}

	public static ExceptionMessage getTransformExceptionMessage() {
		return getExceptionMessage(null, TRANSFORM_EXCEPTION);
	}

	public static ExceptionMessage getExceptionObjectMessage() {
		return getExceptionMessage(null, EXCEPTION_OBJECT);
	}
	
	public static ExceptionMessage getValidationExceptionMessage() {
		return getExceptionMessage(null, VALIDATION_EXCEPTION);
	}
	
	private static void readSystemExceptions() {
		String configDirectory = HomeUtils.getConfig("designer");
		File exceptionConfigDir = new File(configDirectory, "exception");
		// read the system exceptions
		File[] files = exceptionConfigDir.listFiles();
		if(files != null) {
			for (int i=0; i<files.length; i++) {
				File file = files[i];
				// The match is case-sensitive, so a file ending in .XML is ignored.
				if (file.getPath().endsWith(".xml")) {
					readExceptionMessageFromFile(file.getPath());
				}
			}
		}
		// Each message prints as its name through ExceptionMessage.toString.
		log.debug("[Available Exceptions] " + getAllExceptionMessages(null));
	}

	private static ExceptionMessage readExceptionMessage(String exceptionName) {
		String configDirectory = HomeUtils.getConfig("designer");
		// read the exception
		File exceptionConfigDir = new File(configDirectory, "exception");
		File exceptionFile = new File(exceptionConfigDir, exceptionName + ".xml");
		return readExceptionMessageFromFile(exceptionFile.getPath());
    }
	
	private static ExceptionMessage readExceptionMessageFromFile(String fileName) {
		try {
			SerializationContext cxt = null;
			// read the exception message from the file.
			String fname = new File(fileName).getName();
			// Strips the four-character ".xml" suffix: "TransformException.xml" gives
			// "TransformException".
			fname = fname.substring(0, fname.length() - 4);
			ExceptionMessage ex = new ExceptionMessage(fname);
			ExceptionFormatXML xmlReader = new ExceptionFormatXML();
			xmlReader.read(ex.getExceptionFormat(), fileName, cxt);
			addSystemExceptionMessage(ex);
			return ex;
		}
		catch (SerialException e) {
			log.error("Error reading formula config file " + fileName + ". " + e.getMessage());
			log.debug("Stack Trace:", e);
		}
		catch (Exception e) {
			log.error("Error reading formula config file " + fileName + ". " + e.getMessage());
			log.debug("Stack Trace:", e);
		}
		// Any read failure is logged and yields null.
		return null;
	}
	
	private static void addSystemExceptionMessage(ExceptionMessage ex) {
		// First registration wins. An instance read later under the same name is returned to its
		// caller but not stored.
		if (!systemsExceptionMessages.containsKey(ex.getMessageName())) {
			ex.setSystemException(true);
			systemsExceptionMessages.put(ex.getMessageName(), ex);
		}
	}
	
	public static List getSystemExceptionMessages() {
		return new ArrayList(systemsExceptionMessages.values());
	}
	
	/**
	 * Must stay above the static block. Static initializers run in text order, so moving these
	 * below it would reset the map and flag after the block has filled them.
	 */
	static Map systemsExceptionMessages = new HashMap();
	static boolean initialized = false;
	
	public final static String TRANSFORM_EXCEPTION = "TransformException";
	public final static String EXCEPTION_OBJECT = "ExceptionObject";
	public final static String VALIDATION_EXCEPTION = "ValidationException";
	
	static {
		// TransformException is read from the "exception" config directory.
		// "ExceptionObject" gets the same format as TransformException.
		// TransformException is the BaseExceptionFormat for all other exceptions.
		
		readExceptionMessage(TRANSFORM_EXCEPTION);
		// TransformException is read first because every other ExceptionMessage takes its format
		// as base. If its file cannot be read, this is null and class initialization fails.
		ExceptionMessage transExMessage = getTransformExceptionMessage();
		
		// ExceptionObject has no file of its own; importFrom copies TransformException's fields
		// into it.
		ExceptionMessage eobjMessage = new ExceptionMessage("ExceptionObject");
		(new DataFormatUpdater()).importFrom(eobjMessage.getExceptionFormat(), transExMessage.getExceptionFormat());
		
		//add the ExceptionObject System exception to the system exception list
		addSystemExceptionMessage(eobjMessage);
		// Names already registered keep their existing entry.
		readSystemExceptions();
		// Set last, so lookups made during this block can still fall back to reading files.
		initialized = true;
	}

}
