/*
 * Parses a SWIFT message into a caller-supplied data object, or writes such an object back out to
 * a raw message. Each instance loads its own field definitions from the SwiftField.xml classpath
 * resource and shares them between one CommonSwiftWriter and one CommonSwiftParser. The static
 * parse and serialize methods obtain an instance from one of two GenericObjectPools, run parseImpl
 * or serializeImpl on it, and hand it back in a finally block. Writer output, which may be a
 * nested array of parts, is flattened into the RawMessage by appendToMessage.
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
	 * Writer and parser are built from the same field manager; the parser also holds per-call
	 * state, so one instance serves one call at a time.
	 */
	CommonSwiftWriter commonSwiftWriter;
	CommonSwiftParser commonSwiftParser;
	private SwiftFieldManager swiftFieldManager;
	/**
	 * Static fields initialize in textual order, so this initializer sets commonSwiftHelperClass
	 * before its declaration below is reached; that declaration has no initializer and so keeps
	 * the value, and the second pool reuses it.
	 */
	static GenericObjectPool genericParseObjectFactory = new GenericObjectPool(
			new GenericObjectFactory((CommonSwiftHelper.commonSwiftHelperClass == null ? (CommonSwiftHelper.commonSwiftHelperClass = loadClass("com.ixnodor.transform.design.swift.runtime.common.CommonSwiftHelper")) : CommonSwiftHelper.commonSwiftHelperClass)));
	static GenericObjectPool genericSerializeObjectFactory = new GenericObjectPool(
			new GenericObjectFactory((CommonSwiftHelper.commonSwiftHelperClass == null ? (CommonSwiftHelper.commonSwiftHelperClass = loadClass("com.ixnodor.transform.design.swift.runtime.common.CommonSwiftHelper")) : CommonSwiftHelper.commonSwiftHelperClass)));

	// Lazily resolved class references
	static Class commonSwiftWriterClass, commonSwiftHelperClass;
	/**
	 * Every new instance rereads and reparses SwiftField.xml; any failure there is rethrown as a
	 * TransformException, and the writer and parser are only built once the manager is loaded.
	 */
	public CommonSwiftHelper() throws TransformException {
		try {
			swiftFieldManager = readXML();
		} catch (Exception e) {
			throw new TransformException(e.getMessage(), e);
		}

		commonSwiftWriter = new CommonSwiftWriter(swiftFieldManager);
		commonSwiftParser = new CommonSwiftParser(swiftFieldManager);
	}

	static SwiftFieldManager readXML() throws IOException,
			ParserConfigurationException, SAXException {

		// The leading slash makes the resource name absolute, so it is looked up from the
		// classpath root through CommonSwiftWriter's class.
		InputStream resourceAsStream = (commonSwiftWriterClass == null ? (commonSwiftWriterClass = loadClass("com.ixnodor.transform.design.swift.runtime.common.CommonSwiftWriter"))
				: commonSwiftWriterClass).getResourceAsStream("/SwiftField.xml");

		SwiftFieldManager manager = new SwiftFieldManager("swift");

		SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
		Document doc = SwiftFieldsFormatXML.createDocument(resourceAsStream);
		resourceAsStream.close();
		Element docElm = doc.getDocumentElement();
		NodeList childElements = DesignElementXML.getChildElementsByTagName(
				docElm, "SwiftFieldDef");
		// Each SwiftFieldDef child element is read with default type options and registered on the
		// manager, in document order.
		for (int i = 0; i < childElements.getLength(); i++) {
			Element fieldDefElm = (Element) childElements.item(i);
			SwiftFieldDef fieldDef = swiftFieldsFormatXML.readSwiftFieldDef(
					fieldDefElm, SwiftTypeOptions.DEFAULT);
			manager.addFieldDef(fieldDef);
		}
		// Clears the modified flag after the bulk load, so the manager does not report the
		// definitions just added as changes.
		manager.setModified(false);
		return manager;
	}

	public void parseImpl(RawMessage rawMessage, DataObject messageObject,
			TransformContext cxt) throws TransformException {
		// The parser keeps this object as instance state; parseTextBlock fills it, so it must be
		// set before parse runs.
		commonSwiftParser.setOutputObject((ExternalObject) messageObject);

		// Parse errors are gathered by the handler instead of stopping at the first one, then
		// thrown together as one TransformException.
		ExceptionHandler.CascadingExceptionHandler exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
		commonSwiftParser.parse(rawMessage, exceptionHandler,
				new TransformContextWrapper(cxt));
		if (exceptionHandler.hasExceptions()) {
			throw new TransformException(exceptionHandler.getExceptions());
		}
	}

	public void serializeImpl(DataObject messageObject,
			RawMessage outputMessage, TransformContext cxt)
			throws TransformException {
		try {
			ExceptionHandler.CascadingExceptionHandler exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
			Object toRet = commonSwiftWriter.write(
					(ExternalObject) messageObject, exceptionHandler,
					new TransformContextWrapper(cxt));
			// Output is appended before the handler is checked, so outputMessage can already hold
			// written data when the collected exceptions are thrown.
			appendToMessage(toRet, outputMessage);
			if (exceptionHandler.hasExceptions()) {
				throw new TransformException(exceptionHandler.getExceptions());
			}
		} catch (TransformException e) {
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new TransformException(e.getMessage(), e);
		}
	}

	/**
	 * Arrays are flattened recursively in order and null entries skipped; for example, {"A", null,
	 * {bytes}} appends "A" then the bytes. A value matching none of the listed types, including a
	 * top-level null, appends nothing.
	 */
	public static void appendToMessage(Object data, RawMessage outputMessage)
			throws TransformException, RemoteException {
		if (data instanceof Object[]) {
			Object[] messageParts = ((Object[]) data);
			for (int i = 0; i < messageParts.length; i++) {
				if (messageParts[i] != null)
					appendToMessage(messageParts[i], outputMessage);
			}
		} else if (data instanceof RawMessage)
			outputMessage.append((RawMessage) data);
		else if (data instanceof byte[])
			outputMessage.append((byte[]) data);
		else if (data instanceof Binary)
			outputMessage.append(((Binary) data).getAsBytes());
		else if (data instanceof String)
			outputMessage.append((String) data);
		else if (data instanceof StringBuffer)
			outputMessage.append(((StringBuffer) data).toString());
		else if (data instanceof FastStringBuffer)
			outputMessage.append(((FastStringBuffer) data).toString());
		else if (data instanceof char[]) {
			outputMessage.append(new String((char[]) data));
		}
	}

	public static void parse(RawMessage rawMessage, DataObject messageObject,
			TransformContext cxt) throws TransformException {
		// The finally block hands the instance back to the same pool even when parsing throws;
		// parse and serialize draw from separate pools.
		CommonSwiftHelper commonSwiftHelper = create(genericParseObjectFactory);
		try {
			commonSwiftHelper.parseImpl(rawMessage, messageObject, cxt);
		} finally {
			release(genericParseObjectFactory, commonSwiftHelper);
		}
	}

	public static void serialize(DataObject messageObject,
			RawMessage outputMessage, TransformContext cxt)
			throws TransformException {
		CommonSwiftHelper commonSwiftHelper = create(genericSerializeObjectFactory);
		try {
			commonSwiftHelper.serializeImpl(messageObject, outputMessage, cxt);
		} finally {
			release(genericSerializeObjectFactory, commonSwiftHelper);
		}
	}

	private static void release(GenericObjectPool genericObjectFactory,
			CommonSwiftHelper objectFromPool) {
		genericObjectFactory.releaseObjectToPool(objectFromPool);
	}

	/**
	 * Reflective instantiation errors raised while the pool creates an instance surface as
	 * TransformException.
	 */
	private static CommonSwiftHelper create(
			GenericObjectPool genericObjectFactory) throws TransformException {
		CommonSwiftHelper objectFromPool = null;
		try {
			objectFromPool = (CommonSwiftHelper) genericObjectFactory.getObjectFromPool();
			return objectFromPool;
		} catch (IllegalAccessException e) {
			throw new TransformException(e.getMessage(), e);
		} catch (InstantiationException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so this can be called
	 * from static field initializers.
	 */
	static Class loadClass(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
