/*
 * Writes a batch of messages to an output device through a BatchOutputWriter. The first
 * writeMessage after construction or startBatch writes the header parts before its data. Each
 * later call writes only the record data. endBatch writes the trailer taken from the last message
 * written. Each object passed in must be an ExternalObject. Before each write, this object's
 * exception handler is set on the writer, and that handler is draconian until setExceptionHandler
 * is called.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

public class BatchWriterImpl implements BatchWriter {

	protected BatchOutputWriter writer;
	private String defaultEncoding;
	
	/**
	 * Remembered so that endBatch can take the trailer from the last record. It is transient, so
	 * Java serialization skips it.
	 */
	transient DataObject lastObject;
	boolean first;
	private ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

	public BatchWriterImpl(BatchOutputWriter writer, String defaultEncoding) {
		this.writer = writer;
		this.defaultEncoding = defaultEncoding;
		first = true;
	}

	@Override
	public void startBatch(OutputDevice outputdevice, TransformContext cxt) throws TransformException,
			RemoteException {
		first = true;
	}

	/**
	 * The context's "encoding" property takes precedence, and the constructor's default is used
	 * when that property is null.
	 */
	protected String getEncoding(TransformContext cxt) {
		String encoding = (String) cxt.getProperty("encoding");
		if( encoding == null )
			encoding = defaultEncoding;
		return encoding;
	}

	private void writeHeader(ExternalObject obj, OutputDevice outputdevice, TransformContext cxt)
			throws TransformException, RemoteException {
		ExternalObject externalObject = toExternalObject(obj);
		Object headerPart = serializeHeader(externalObject.getHeader(), cxt);
		writeToDevice(headerPart, outputdevice);
	}

	@Override
	public void writeMessage(ExternalObject obj, OutputDevice outputdevice, TransformContext cxt)
			throws TransformException, RemoteException {
		writer.setExceptionHandler(exceptionHandler);
		lastObject = obj;
		// The flag is cleared before writing, so the header is written only once per batch. A
		// RawMessage device gets its encoding set before any bytes reach it.
		if (first) {
			first = false;
			if( outputdevice instanceof RawMessage ) {
				RawMessage rm = (RawMessage)outputdevice;
				rm.setEncoding(getEncoding(cxt));
			}
			writeHeader(obj, outputdevice, cxt);
		}
		ExternalObject externalObject = toExternalObject(obj);
		Object dataPart = writer.writeData(externalObject.getData(), cxt);
		writeToDevice(dataPart, outputdevice);
	}
	
	/**
	 * @see com.ixnodor.transform.runtime.BatchWriter#endBatch(com.ixnodor.transform.runtime.OutputDevice, com.ixnodor.transform.runtime.TransformContext)
	 */
	@Override
	public void endBatch(OutputDevice outputdevice, TransformContext cxt) throws TransformException, RemoteException {
		// If no message has been written since construction, lastObject is null and
		// toExternalObject throws SRT660.
		writeTrailer(toExternalObject(lastObject), outputdevice, cxt);
	}

	/**
	 * @see com.ixnodor.transform.runtime.BatchWriter#setExceptionHandler(com.ixnodor.transform.runtime.ExceptionHandler)
	 */
	@Override
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	private void writeTrailer(ExternalObject obj, OutputDevice outputdevice, TransformContext cxt)
			throws TransformException, RemoteException {
		ExternalObject externalObject = toExternalObject(obj);
		Object trailerPart = serializeTrailer(externalObject.getTrailer(), cxt);
		writeToDevice(trailerPart, outputdevice);
	}

	/**
	 * The parts are returned as an array in write order: message start, header, then body start.
	 * writeToDevice skips any of them that is null.
	 */
	public Object serializeHeader(DataObject header, TransformContext cxt) throws TransformException {
		Object[] messageParts = new Object[3];
		writer.setExceptionHandler(exceptionHandler);
		messageParts[0] = writer.writeStartMessage();
		messageParts[1] = writer.writeHeader(header, cxt);
		messageParts[2] = writer.writeBodyStart();
		return messageParts;
	}

	/**
	 * The parts mirror the header's: body end, trailer, then message end.
	 */
	public Object serializeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
		Object[] messageParts = new Object[3];
		writer.setExceptionHandler(exceptionHandler);
		messageParts[0] = writer.writeBodyEnd();
		messageParts[1] = writer.writeTrailer(trailer, cxt);
		messageParts[2] = writer.writeEndMessage();
		return messageParts;
	}

	protected Object serializeData(DataObject record, TransformContext cxt) throws TransformException {
		writer.setExceptionHandler(exceptionHandler);
		return writer.writeData(record, cxt);
	}

	ExternalObject toExternalObject(DataObject obj) {
		if (obj instanceof ExternalObject)
			return (ExternalObject) obj;

		if (obj == null)
			throw TransformRuntimeException.createFormatted("SRT660");
		else
			throw TransformRuntimeException.createFormatted("SRT661", obj.getClass().getName());
	}

	/**
	 * An Object[] is written element by element in order, skipping nulls. Any other value, null
	 * included, goes to device.write as a single write.
	 */
	public static void writeToDevice(Object obj, OutputDevice device) throws 
	        TransformException, RemoteException {
		if (obj instanceof Object[]) {
			Object[] messageParts = (Object[]) obj;
			for (Object messagePart : messageParts) {
				if (messagePart != null)
					device.write(messagePart);
			}
		} else {
			device.write(obj);
		}
	}
}
