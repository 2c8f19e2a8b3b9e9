/*
 * Buffers output in memory in a MemoryRawOutputMessage, which is created lazily from the device
 * info's encoding on the first write or read. The reading methods create an empty message when
 * nothing was written, so they never see a null buffer. getMessage does not create one and returns
 * null until then.
 */
package com.ixnodor.transform.runtime.io;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class OutputMessageDevice implements ByteArrayOutputDeviceLocal, Serializable {
	DeviceInfo deviceInfo;
	MemoryRawOutputMessage outputMessage;
	private static final DeviceInfo DEFAULT_DEVICE_INFO = new DeviceInfo("", "", "", null);

	static final long serialVersionUID=1;

	public OutputMessageDevice(DeviceInfo deviceInfo) {
		// A null DeviceInfo is replaced by one shared default, so createMessage can always read an
		// encoding from deviceInfo.
		if (deviceInfo == null)
			deviceInfo = DEFAULT_DEVICE_INFO;
		this.deviceInfo = deviceInfo;
	}

	public OutputMessageDevice() {
		this(DEFAULT_DEVICE_INFO);
	}

	public void write(Object data) throws TransformException {
		createMessage();
		outputMessage.write(data);
	}

	private void createMessage() {
		if (outputMessage == null) {
			outputMessage = new MemoryRawOutputMessage(deviceInfo.getEncoding());
		}
	}

	/**
	 * Closing does nothing, so the buffered content stays readable afterwards.
	 */
	public void close() throws TransformException {
	}

	public void clear() {
		if (this.outputMessage != null)
			outputMessage.clear();
	}

	public byte[] getAsBytes() {
		createMessage();
		return this.outputMessage.getAsBytes0();
	}

	public String getAsString() {
		createMessage();
		return this.outputMessage.getAsString0();
	}

	public String getAsString(String encoding) throws UnsupportedEncodingException {
		createMessage();
		try {
			return this.outputMessage.getAsString(encoding);
		} catch (TransformException e) {
			// Any TransformException from the message is reported as an unsupported encoding
			// naming the requested one, and the original exception is not attached.
			throw new UnsupportedEncodingException(encoding);
		}
	}

	public Object getOutput() {
		createMessage();
		return outputMessage.getAsObject();
	}

	public MemoryRawOutputMessage getMessage() {
		return this.outputMessage;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	
	public boolean isBinaryData(){
		createMessage();
		return outputMessage.isBinaryData();
	}
}
