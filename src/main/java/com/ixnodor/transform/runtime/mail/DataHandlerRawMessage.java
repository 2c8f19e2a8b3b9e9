/*
 * Exposes a DataHandler's content as a raw message, read into a byte array on first use.
 * getAsStream goes through getAsObject, so either one may be called first.
 */
package com.ixnodor.transform.runtime.mail;

import com.ixnodor.transform.runtime.AbstractInputSource;
import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

/**
 * A mail attachment as a raw message. The content is read from the attachment's data handler on
 * first use and kept.
 */
public class DataHandlerRawMessage extends AbstractRawMessage {
	private final transient DataHandler dataHandler;
	private byte[] bytes;

	public DataHandlerRawMessage(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

	public DataHandler getDataHandler() {
		return dataHandler;
	}

	/**
	 * Synchronized so that only the first caller reads the handler. On an IOException, bytes stays
	 * null and the next call reads again. The array itself is returned, not a copy.
	 */
	public synchronized Object getAsObject() throws TransformException {
		if (bytes == null) {
			try (InputStream is = dataHandler.getInputStream()) {
				bytes = AbstractInputSource.readStream(is);
			} catch (IOException e) {
				throw new TransformException(e.getMessage(), e);
			}
		}
		return bytes;
	}

	public InputStream getAsStream() throws TransformException {
		// Each call gives a new stream over the same cached array, so readers never share a
		// position.
		return new ByteArrayInputStream((byte[]) getAsObject());
	}
}
