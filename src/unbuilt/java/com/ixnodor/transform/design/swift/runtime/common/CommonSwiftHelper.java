/*
 * Converts between raw SWIFT messages and ExternalObject data. Field definitions are loaded from
 * the classpath resource /SwiftField.xml into one SwiftFieldManager, which each instance shares
 * between its writer and its parser. The static parse and serialize methods borrow an instance
 * from one of two separate pools and return it in a finally block. The instance methods route
 * errors into a cascading exception handler and then throw them all together as one
 * TransformException. Serialization output may come back as a nested mix of arrays, strings,
 * buffers and bytes, which appendToMessage flattens into the RawMessage.
 */
package com.ixnodor.transform.design.swift.runtime.common;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.GenericObjectFactory;
import com.ixnodor.transform.lang.GenericObjectPool;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextWrapper;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CommonSwiftHelper {
	
	/**
	 * Both collaborators are built on the same field manager, so the parser and the writer resolve
	 * tags against the same definitions.
	 */
	CommonSwiftWriter commonSwiftWriter;
	CommonSwiftParser commonSwiftParser;
	
	private SwiftFieldManager swiftFieldManager;
    private static Log log = LogFactory.getLog(CommonSwiftHelper.class);
	
	/**
	 * Every construction reads and parses the XML resource again. Any failure is wrapped in a
	 * TransformException that keeps the original as its cause.
	 */
	public CommonSwiftHelper() throws TransformException {
		try {
			this.swiftFieldManager = readXML();
		} catch(Exception e) {
			throw new TransformException(e.getMessage(), e);
		}
		this.commonSwiftWriter = new CommonSwiftWriter(this.swiftFieldManager);
		this.commonSwiftParser = new CommonSwiftParser(this.swiftFieldManager);
	}
	
	static SwiftFieldManager readXML() throws IOException, ParserConfigurationException, SAXException {
		// The resource is looked up from the classpath root.
		InputStream stream = CommonSwiftWriter.class.getResourceAsStream("/SwiftField.xml");
		SwiftFieldManager manager = new SwiftFieldManager("swift");
	    SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
	    Document doc = SwiftFieldsFormatXML.createDocument(stream);
	    stream.close();
	    Element docElm = doc.getDocumentElement();
	    // Only SwiftFieldDef children of the document element are read, in document order, and
	    // each one is registered with the manager.
	    NodeList childElements = DesignElementXML.getChildElementsByTagName(docElm, "SwiftFieldDef");
	    for(int i = 0; i < childElements.getLength(); i++) {
	    	Element fieldDefElm = (Element) childElements.item(i);
	    	SwiftFieldDef fieldDef = swiftFieldsFormatXML.readSwiftFieldDef(fieldDefElm, SwiftTypeOptions.DEFAULT);
	    	manager.addFieldDef(fieldDef);
	    }
	    // The modified flag is cleared after loading, so the freshly read definitions start out in
	    // the unmodified state.
	    manager.setModified(false);
	    return manager;
	}
	
	
	public void parseImpl(RawMessage rawMessage, DataObject messageObject, TransformContext cxt) throws TransformException {
		// The cast requires messageObject to be an ExternalObject. The parser reads its header,
		// trailer and data from this object, so the object must be set before parse is called.
		this.commonSwiftParser.setOutputObject((ExternalObject) messageObject);
		ExceptionHandler.CascadingExceptionHandler exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
		this.commonSwiftParser.parse(rawMessage, exceptionHandler, new TransformContextWrapper(cxt));
		// Errors gathered by the handler during parsing surface only here, after parse returns,
		// and all of them go into a single TransformException.
		if (exceptionHandler.hasExceptions()) {
			throw new TransformException(exceptionHandler.getExceptions());
		}
	}
	
	/**
	 * The written output is appended before the collected errors are checked. When this throws,
	 * outputMessage may already hold partial output. A RemoteException is logged here and
	 * rethrown as a TransformException.
	 */
	public void serializeImpl(DataObject messageObject, RawMessage outputMessage, TransformContext cxt) throws TransformException {
		try {
			ExceptionHandler.CascadingExceptionHandler exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
			Object toRet = this.commonSwiftWriter.write((ExternalObject) messageObject, exceptionHandler, new TransformContextWrapper(cxt));
			appendToMessage(toRet, outputMessage);
			if (exceptionHandler.hasExceptions()) {
				throw new TransformException(exceptionHandler.getExceptions());
			}
	    } catch (TransformException e) {
	    	throw e;
	    } catch (RemoteException e) {
	        log.error(e.getMessage(), e);
	        throw new TransformException(e.getMessage(), e);
	    }
	}
	
	public static void appendToMessage(Object data, RawMessage outputMessage) throws TransformException, RemoteException {
		// Arrays are flattened recursively and null entries are skipped. For example, {"ab", null,
		// {bytes}} appends "ab" and then the bytes. A value of any type not listed here is ignored
		// without error.
		if(data instanceof Object[]) {
	    	Object messageParts[] = (Object[]) data;
	    	for(int i = 0; i < messageParts.length; i++) {
	    		if(messageParts[i] != null) {
	    			appendToMessage(messageParts[i], outputMessage);
	    		}
	    	}
	    } else if(data instanceof RawMessage) {
	      	outputMessage.append((RawMessage) data);
	    } else if(data instanceof byte[]) {
	    	outputMessage.append(((byte[]) data));
	    } else if(data instanceof Binary) {
	    	Binary binaryData = (Binary) data;
	    	// A Binary is appended as the bytes returned by getAsBytes.
	    	outputMessage.append((binaryData).getAsBytes());
	    } else if(data instanceof String) {
	    	outputMessage.append((String) data);
	    } else if(data instanceof StringBuffer) {
	    	outputMessage.append(((StringBuffer) data).toString());
	    } else if(data instanceof FastStringBuffer) {
	    	outputMessage.append(((FastStringBuffer) data).toString());
	    } else if((data instanceof char[])) {
	        // A char array is appended as a String built from its characters.
	        outputMessage.append(new String((char[]) data));
	    }
	}
	
	/**
	 * Parsing and serializing draw on separate pools, so an instance borrowed for one operation
	 * never comes from the other operation's pool.
	 */
	static GenericObjectPool genericParseObjectFactory = new GenericObjectPool(new GenericObjectFactory(CommonSwiftHelper.class));
	
	static GenericObjectPool genericSerializeObjectFactory = new GenericObjectPool(new GenericObjectFactory(CommonSwiftHelper.class));
	
	public static void parse(RawMessage rawMessage, DataObject messageObject, TransformContext cxt) throws TransformException {
		CommonSwiftHelper commonSwiftHelper = create(genericParseObjectFactory);
		try {
			commonSwiftHelper.parseImpl(rawMessage, messageObject, cxt);
		
		} finally {
			// The release sits in a finally block, so the instance goes back to its pool even when
			// parsing throws.
			release(genericParseObjectFactory, commonSwiftHelper);
		}
	}
	
	public static void serialize(DataObject messageObject, RawMessage outputMessage, TransformContext cxt) throws TransformException {
		CommonSwiftHelper commonSwiftHelper = create(genericSerializeObjectFactory);
		try {
			commonSwiftHelper.serializeImpl(messageObject, outputMessage, cxt);
		} finally {
			// As in parse, the instance is released even when serialization fails.
			release(genericSerializeObjectFactory, commonSwiftHelper);
		}
	}

	private static void release(GenericObjectPool genericObjectFactory, CommonSwiftHelper objectFromPool) {
		genericObjectFactory.releaseObjectToPool(objectFromPool );
	}

	/**
	 * Reflection errors raised while the pool obtains an instance are rethrown as
	 * TransformException, with the original kept as the cause.
	 */
	private static CommonSwiftHelper create(GenericObjectPool genericObjectFactory) throws TransformException {
		CommonSwiftHelper objectFromPool = null;
		try {
			objectFromPool = (CommonSwiftHelper) genericObjectFactory.getObjectFromPool();
		} catch (IllegalAccessException e1) {
			throw new TransformException(e1.getMessage(), e1);
		} catch (InstantiationException e1) {
			throw new TransformException(e1.getMessage(), e1);
		}
		return objectFromPool;
	}

}
