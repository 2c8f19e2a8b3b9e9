/*
 * Base for output devices that funnel all input into two abstract sinks, append(String) and
 * append(byte[], int, int), which subclasses implement along with close. write dispatches on the
 * data's runtime type through writeHelper: byte arrays, Binary values, raw messages, char arrays,
 * strings and string buffers are accepted, and anything else fails with SRT425. Appending a
 * RawMessage copies its properties onto this device the first time only, then forwards its content
 * as bytes or text.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawOutputMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;

abstract public class AbstractOutputDevice extends AbstractRawMessage implements OutputDevice, RawOutputMessage, Serializable{
	String encoding;
	DeviceInfo deviceInfo;

	public AbstractOutputDevice(DeviceInfo deviceInfo){
		// deviceInfo must be non-null; the encoding is read from it once here and returned by
		// getEncoding afterwards.
		encoding = deviceInfo.getEncoding();
		this.deviceInfo = deviceInfo;
	}

	public DeviceInfo getDeviceInfo(){
		return deviceInfo;
	}

	public String getEncoding(){
		return encoding;
	}

	public void write(Object data) throws TransformException {
		writeHelper(data, this);
	}

	/**
	 * Static so any RawMessage can reuse the type dispatch; null data matches no branch and fails
	 * with a NullPointerException at getClass.
	 */
	public static void writeHelper(Object data, RawMessage rawMessage) throws TransformException {
		if (data instanceof byte[])
			rawMessage.append((byte[])data);
		else if (data instanceof Binary)
			rawMessage.append(((Binary)data).getAsBytes());
		else if (data instanceof RawMessage)
			rawMessage.append((RawMessage)data);
		else if (data instanceof char[])
			rawMessage.append(new String((char[])data));
		else if (data instanceof String)
			rawMessage.append((String)data);
		else if (data instanceof StringBuffer || data instanceof FastStringBuffer)
			rawMessage.append(data.toString());
		else
			throw TransformException.createFormatted("SRT425", data.getClass().getName());
	}

	/**
	 * Per-instance flag: only the first appended RawMessage copies its properties onto this
	 * device, and later ones add content alone.
	 */
	private boolean firstOutput = true;
	public void append(byte[] data) throws TransformException {
		append(data, 0, data.length);
	}

	public void append(RawMessage data) throws TransformException {
		if (firstOutput){
			copyProperties(data, this);
			firstOutput = false;
		}
		// String content goes to the text sink, and everything else is handled as a byte array.
		Object asBytesOrString = getAsBytesOrString(data);
		if (asBytesOrString instanceof String)
			append((String)asBytesOrString);
		else
			append((byte[])asBytesOrString);
	}

	/**
	 * RawOutputMessage is available only for output.
	 * Operation not supported
	 */
	public Object getAsObject() throws TransformException{
		throw new TransformException("RawMessage is availbale only for output. Operation Not supported");
	}

	/**
	 * Unwraps a Binary to its bytes; every other object from getAsObject is returned as it is.
	 */
	public static Object getAsBytesOrString(RawMessage raw) throws TransformException{
		Object asObject = raw.getAsObject();
		if (asObject instanceof com.ixnodor.transform.runtime.Binary) {
			com.ixnodor.transform.runtime.Binary binary = (com.ixnodor.transform.runtime.Binary) asObject;
			return binary.getAsBytes();
		}
		return asObject;
	}

	abstract public void append(String message) throws TransformException;
	abstract public void append(byte[] message, int offset, int size) throws TransformException;
	abstract public void close() throws TransformException;
}
