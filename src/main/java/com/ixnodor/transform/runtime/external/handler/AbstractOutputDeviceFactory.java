/*
 * Turns outgoing message objects into RawMessage instances and hands them to the subclass's
 * transport send, while the base factory's counters track each message and failure. There are two
 * entry paths. The object-based send converts and delivers at once. getOutputWriter instead
 * returns a writer that collects parts into an OutputMessageDevice and runs that same send path
 * when it is closed. sendToWriter drives any factory's writer as write then close, and for the
 * buffered writer the close is what triggers delivery.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;

public abstract class AbstractOutputDeviceFactory
	extends BasicOutputDeviceWriterFactory {

	/**
	 * Conversion, counting and delivery happen in that order. onNewMessage runs before delivery,
	 * so failed sends are still counted as processed. A TransformException from either conversion
	 * or delivery also raises the error count before it is rethrown.
	 */
	public void send(Object message, DeviceInfo info, TransformContext cxt)
		throws TransformException {
		try {
			RawMessage rawMessage = toRawMessage(message, info);
			onNewMessage();
			sendWithRetry(rawMessage);
		} catch (TransformException te) {
			incrementMessageErrors();
			throw te;
		}
	}

	/**
	 * Clears the communication error count only when the transport send returns without throwing.
	 * A thrown exception skips the reset, so the count keeps growing across consecutive failures.
	 */
	private void sendWithRetry(RawMessage rawMessage) throws TransformException {
		send(rawMessage);
		resetCommunicationErrors();
	}

	/**
	 * Transport hook that subclasses implement to deliver a fully built message.
	 */
	public abstract void send(RawMessage message) throws TransformException;

	/**
	 * Creates a OutputDeviceWriter that will write to a string buffer. When the 
	 * writer is closed then it is passed to a factory.
	 */
	public OutputDeviceWriter getOutputWriter(
		DeviceInfo info,
		TransformContext cxtNotused) {

		BufferedOutputDeviceWriter writer =
			new BufferedOutputDeviceWriter(info, null);
		return writer;
	}

	/**
	 * Close must follow write, because a buffered writer from this factory only sends on close.
	 */
	public static void sendToWriter(
		Object message,
		DeviceInfo info,
		TransformContext cxt,
		OutputDeviceWriterFactory factory) throws TransformException {

		OutputDeviceWriter writer = factory.getOutputWriter(info, cxt);
		writer.write(message);
		writer.close();
	}

	/**
	 * A RawMessage is passed through unchanged. Any other object is written into a fresh device,
	 * which must be closed before getMessage returns the finished message.
	 */
	public static RawMessage toRawMessage(Object obj, DeviceInfo info)
		throws TransformException {
		if (obj instanceof RawMessage) {
			return (RawMessage) obj;
		}
		OutputMessageDevice device = new OutputMessageDevice(info);
		device.write(obj);
		device.close();

		return device.getMessage();
	}

	/**
	 * Non-static inner class, so close can reach the enclosing factory's send.
	 */
	class BufferedOutputDeviceWriter implements OutputDeviceWriter {
		OutputMessageDevice device;
		DeviceInfo info;
		TransformContext cxt;

		public BufferedOutputDeviceWriter(
			DeviceInfo info,
			TransformContext cxt) {
			this.cxt = cxt;
			this.info = info;

			device = new OutputMessageDevice(info);
		}

		public void write(Object data) throws TransformException {
			device.write(data);
		}

		public void close() throws TransformException {
			device.close();

			// The device is closed first so getMessage returns the complete message.
			AbstractOutputDeviceFactory.this.send(device.getMessage(), info, cxt);
		}

		public DeviceInfo getDeviceInfo() {
			return info;
		}
	}
}
