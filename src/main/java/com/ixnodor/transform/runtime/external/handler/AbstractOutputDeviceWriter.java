/*
 * Writes message parts to a subclass-supplied sink, sending byte arrays and RawMessage bodies to a
 * raw OutputStream and text to a character Writer. I/O failures become TransformExceptions, and
 * write failures also raise the owning factory's error count. The Writer is fetched lazily on the
 * first write, and that choice later decides what close shuts: the Writer if one was fetched,
 * otherwise the raw stream. write is synchronized, so concurrent parts on one instance do not
 * interleave.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public abstract class AbstractOutputDeviceWriter implements OutputDeviceWriter {
	/* DONOT call basicOutputDeviceWriterFactory.onNewMessage() unless
	 * you know that this is the end of message.
	 */
	private BasicOutputDeviceWriterFactory basicOutputDeviceWriterFactory;
	private DeviceInfo info;
	Writer writer = null;

	public AbstractOutputDeviceWriter(
		BasicOutputDeviceWriterFactory basicOutputDeviceWriterFactory,
		DeviceInfo info) {
		this.basicOutputDeviceWriterFactory = basicOutputDeviceWriterFactory;
		this.info = info;
	}

	public DeviceInfo getDeviceInfo() {
		return info;
	}

	/*
	 * Writes a part of the message. 
	 */
	public synchronized void write(Object data) throws TransformException {
		try {
			// The Writer is fetched on the first write of any type, even a byte-only one, so after
			// any write close takes the Writer branch.
			if (writer == null) {
				writer = getWriter();
			}
			// Byte arrays and RawMessage bodies bypass the Writer and go straight to the raw
			// stream without a flush here.
			if (data instanceof byte[]) {
				OutputStream os = getOutputStream();
				os.write((byte[]) data);
			} else if (data instanceof RawMessage) {
				OutputStream os = getOutputStream();
				os.write(((RawMessage) data).getAsBytes());
			} else if (data instanceof char[]) {
				if (writer == null) {
					writer = getWriter();
				}

				writer.write(new String((char[]) data));
				writer.flush();
			} else if (data instanceof String || data instanceof StringBuffer) {
				if (writer == null) {
					writer = getWriter();
				}

				writer.write(data.toString());
				writer.flush();
			} else {
				// Unsupported types are rejected with a formatted error that carries the class
				// name. This error is not counted as a message error here.
				throw ClientResource.createFormatted(
					TransformException.class,
					"CLNT102",
					data.getClass().getName());
			}
		} catch (IOException e) {
			// Only I/O failures raise the factory's error count in this method.
			basicOutputDeviceWriterFactory.incrementMessageErrors();
			TransformException te =
				ClientResource.createFormatted(
					TransformException.class,
					"CLNT109");
			te.setDetail(e);
			throw te;
		}
	}

	public void close() throws TransformException {
		// The Writer is non-null once write has run at least once, because the first write fetches
		// it.
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				TransformException te =
					ClientResource.createFormatted(
						TransformException.class,
						"CLNT161");
				te.setDetail(e);
				throw te;
			}

		} else {
			// No write happened, so the raw stream is obtained here and closed directly.
			try {
				OutputStream outputStream = getOutputStream();
				outputStream.close();
			} catch (IOException e) {
				TransformException te =
					ClientResource.createFormatted(
						TransformException.class,
						"CLNT161");
				te.setDetail(e);
				throw te;
			}
		}
	}

	/**
	 * Returns the raw outputstream.
	 * @return the outputstream
	 * @throws IOException
	 */
	protected abstract OutputStream getOutputStream() throws IOException;

	/**
	 * Returns a writer that uses Output Stream.
	 * @return a writer
	 * @throws IOException
	 */
	protected abstract Writer getWriter() throws IOException;
}
