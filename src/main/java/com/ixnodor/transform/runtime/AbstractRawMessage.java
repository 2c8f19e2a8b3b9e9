package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractRawMessage extends PropertyMapDelegate implements RawMessage {

    private static final long serialVersionUID = 1;
    protected static Log     log = LogFactory.getRuntimeLog();
    private Map _attachments;
    protected String specifiedEncoding;
    protected String encoding = AbstractRawMessage.PLATFORM_DEFAULT_ENCODING;
    
    
    String messageName = null;
    protected String id;
    
    
    // Exception messages
    protected static final String ATTEMPT_TO_MODIFY_A_READ_ONLY_MESSAGE = "Attempt to modify a read only message";

    
    /**
     * Construct an empty message.
     */
    public AbstractRawMessage()
    {
    }
    
    @Override
	public void addProperties(Map props) {
        if( props != null ) {
            // Locks the caller's map while iterating so that a synchronized map such as a
            // Hashtable cannot change during the copy. Keys must be Strings or the cast throws
            // ClassCastException.
            synchronized (props) {
            	for (Object o : props.entrySet()) {
            		Map.Entry entry = (Map.Entry)o;
            		setProperty((String)entry.getKey(), entry.getValue());
            	}
            }
        }
	}

	@Override
	public String getName() {
		return messageName;
	}

	@Override
    public void setName(String inputSourceName) {
		messageName = inputSourceName;
	}

	/**
     * Get the length in bytes of the message.
     */
    @Override
	public int getLength() throws TransformException {
        Object o = getAsObject();
        if (o instanceof Binary)
            return ((Binary) o).getLength();
        if (o instanceof byte[])
            return ((byte[]) o).length;
        // A String is encoded with the message encoding and its byte count is returned.
        return getAsBytes().length;
    }
	@Override
	public long getLongLength() throws TransformException {
		// The value is widened from getLength, so it never exceeds Integer.MAX_VALUE.
		return getLength();
	}
	
	public String getUniqueId() {
		// The id is generated lazily on first request, and then the same value is returned for
		// this instance.
		if( id == null ) {
			id = UUID.randomUUID().toString(); 
		}
		return id;
	}
	@Override
	public InputStream getAsStream() throws TransformException {
		return new ByteArrayInputStream(getAsBytes());
	}

	/**
     * Returns the object which the original message can be replied to. This
     * replyTo object is transport specific and is opaque to the runtime thus
     * currently the runtime does not attempt to interpret this object.
     * 
     * The replyTo object is often not used, because a synchronous reply can be
     * made without any transport specific information being held by the runtime.
     * However some reply_handler receive the message via some transport and reply
     * to it via another transport, for example receive an email with a reply_handler
     * Queue and reply by putting the reply in a JMS Queue. In this case to
     * correctly connect the messages that reply_handler needs to keep the replyTo
     * object from the message that was received and put it on the reply message
     * message.
     * 
     * @return the replyTo object associated with this message.
     */
    @Override
	public Object getReplyTo() {
        return getProperty("replyTo");
    }

    @Override
	public RawMessage subMessage(long start_index, int num_chars) throws TransformException
    {
    	return new SubRawMessage(this,start_index, num_chars);
    }
	
    /**
     * Set the replyTo object associated with this message. This replyTo object is
     * transport specific and is opaque to the runtime thus currently the runtime does
     * not attempt to interpret this object. The replyTo object is often not used,
     * because a synchronous reply can be made without any transport specific
     * information being held by the runtime. However some reply_handler receive the
     * message via some transport and reply to it via another transport, for
     * example receive an email with a reply_handler Queue and reply by putting the
     * reply in a JMS Queue. In this case to correctly connect the messages that
     * reply_handler needs to keep the replyTo object from the message that was
     * received and put it on the reply message message.
     * 
     * @param replyTo object associated with this message.
     */
    @Override
	public void setReplyTo(Object replyTo) {
        // Null removes the property instead of storing null, so getReplyTo then returns null.
        if (replyTo != null) {
            setProperty("replyTo", replyTo);
        } else {
            removeProperty("replyTo");
        }
    }

    /**
     * Return the ID used to associate this message with some longer running activity, that consists of a number of messages. This is also 
     * sometimes referred to as the transaction ID.
     */
    @Override
	public String getCorrelationId() {
        return (String) getProperty("correlationId");
    }

    /**
     * Set the ID used to associate this message with some longer running activity, that consists of a number of messages. This is also 
     * sometimes referred to as the transaction ID.
     */
    @Override
	public void setCorrelationId(String correlationId) {
        // Null and empty ids both remove the property, so an empty correlation id is never stored.
        if (!StringUtils.isEmpty(correlationId)) {
            setProperty("correlationId", correlationId);
        } else {
            removeProperty("correlationId");
        }
    }

    /**
	 * Adds an attachment that can be associated with a raw message of any type.
	 *
	 * @param name the name of this attachment.
	 * @param rawMessage the message to be attached.
	 */
	@Override
	public void addAttachment( String name, RawMessage rawMessage ) {
		// Hashtable rejects a null name or a null message with a NullPointerException. Reusing a
		// name replaces the earlier attachment.
		getAttachmentMap().put(name, rawMessage);
	}

	/**
	 * Remove the named attachment.
	 *
	 * @param name the name of the attachment to remove.
	 */
	@Override
	public void removeAttachment( String name ) {
		getAttachmentMap().remove(name);
	}

	/**
	 * Remove all attachments.
	 */
	public void removeAllAttachments() {
		getAttachmentMap().clear();
	}

	@Override
	public RawMessage getAttachment(String name) {
		return (RawMessage)getAttachmentMap().get(name);
	}
	
	@Override
	public boolean hasAttachment(String name) {
		return (getAttachmentMap().get(name) != null);
	}
	@Override
	public Set getAttachmentNames() {
		// This is the live key set of the table, so removing a name from it removes that
		// attachment.
		return getAttachmentMap().keySet();
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	/**
	 * specifiedEncoding stays null until this is called, while encoding starts at the platform
	 * default. This lets callers tell an explicit encoding from the default.
	 */
	public void setEncoding(String encoding) {
		this.specifiedEncoding = encoding;
		this.encoding = encoding;
	}
	
	public String getSpecifiedEncoding()
	{
		return specifiedEncoding;
	}
	
	public boolean isBinary() {
		return true;
	}

	@Override
	public int getByte(long at) throws TransformException {
		byte[] oneByte = new byte[1];
		int count = getBytes(at, oneByte, 0, 1);
		if( count >= 1) {
			// Masks to 0..255 so a data byte 0xFF comes back as 255 and cannot be confused with
			// the -1 that marks no byte at that position.
			return (oneByte[0]) & 0xff;
		}
		else {
			return -1;
		}
	}

	@Override
	public int getBytes(long start_index, byte[] toRet, int destLocation, int num_chars) throws TransformException {
		byte[] bytes = getAsBytes();
		int length = bytes.length;
		// Clamps the start into 0..length and the count to the bytes remaining. For example, with
		// length 10, start 8 and num_chars 5, 2 bytes are copied and 2 is returned; with start 12
		// the start becomes 10 and 0 is returned. A negative num_chars reaches System.arraycopy,
		// which throws IndexOutOfBoundsException. toRet must have room from destLocation onward.
		start_index = Math.min(Math.max(0,start_index), length);
    	num_chars = (int)Math.min(length-start_index, num_chars);
        System.arraycopy(bytes, (int)start_index, toRet, destLocation, num_chars);
        return num_chars;
	}
	@Override
	public void append(byte[] bytes) throws TransformException {
		// Append is unsupported here; only subclasses that override it accept content.
		throw StandardRuntimeResource.createUnsupportedOperationException("SRT668");
	}
	@Override
	public void append(byte[] bytes, int start, int byteLength) throws TransformException {
		throw StandardRuntimeResource.createUnsupportedOperationException("SRT668");
	}
	public void append(char c) throws TransformException   {
		
	}
	public void append(CharSequence csq, int start, int end) throws IOException   {
		
	}
	@Override
	public void append(String bytes) throws TransformException {
		throw StandardRuntimeResource.createUnsupportedOperationException("SRT668");
	}
	@Override
	public void append(RawMessage message) throws TransformException {
		throw StandardRuntimeResource.createUnsupportedOperationException("SRT668");
	}
	@Override
	public String getAsString() throws TransformException    {
		return getAsString(getEncoding());
	}
	
	@Override
	public byte[] getAsBytes() throws TransformException {
		Object asObject = getAsObject();
		return convertToBytes(asObject);
	}

	@Override
	public final Binary getAsBinary() throws TransformException {
		Object asObject = getAsObject();
		return convertToBinary(asObject);
	}

	@Override
	public String getAsString(String encoding) throws TransformException {
		Object asObject = getAsObject();
		return convertToString(asObject, encoding);
	}

	/**
	 * A byte[] is returned without copying. Strings are encoded with the message encoding. A null
	 * object fails no instanceof test and throws NullPointerException at getClass.
	 */
	protected byte[] convertToBytes(Object object) throws TransformException {
		if (object instanceof byte[]) {
			return (byte[]) object;
		}
		if (object instanceof Binary) {
			Binary binary = (Binary) object;
			return binary.getAsBytes();
		}
		if (object instanceof String) {
			try {
				return CharBinaryBuffer.stringToBytes((String)object, getEncoding());
			} catch (UnsupportedEncodingException e) {
				TransformException te = TransformException.createFormatted("SRT669");
				te.setDetail(e);
				throw te;
			}
		} else
			throw TransformException.createFormatted("SRT670", new Object[] { object.getClass().getName(), Serializable.class.getName() });
	}

	protected Binary convertToBinary(Object object) throws TransformException {
		if (object instanceof Binary) {
			return (Binary) object;
		}
		if (object instanceof byte[]) {
			return new Binary((byte[]) object);
		}
		if (object instanceof String) {
			try {
				if (log.isTraceEnabled()) {
					log.trace("Converting string to bytes using encoding " + getEncoding());
				}
				return new Binary(CharBinaryBuffer.stringToBytes((String)object, getEncoding()));
			} catch (UnsupportedEncodingException e) {
				TransformException te = TransformException.createFormatted("SRT669");
				te.setDetail(e);
				throw te;
			}
		}else
			throw TransformException.createFormatted("SRT670", new Object[] { object.getClass().getName(), Serializable.class.getName() });
	}

	protected String convertToString(Object object, String encoding) throws TransformException {
		// A String is returned unchanged whatever encoding is passed.
		if (object instanceof String) {
			return (String) object;
		}
		if (object instanceof Binary) {
			Binary binary = (Binary) object;
			return binary.bytesToString(encoding);
		}
		if (object instanceof byte[]) {
			try {
				return CharBinaryBuffer.bytesToString((byte[]) object, encoding);
			} catch (UnsupportedEncodingException e) {
				TransformException te = TransformException.createFormatted("SRT669");
				te.setDetail(e);
				throw te;
			}
		} 
		throw new TransformException("Conversion error found class "+object.getClass().getName()+". Expected byte[] or String");
	}
	protected String convertToString(Object object, String encoding, int start, int length) throws TransformException {
		if (object instanceof String) {
			return ((String) object).substring(start, start+length);
		}
		if (object instanceof Binary) {
			Binary binary = (Binary) object;
			binary = binary.sub(start, start+length);
			return binary.bytesToString(encoding);
		}
		if (object instanceof byte[]) {
			try {
				return CharBinaryBuffer.bytesToString(Arrays.copyOfRange((byte[]) object, start, start+length), encoding);
			} catch (UnsupportedEncodingException e) {
				TransformException te = TransformException.createFormatted("SRT669");
				te.setDetail(e);
				throw te;
			}
		} 
		throw new TransformException("Conversion error "+object.getClass().getName()+"byte[] or "+String.class.getName());
	}

	/**
	 * Return all attachments on this message.
	 *
	 * @return all attachments as RawMessage instances.
	 */
	@Override
	public RawMessageList getAttachments() {
		// The result is a new list on every call, and this method does not create the attachment
		// map.
		RawMessageList toRet = new RawMessageList();
		if( _attachments != null ) {
			toRet.addAll(_attachments.values());
		}
		return toRet;
	}
	/**
	 * Get the Map of attachments, creating it if it doesnt exist.
	 */
	private Map getAttachmentMap() {
		if( _attachments == null ) {
			_attachments = new Hashtable();
		}
		return _attachments;
	}

	/**
	 * Override toString to output a message containing its properties and its contents. This is 
	 * used for testing and to include a message within other documents.
	 */
	public String toString() {
		// Output is one name:value line per property, then the content, then each attachment after
		// a "-----=name" line, printed recursively. A conversion failure returns the error text
		// instead of throwing.
		try {
			StringBuffer toRet = new StringBuffer();
			if( _properties != null ) {
				for (Object o : _properties.getPropertyNames()) {
					String name = (String) o;
					toRet.append(name).append(":").append(_properties.getProperty(name)).append('\n');
				}
			}
			toRet.append(getAsString());
			if( _attachments != null ) {
				toRet.append("\n");
				for (Object o : _attachments.entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					String s = (String) entry.getKey();
					RawMessage attachedMessage = (RawMessage) entry.getValue();
					toRet.append("-----=").append(s).append('\n');
					toRet.append(attachedMessage.toString());
				}
			}
			return toRet.toString();
		} catch (TransformException e) {
			return "ToString error"+e.toXMLString();
		}
	}
	
	@Override
	public Object clone() {
		AbstractRawMessage cloned;
		try {
			// super.clone copies fields shallowly, so the clone keeps the same id once getUniqueId
			// has generated it. Attachments go into a fresh table holding cloned messages, so
			// changing the clone's attachments leaves the original's untouched.
			cloned = (AbstractRawMessage)super.clone();
			if( _attachments != null ) {
				cloned._attachments = new Hashtable();
				for (Object o : _attachments.entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					String s = (String) entry.getKey();
					RawMessage attachedMessage = (RawMessage) entry.getValue();
					cloned._attachments.put(s, attachedMessage.clone());
				}
			}
			return cloned;
		} catch (Throwable t) {
			// clone() declares no checked exception, so a CloneNotSupportedException from
			// super.clone is rethrown as is rather than wrapped.
			throw sneakyThrow(t);
		}
	}
	public void dispose() throws TransformException {
		
	}
	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo("", "", "", null);
	}
	
	/**
	 * Overwrites same-named properties on dest; dest properties absent from source are kept.
	 */
	public static void copyProperties(RawMessage source, RawMessage dest) {
		StringList propertyNames = source.getPropertyNames();
		for (Object propertyName : propertyNames) {
			String name = (String) propertyName;
			Object value = source.getProperty(name);
			dest.setProperty(name, value);
		}
	}
	/**
	 * Types other than those listed, and null, are ignored here, whereas writeObject throws SRT425
	 * for them.
	 */
	public void write(Object toSend) throws TransformException {
		if( toSend instanceof byte[]) {
			append((byte[])toSend);
		}
		else if( toSend instanceof String ) {
			append((String)toSend);
		}
		else if( toSend instanceof StringBuffer ) {
			append(toSend.toString());
		}
		else if( toSend instanceof RawMessage ) {
			append( (RawMessage)toSend);
		}
	}
	public static void writeObject(RawMessage rawMessage, Object toSend) throws TransformException {
		// Arrays are flattened recursively, including nested arrays, and null elements are
		// skipped. A byte[] is not an Object[], so it is appended whole.
		if (toSend instanceof Object[]) {
			Object[] objects = (Object[]) toSend;
			for (Object object : objects) {
				writeObject(rawMessage, object);
			}
			return;
		}
		if (toSend == null) {
			return;
		} else if (toSend instanceof byte[]) {
			rawMessage.append((byte[]) toSend);
		} else if (toSend instanceof String) {
			rawMessage.append((String) toSend);
		} else if (toSend instanceof StringBuffer) {
            rawMessage.append(toSend.toString());
		} else if (toSend instanceof FastStringBuffer) {
            rawMessage.append(toSend.toString());
        } else if (toSend instanceof RawMessage) {
			rawMessage.append((RawMessage) toSend);
		} else {
			throw TransformException.createFormatted("SRT425", rawMessage.getClass().getName());
		}
	}
	public void close() throws TransformException {
		dispose();
	}
	public static void verifyEncoding(String encodingForMessage) {
		try {
			CharBinaryBuffer.verifyEncoding(encodingForMessage);
		} catch (UnsupportedEncodingException e) {
			throw new TransformRuntimeException("Unsupported encoding "+encodingForMessage, e);
		}
	}
	/**
	 * Only a Binary is converted to byte[]; a String or byte[] is returned as it is.
	 */
	public static Object getAsBytesOrString(RawMessage raw) throws TransformException {
		Object asObject = raw.getAsObject();
		if( asObject instanceof Binary ) {
			return ((Binary)asObject).getAsBytes();
		}
		return asObject;
	}

	/**
	 * Rethrows any throwable, checked or not, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
