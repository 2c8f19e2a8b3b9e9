package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.io.FilenameUtils;
import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.PropertyMap;
import com.ixnodor.transform.runtime.RawInputMessage;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawOutputMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.VariantGeneric;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.runtime.collection.StringList;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Set;

/**
 * This class provides functions that help process message objects such as
 * PropertyMap and RawMessage for formula.
 *  
 */
public class MessageFunctions {
	/**
	 * These classes are instantiated by name through createInstance, so they are resolved only
	 * when a file or cached message is created. If a class is absent, that call fails with a
	 * TransformException.
	 */
	public static final String FILE_INPUT_SOURCE_CLASS =
		"com.ixnodor.transform.runtime.FileInputSource";
	public static final String FILE_INPUT_OUTPUT_MESSAGE_CLASS =
		"com.ixnodor.transform.runtime.FileInputOutputMessage";

	// Possible file open modes
	public static final String READ_FLAG = "r";
	public static final String WRITE_FLAG = "w";
	public static final String READ_WRITE_FLAG = "rw";

	// Property functions

	public static String getPropertyType(PropertyMap message, String propertyName) {
		// Returns "" for a missing property or a type not listed here, such as Long, even though
		// long properties can be set below.
		Object prop = message.getProperty(propertyName);
		if (prop instanceof String) {
			return DesignerTypes.STRING_TYPE.getName();
		} else if (prop instanceof Integer) {
			return DesignerTypes.INT_TYPE.getName();
		} else if (prop instanceof Float) {
			return DesignerTypes.FLOAT_TYPE.getName();
		} else if (prop instanceof Double) {
			return DesignerTypes.DOUBLE_TYPE.getName();
		} else if (prop instanceof Date) {
			return DesignerTypes.DATE_TIME_TYPE.getName();
		} else if (prop instanceof Boolean) {
			return DesignerTypes.BOOLEAN_TYPE.getName();
		} else {
			return "";
		}
	}

	public static int getProperty(PropertyMap message, String propertyName, int value) {
		value = message.getIntProperty(propertyName, value);
		return value;
	}

	public static long getProperty(PropertyMap message, String propertyName, long value) {
		value = message.getLongProperty(propertyName, value);
		return value;
	}

	public static double getProperty(PropertyMap message, String propertyName, double value) {
		value = message.getDoubleProperty(propertyName, value);
		return value;
	}

	public static float getProperty(PropertyMap message, String propertyName, float value) {
		// No float accessor is used; the value is read as a double and narrowed, so precision
		// beyond float is dropped.
		value = (float) message.getDoubleProperty(propertyName, value);
		return value;
	}

	public static boolean getProperty(PropertyMap message, String propertyName, boolean value) {
		value = message.getBooleanProperty(propertyName, value);
		return value;
	}

	public static Date getProperty(PropertyMap message, String propertyName, Date value) {
		value = message.getDateProperty(propertyName, value);
		return value;
	}

	public static String getProperty(PropertyMap message, String propertyName, String value) {
		value = message.getStringProperty(propertyName, value);
		return value;
	}

	public static String getProperty(PropertyMap message, String propertyName) {
		String value = message.getStringProperty(propertyName, null);
		// A missing property reads as "" here, unlike the three-argument overload, which takes the
		// default from the caller.
		return value != null ? value : ""; 
	}

	public static Variant getObjectProperty(PropertyMap message, String propertyName) {
		Object value = message.getProperty(propertyName, null);
		// A missing property yields a null Variant, not one wrapping null.
		return value != null ? new VariantGeneric(value) : null;
	}

	public static PropertyMap getProperties(PropertyMap message, String propertyName) {
		return message.getProperties(propertyName);
	}

	public static void setProperty(PropertyMap message, String propertyName, String propertyValue) {
		message.setStringProperty(propertyName, propertyValue);
	}

	public static void setProperty(PropertyMap message, String propertyName, int propertyValue) {
		message.setIntProperty(propertyName, propertyValue);
	}

	public static void setProperty(PropertyMap message, String propertyName, long propertyValue) {
		message.setLongProperty(propertyName, propertyValue);
	}

	public static void setProperty(PropertyMap message, String propertyName, double propertyValue) {
		message.setDoubleProperty(propertyName, propertyValue);
	}

	public static void setProperty(PropertyMap message, String propertyName, float propertyValue) {
		message.setProperty(propertyName, Wrapper.box(propertyValue));
	}

	public static void setProperty(PropertyMap message, String propertyName, boolean propertyValue) {
		message.setBooleanProperty(propertyName, propertyValue);
	}

	public static void setProperty(PropertyMap message, String propertyName, Date propertyValue) {
		message.setDateProperty(propertyName, propertyValue);
	}

	public static void setObjectProperty(PropertyMap message, String propertyName, Variant propertyValue) {
		// A null Variant is passed on as a null value; removeProperty is the call that deletes an
		// entry.
		if (propertyValue != null)
			message.setProperty(propertyName, propertyValue.getValue());
		else
			message.setProperty(propertyName, null);
	}


	public static void removeProperty(PropertyMap message, String propertyName) {
		message.removeProperty(propertyName);
	}

	public static void clearProperties(PropertyMap message) {
		message.clearProperties();
	}

	public static void putProperties(PropertyMap dest, PropertyMap sec) {
		dest.putProperties(sec);
	}

	public static int getPropertyCount(PropertyMap message) {
		return message.getPropertyCount();
	}

	public static boolean hasProperty(PropertyMap message, String propertyName) {
		return message.hasProperty(propertyName);
	}

	public static StringList getPropertyNames(PropertyMap message) {
		return message.getPropertyNames();		 
	}

	public static StringList getPropertyNames(PropertyMap message, final String wildCard) {
		return message.getPropertyNames(new PropertyMap.PropertyNameFilter() {
			@Override
			public boolean match(String name) {
				return FilenameUtils.wildcardMatch(name, wildCard);
			}
		});		 
	}

	// Raw message functions

	/**
	 * Returns the name of the raw message
	 *  
	 */
	 
	public static String getName(RawMessage message) {
		return message.getName();
	}

	public static void setName(RawMessage message, String name) {
		message.setName(name);
	}

	public static String getEncoding(RawMessage message) {
		return message.getEncoding();
	}

	public static void setEncoding(RawMessage message, String name) {
		message.setEncoding(name);
	}

	public static StringList getAttachmentNames(RawMessage message) {
		Set names = message.getAttachmentNames();
		// The names come out in the set's iteration order.
		return new StringList((String[]) names.toArray(new String[names.size()]));
	}

	public static RawMessageList getAttachments(RawMessage message) {
		return message.getAttachments();
	}

	public static RawMessage getAttachment(RawMessage message, String name) {
		return message.getAttachment(name);
	}

	public static boolean hasAttachment(RawMessage message, String name) {
		return message.hasAttachment(name);
	}

	public static void setAttachment(RawMessage message, String name, RawMessage attachment) {
		message.addAttachment(name, attachment);
	}

	public static RawMessage toRawMessage(byte[] bytes) {
		return new ByteArrayInputSource(bytes);
	}

	public static RawMessage toRawMessage(byte[] bytes, String encoding) {
		ByteArrayInputSource byteArrayInputSource = new ByteArrayInputSource(bytes);
		byteArrayInputSource.setEncoding(encoding);
		return byteArrayInputSource; 
	}

	public static RawMessage toRawMessage(String value) {
		return new StringInputSource(value);		
	}

	public static RawMessage toRawMessage(String value, String encoding) {
		StringInputSource stringInputSource = new StringInputSource(value);
		stringInputSource.setEncoding(encoding);
		return stringInputSource;		
	}

	/**
	 * Creates an input message that reads the file. The file will be opened for
	 * read.
	 * 
	 * @param fileName
	 *            File name to read
	 * @return Input raw message
	 * @throws TransformException
	 *             Unable to open the file for read
	 *  
	 */
	 
	public static RawMessage newFileMessage(String fileName)
		throws TransformException {
		// Leading and trailing whitespace is not part of the opened path. A null name fails here
		// with NullPointerException.
		fileName = fileName.trim();
		return (RawMessage) createInstance(FILE_INPUT_SOURCE_CLASS, new Object[] { fileName });
	}

	/**
	 * Creates a message for the file, opened in the specified mode.
	 * 
	 * @param fileName File name to open
	 * @param mode File mode in which the file will be open. For values of the mode,
	 *  {@link #READ_FLAG READ_FLAG} or {@link #WRITE_FLAG WRITE_FLAG} or 
	 *     {@link #READ_WRITE_FLAG READ_WRITE_FLAG} values can be used. 
	 * @return Raw message for the file
	 * @throws TransformException
	 *             Unable to open the file or unsupported mode
	 *  
	 */
	 
	public static RawMessage newFileMessage(String fileName, String mode)
		throws TransformException {
		fileName = fileName.trim();
		// The mode must match one of the flags exactly, case included. A null mode throws
		// NullPointerException from the String switch; any other value reaches the exception
		// below.
		switch (mode) {
			case READ_FLAG :
				return (RawMessage) createInstance(FILE_INPUT_SOURCE_CLASS, new Object[] { fileName });
			case WRITE_FLAG :
				// Write mode deletes any existing file before opening; read-write does not. The
				// boolean result of delete is ignored, so a file that cannot be deleted is still
				// opened.
				new File(fileName).delete();
				return (RawMessage) createInstance(FILE_INPUT_OUTPUT_MESSAGE_CLASS, new Object[] { fileName });
			case READ_WRITE_FLAG :
				return (RawMessage) createInstance(FILE_INPUT_OUTPUT_MESSAGE_CLASS, new Object[] { fileName });
		}

		throw new TransformException("Unsupported file open mode "+mode);
	}

	/**
	 * Creates a message for the file, opened in the specified mode.
	 * 
	 * @param fileName File name to open
	 * @param mode File mode in which the file will be open. For values of the mode,
	 *  {@link #READ_FLAG READ_FLAG} or {@link #WRITE_FLAG WRITE_FLAG} or 
	 *     {@link #READ_WRITE_FLAG READ_WRITE_FLAG} values can be used. 
	 * @param encoding Encoding of the message.
	 * @return Raw message for the file
	 * @throws TransformException
	 *             Unable to open the file or unsupported mode
	 *  
	 */
	 
	public static RawMessage newFileMessage(String fileName, String mode, String encoding)
		throws TransformException {
		RawMessage rawMessage = newFileMessage(fileName, mode);
		rawMessage.setEncoding(encoding);
		return rawMessage;
	}

	/**
	 * Creates a cached message
	 * @return Cached raw message
	 * @throws TransformException If an error occurs while creating a temporary
	 * message storage
	 *  
	 */
	 
	public static RawMessage newCachedMessage() throws TransformException {
		return newCachedMessage(RawMessage.PLATFORM_DEFAULT_ENCODING);
	}
	
	/**
	 * Creates a cached message
	 * @param encoding Encoding of the message
	 * @return Cached raw message
	 * @throws TransformException If an error occurs while creating a temporary
	 * message storage
	 */
	 
	public static RawMessage newCachedMessage(String encoding) throws TransformException {
		// A null encoding fails in createInstance, which needs each argument's runtime class to
		// pick the constructor.
		return (RawMessage) createInstance("com.ixnodor.transform.runtime.CachedMessage", new Object[] { encoding });		
	}

	/**
	 * Creates an output message
	 * @return Memory raw message
	 *  
	 */
	 
	public static RawMessage newMessage() {
		return new MemoryRawOutputMessage(RawMessage.PLATFORM_DEFAULT_ENCODING);
	}

	/**
	 * Creates an output message with specified encoding
	 * @param encoding Output message encoding 
	 * @return Memory raw message
	 *  
	 */
	 
	public static RawMessage newMessage(String encoding) {
		return new MemoryRawOutputMessage(encoding);
	}

	/**
	 * Closes the specified raw message
	 * @param message Message to close  
	 * @throws TransformException Unable to dispose the message
	 *  
	 */
	 
	public static void close(RawMessage message) throws TransformException {
		message.dispose();
	}

	/**
	 * Appends a variant to the message
	 * @param message Raw output message to append to
	 * @param variant Variant to append. Depending on the variant type, it will be
	 * interpreted as binary, string, sub-message, or formatted by its type.
	 * @throws TransformException
	 *  
	 */
	 
	public static void append(RawMessage message, Variant variant) throws TransformException {
		// The checks run in this order. Any other value is written as the text its Variant type
		// formats it to.
		Object value = variant.getValue();
		if (value instanceof String) {
			append(message, (String) value);
		} else if (value instanceof byte[]) {
			append(message, (byte[]) value);
		} else if (value instanceof RawMessage) {
			append(message, (RawMessage) value);
		} else {
			append(message, variant.getType().format(value));
		}
	}

	/**
	 * Appends bytes to the message
	 * @param message Raw output message to append to
	 * @param bytes Bytes to append   
	 * @throws TransformException
	 *  
	 */
	 
	public static void append(RawMessage message, byte[] bytes) throws TransformException {
		toRawOutputMessage(message).append(bytes);
	}

	/**
	 * Appends a string to the message
	 * @param message Raw output message to append to
	 * @param bytes String to append   
	 * @throws TransformException
	 *  
	 */
	 
	public static void append(RawMessage message, String bytes) throws TransformException {
		toRawOutputMessage(message).append(bytes);
	}

	/**
	 * Appends another message to the message
	 * @param message Raw output message to append to
	 * @param other Other message to append
	 * @throws TransformException
	 *  
	 */
	 
	public static void append(RawMessage message, RawMessage other) throws TransformException {
		toRawOutputMessage(message).append(other);
	}

	/**
	 * Returns the text as string
	 * @param message Raw message to return
	 * @return Raw message as a string 
	 * @throws TransformException
	 *  
	 */
	 
	public static String toText(RawMessage message) throws TransformException {
		return toRawInputMessage(message).getAsString();
	}

	/**
	 * Returns the text as string
	 * @param message Raw message to return
	 * @param encoding Encoding to use to convert message to a string
	 * @return Raw message as a string 
	 * @throws TransformException
	 *  
	 */
	 
	public static String toText(RawMessage message, String encoding) throws TransformException {
		return toRawInputMessage(message).getAsString(encoding);
	}

	/**
	 * Returns message as a byte array
	 * @param message Raw message
	 * @return Message as a byte array
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] toBinary(RawMessage message) throws TransformException {
		return toRawInputMessage(message).getAsBytes();
	}

	private static RawOutputMessage toRawOutputMessage(RawMessage message) throws TransformException {
		// No conversion is attempted: the message must already be an output message, otherwise the
		// formatted exception is thrown.
		if (message instanceof RawOutputMessage) {
			return (RawOutputMessage) message;
		} else {
			throw TransformException.createFormatted("SRT588");
		}
	}

	public static RawInputMessage toRawInputMessage(RawMessage message) throws TransformException {
		// No conversion is attempted: the message must already be an input message, otherwise the
		// formatted exception is thrown.
		if (message instanceof RawInputMessage) {
			return (RawInputMessage) message;
		} else {
			throw TransformException.createFormatted("SRT589");
		}
	}

	/**
	 * Returns length of message
	 * @param source Raw message
	 * @return Message length
	 * @throws TransformException
	 *  
	 */
	 
	public static int length(RawMessage source) throws TransformException {
		return source.getLength();		
	}

	/**
	 * Returns length of message
	 * @param source Raw message
	 * @return Message length
	 * @throws TransformException
	 *  
	 */
	 
	public static long longLength(RawMessage source) throws TransformException {
		return source.getLongLength();		
	}

	/**
	 * Byte at the specified position of the message
	 * @param message Raw message
	 * @param index Index of the byte. 
	 * @return Byte at the specified index or -1 if no byte exists at index.
	 * @throws TransformException Wrong index
	 *  
	 */
	 
	public static int byteAt(RawMessage message, int index) throws TransformException {
		return message.getByte(index);		
	}

	/**
	 * Returns byte at the specified position
	 *  
	 */
	 
	public static int byteAt(RawMessage message, long index) throws TransformException {
		return message.getByte(index);		
	}
	
	/**
	 * Returns left part of the message
	 * @param source Raw message
	 * @param num_chars Number of characters from left 
	 * @return Number of bytes or whole message length if
	 * it is less than num_chars
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] left(RawMessage source, int num_chars) throws TransformException {
		// Despite the parameter name, the count is in bytes.
		return mid(source, 0L, num_chars);
	}

	/**
	 * Returns right part of the message
	 * @param source Raw message
	 * @param num_chars Number of characters from right
	 * @return Bytes at right of the specified length.
	 * In case of wrong num_chars, it will be trimmed to be within message length.
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] right(RawMessage source, int num_chars)
		throws TransformException {
		// The start is the length minus the count, and mid clamps a negative start to 0. Example:
		// with length 10, right(4) reads bytes 6 to 9, and right(15) starts at 0 and returns all
		// 10 bytes.
		return mid(source, source.getLongLength() - num_chars, num_chars);
	}

	/**
	 * Returns sub message from the specified start index
	 * @param source Raw message
	 * @param start_index Index from where to read
	 * @param num_chars Number of bytes to read
	 * @return Bytes from the specified index
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] mid(RawMessage source, int start_index, int num_chars) throws TransformException {
		return mid(source, (long) start_index, num_chars); 
	}

	/**
	 * Returns sub message from the specified start index
	 * @param source Raw message
	 * @param start_index Index from where to read
	 * @param num_chars Number of bytes to read
	 * @return Bytes from the specified index
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] mid(RawMessage source, long start_index, int num_chars) throws TransformException {
		RawInputMessage message = toRawInputMessage(source);
		// A negative start is clamped to 0 and a negative count gives an empty array, so neither
		// throws.
		if (start_index < 0)
			start_index = 0;
		if (num_chars < 0)
			return BinaryFunctions.ZERO_BYTES;
		byte[] toRet = new byte[num_chars];
		int lengthRead = message.getBytes(start_index, toRet, 0, num_chars);
		// Near the end fewer bytes may be read, so the result is cut down to the bytes actually
		// read. Example: with length 10, mid(7, 5) reads 3 and returns a 3-byte array.
		if (lengthRead < num_chars) {
			// Create a new smaller length
			byte[] newBuf = new byte[lengthRead];
			System.arraycopy(toRet, 0, newBuf, 0, lengthRead);
			toRet = newBuf;
		}
		return toRet;
	}

	/**
	 * Returns sub message from the specified start index
	 * @param source Raw message
	 * @param start_index Index to start with
	 * @return Sub message
	 * @throws TransformException
	 *  
	 */
	 
	public static RawMessage subMessage(RawMessage source, int start_index) throws TransformException {
		// Passes -1 straight to subMessageImpl, which skips the negative-count check in the
		// three-argument overload. How -1 is handled is up to source.subMessage.
		return subMessageImpl(source, start_index, -1);		
	}

	/**
	 * Returns sub message from the specified start index of the given length
	 * @param source Raw message
	 * @param start_index Index to start with
	 * @param num_chars Number of chars to extract
	 * @return Sub message
	 * @throws TransformException
	 *  
	 */
	 
	public static RawMessage subMessage(RawMessage source, int start_index, int num_chars) throws TransformException {
		return subMessage(source, (long) start_index, num_chars);
	}

	/**
	 * Returns sub message from the specified start index of the given length
	 * @param source Raw message
	 * @param start_index Index to start with
	 * @param num_chars Number of chars to extract
	 * @return Sub message
	 * @throws TransformException
	 *  
	 */
	 
	public static RawMessage subMessage(RawMessage source, long start_index, int num_chars) throws TransformException {
		if (num_chars < 0)
			return new ByteArrayInputSource(BinaryFunctions.ZERO_BYTES);
		return subMessageImpl(source, start_index, num_chars);		
	}

	private static RawMessage subMessageImpl(RawMessage source, long start_index, int num_chars) throws TransformException {
		start_index = Math.max(start_index, 0);
		return source.subMessage(start_index, num_chars);		
	}
	
	/**
	 * Returns first occurrence of a character 
	 * @param message Message to scan
	 * @param charToFind Character to find
	 * @return Character position in the message or -1 if not found
	 * @throws TransformException
	 *  
	 */
	 
	public static int findFirst(RawMessage message, char charToFind) throws TransformException {
		return findFirst(message, charToFind, 0);
		
	}

	/**
	 * Returns first occurrence of a character 
	 * @param message Message to scan
	 * @param charToFind Character to find
	 * @param start_index Start search from this position
	 * @return Character position in the message or -1 if not found
	 * @throws TransformException
	 *  
	 */
	 
	public static int findFirst(RawMessage message, char charToFind, int start_index) throws TransformException {
		// The long position is narrowed to int: -1 stays -1, but positions beyond
		// Integer.MAX_VALUE do not fit.
		return (int) findFirst(message, charToFind, (long) start_index);		
	}

	/**
	 * Returns first occurrence of a character 
	 * @param message Message to scan
	 * @param charToFind Character to find
	 * @param start_index Start search from this position
	 * @return Character position in the message or -1 if not found
	 * @throws TransformException
	 *  
	 */
	 
	public static long findFirst(RawMessage message, char charToFind, long start_index) throws TransformException {
		// A null message reads as not found rather than as an error.
		if (message == null)
			return -1;
		start_index = Math.max(start_index, 0);
		return indexOf(message, charToFind, start_index);		
	}

	/**
	 * Returns first occurrence of the string
	 * @param message Message to scan
	 * @param toFind String to find
	 * @return Position of the string in the message or -1 if not found
	 * @throws TransformException
	 *  
	 */
	 
	public static int findFirst(RawMessage message, String toFind) throws TransformException {
		return findFirst(message, toFind, 0);		
	}

	/**
	 * Returns first occurrence of the string
	 * @param message Message to scan
	 * @param toFind String to find
	 * @param start_index Start search from this position
	 * @return Position of the string in the message or -1 if not found
	 * @throws TransformException
	 *  
	 */
	 
	public static int findFirst(RawMessage message, String toFind, int start_index) throws TransformException {
		return (int) findFirst(message, toFind, (long) start_index);		
	}

	/**
	 * Returns first occurrence of the string
	 * @param message Message to scan
	 * @param toFind String to find
	 * @param start_index Start search from this position
	 * @return Position of the string in the message or -1 if not found
	 * @throws TransformException
	 *  
	 */
	 
	public static long findFirst(RawMessage message, String toFind, long start_index) throws TransformException {
		if (message == null)
			return -1;
		start_index = Math.max(start_index, 0);
		try {
			// The search string is encoded with the message's own encoding so the byte comparison
			// lines up with the stored text. An unsupported encoding is rethrown as a formatted
			// exception with the original attached.
			byte[] sequence = CharBinaryBuffer.stringToBytes(toFind, message.getEncoding());
			return indexOf(message, sequence, start_index);
		} catch (UnsupportedEncodingException e) {
			TransformException tre = TransformException.createFormatted("SRT593", message.getEncoding());
			tre.setDetail(e);
			throw tre;
		}
	}

	/**
	 * Finds the first occurrence of any string in the list
	 * @param message Message to find in
	 * @param toFind List of strings to find
	 * @return Position of the found string or -1
	 * @throws TransformException
	 *  
	 */
	 
	public static int findFirst(RawMessage message, StringList toFind) throws TransformException {
		return findFirst(message, toFind, 0);		
	}

	/**
	 * Finds the first occurrence of any string in the list
	 * @param message Message to find in
	 * @param toFind List of strings to find
	 * @param start_index Start search from this position
	 * @return Position of the found string or -1
	 * @throws TransformException
	 *  
	 */
	 
	public static int findFirst(RawMessage message, StringList toFind, int start_index) throws TransformException {
		return (int) findFirst(message, toFind, (long) start_index);		
	}

	/**
	 * Finds the first occurrence of any string in the list
	 * @param message Message to find in
	 * @param toFind List of strings to find
	 * @param start_index Start search from this position
	 * @return Position of the found string or -1
	 * @throws TransformException
	 *  
	 */
	 
	public static long findFirst(RawMessage message, StringList toFind, long start_index) throws TransformException {
		if (message == null)
			return -1;
		start_index = Math.max(start_index, 0);
		String encoding = message.getEncoding();
		try {
			// Every string is encoded once up front rather than at each position.
			byte[][] sequences = prepareByteSequences(toFind, encoding);
			return indexOf(message, sequences, start_index);
		} catch (UnsupportedEncodingException e) {
			TransformException tre = TransformException.createFormatted("SRT593", encoding);
			tre.setDetail(e);
			throw tre;
		}		
	}

	/**
	 * The array keeps the list's order, which decides which sequence is tried first at a position.
	 */
	private static byte[][] prepareByteSequences(StringList toFind, String encoding) throws UnsupportedEncodingException {
		byte[][] sequences = new byte[toFind.size()][];
		for (int i=0; i<toFind.size(); ++i) {
			String s = toFind.getValue(i);
			byte[] sequence = CharBinaryBuffer.stringToBytes(s, encoding);
			sequences[i] = sequence;
		}
		return sequences;
	}

	// Returns the length of the message or 0 if it is null
	private static int getLength(RawMessage message) throws TransformException {
		// A null message counts as length 0.
		return message == null ? 0 : message.getLength();
	}

	// Return position of a subsequence
	private static long indexOf(RawMessage message, byte[] sequence, long start_index) throws TransformException {
		// The loop has no upper bound and ends only on a match or when getByte returns -1 past the
		// end. The first-byte test skips the full comparison at most positions. An empty sequence
		// never matches, so it yields -1.
		for (long i=start_index; ; ++i) {
			int b = message.getByte(i);
			if (b == -1) {
				return -1;
			} else if (sequence.length > 0 && b == Binary.getByteAt(sequence, 0)) {
				boolean matches = isSequenceMatch(message, i, sequence);
				if (matches)
					return i;
			}
		}
	}

	// Return position of the first matching subsequence
	private static long indexOf(RawMessage message, byte[][] sequences, long start_index) throws TransformException {
		for (long i=start_index; ; ++i) {
			int b = message.getByte(i);
			if (b == -1) {
				return -1;
			} else {
				// At each position the sequences are tried in list order, so the earliest position
				// wins. Only the position is returned, not which string matched.
				for (byte[] sequence : sequences) {
					if (sequence.length > 0 && b == Binary.getByteAt(sequence, 0)) {
						boolean matches = isSequenceMatch(message, i, sequence);
						if (matches)
							return i;
					}
				}
			}
		}
	}

	private static boolean isSequenceMatch(RawMessage message, long index, byte[] sequence) throws TransformException {
		// A sequence running past the end gets -1 from getByte and counts as no match, so a
		// partial match at the tail is never reported.
		for (long i=index; i<index+sequence.length; ++i) {
			int byteVal = message.getByte(i);
			if (byteVal == -1)
				return false;
			else if (byteVal != Binary.getByteAt(sequence, (int) (i - index)))
				return false;
		}
		return true;
	}

	
	private static long indexOf(RawMessage message, char charToFind, long start_index) throws TransformException {
		try {
			String str = new String(new char[] {charToFind});
			// The first byte of the encoded character is searched for, and at each position
			// holding it the remaining bytes are compared as well. Example: in UTF-8 'é' encodes
			// to 0xC3 0xA9 and both bytes must match.
			byte[] sequence = CharBinaryBuffer.stringToBytes(str, message.getEncoding());
			int byteToFind = Binary.getByteAt(sequence, 0);
			start_index = Math.max(start_index, 0);
			// The bound is an int, so the scan never goes past Integer.MAX_VALUE. When the length
			// cannot be determined, that value is the bound, and an exception caused by
			// EOFException ends the scan with -1. Other TransformExceptions propagate.
			int length = getLengthOrUndefined(message);
			for (long i=start_index; i<length; ++i) {
				try {
					int b = message.getByte(i);
					if (b == byteToFind && isSequenceMatch(message, i, sequence)) {
						return i;
					}
				} catch (TransformException e) {
					if (e.getCause() instanceof EOFException) {
						return -1;
					} else {
						throw e;
					}
				}
			}
			return -1;
		} catch (UnsupportedEncodingException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	// Return message length, in some cases ignoring exceptions,
	// Since it can be used in loop, making this function to return
	// Integer.MAX_VALUE in case length is undefined
	private static int getLengthOrUndefined(RawMessage message) {
		try {
			return getLength(message);
		} catch (TransformException e) {
			return Integer.MAX_VALUE;
		}
	}

	// Throws out of bounds exception with necessary message added
	private static int throwOutOfBounds(RawMessage message, int index)
		throws TransformException {
			throw TransformRuntimeException.createFormatted("SRT591", new Object[] { String.valueOf(index), String.valueOf(message.getLength())});
	}

	/**
	 * Creates a message scanner to read message
	 * @param message Message to create scanner for
	 * @return Scanner to read message
	 * @throws TransformException If message type is not scan-able
	 * (must be of RawInputMessage type)
	 *  
	 */
	 
	public static MessageScanner createScanner(RawMessage message) throws TransformException {
		return new MessageScanner(toRawInputMessage(message));		
	}

	/**
	 * Creates a message scanner to read bytes
	 * @param message Bytes to create scanner for
	 * @return Scanner to read bytes
	 * @throws TransformException
	 *  
	 */
	 
	public static MessageScanner createScanner(byte[] message) throws TransformException {
		return new MessageScanner(message);		
	}


	/**
	 * Returns specified number of bytes from the current message
	 * scanner position
	 * @param scanner Message scanner
	 * @param length Number of bytes to read
	 * @return Bytes read from scanner.Actual number of bytes can be less
	 * than requested.
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] peek(MessageScanner scanner, int length)
		throws TransformException {
		return scanner.peek(length);
	}
	
	/**
	 * Returns specified number of bytes from the position of
	 * the message scanner
	 * @param scanner Message scanner
	 * @param start Start of the scanner position to read from 
	 * @param length Number of bytes to read
	 * @return Bytes read from scanner.Actual number of bytes can be less
	 * than requested.
	 * @throws TransformException
	 *  
	 */
	 
	public static byte[] peek(MessageScanner scanner, int start,
		int length) throws TransformException {
		return scanner.peek(start, length);
	}

	/**
	 * Returns specified number of bytes from the current position
	 * of the message scanner. After that operation, pointer to the
	 * scanner position shifts by the number of bytes read.
	 * @param scanner Message scanner
	 * @param length Number of bytes to read
	 * @return Bytes read from scanner.Actual number of bytes can be less
	 * than requested.
	 * @throws IOException
	 *  
	 */
	 
	public static byte[] read(MessageScanner scanner, int length)
		throws IOException {
		return scanner.read(length);
	}

	/**
	 * Utility function
	 */
	private static Object createInstance(String className, Object[] params)
		throws TransformException {
		// The constructor is looked up by each argument's exact runtime class. A null argument
		// therefore throws NullPointerException here, and a constructor declared with a supertype
		// parameter is not found. Example: a String argument matches only a (String) constructor.
		Class[] classes = new Class[params.length];
		for (int i = 0; i < params.length; ++i) {
			Object param = params[i];
			classes[i] = param.getClass();
		}
		try {
			Class cls = loadClass(className);
			Constructor constructor = cls.getConstructor(classes);
			return constructor.newInstance(params);
		} catch (InvocationTargetException e) {
			// The reflection wrapper is removed so callers see the constructor's own message and
			// cause.
			Throwable targetException = e.getTargetException();
			throw new TransformException(targetException.getMessage(), targetException);
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	/**
	 * @param className
	 *            Class name to load.
	 * @return the class
	 * @throws ClassNotFoundException
	 *             Cannot load the class
	 */
	public static Class loadClass(String className)
		throws ClassNotFoundException {
		Class cls;
		try {
			// The loader of this class is tried first, then the thread's context loader. If both
			// fail, the second ClassNotFoundException propagates. The class is initialized when
			// loaded.
			ClassLoader cl = MessageFunctions.class.getClassLoader();
			cls = Class.forName(className, true, cl);
		} catch (ClassNotFoundException e) {
			ClassLoader cl =
				Thread.currentThread().getContextClassLoader();
			cls = Class.forName(className, true, cl);
		}
		return cls;
	}

}
