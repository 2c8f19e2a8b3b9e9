/*
 * Builds an output object from a normalized object in three mapping steps: header, then record
 * data, then trailer. It serializes that object through the configured output writer, which must
 * be a SimpleOutputWriter. The result is either returned as bytes from an in-memory device (map)
 * or sent to a device created by the output protocol (write). Batch start and end are final
 * no-ops. Failures in write are rethrown as TransformException tagged with the "Output" error
 * phase.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.rmi.RemoteException;

public abstract class AbstractSimpleOutputFormat extends AbstractOutputFormat {
	/**
	 * Narrows getOutputWriter() to SimpleOutputWriter; any other writer type fails with SRT215
	 * instead of a ClassCastException.
	 */
	private SimpleOutputWriter getSimpleOutputWriter() throws TransformException {
		OutputWriter writer = getOutputWriter();
		if (writer instanceof SimpleOutputWriter) {
			return (SimpleOutputWriter) writer;
		} else {
			throw TransformException.createFormatted("SRT215");
		}
	}

	/**
	 * Final and empty, so subclasses cannot add batch framing.
	 */
	public final void writeBatchStart(TransformContext tcxt)
		throws TransformException, RemoteException {
	}

	public final void writeBatchEnd(TransformContext tcxt)
		throws TransformException, RemoteException {
	}

	public Object map(NormalizedObject no, TransformContext tcxt)
		throws TransformException, RemoteException {
		//		Replace output.device with local
		tcxt.setProperty("output.device", "local");
		Object output = prepareOutput(no, tcxt);
        OutputMessageDevice device =
            new OutputMessageDevice(createDeviceInfo(tcxt));
        writeOutput(output, device);
		// The result is whatever the in-memory message device collected during writeOutput.
		return device.getAsBytes();
	}

	public void write(NormalizedObject no, TransformContext tcxt)
		throws TransformException, RemoteException {

		try {
			OutputProtocol outputProtocol = getOutputProtocol(tcxt);
			DeviceInfo deviceInfo = createDeviceInfo(tcxt);
			Object output = prepareOutput(no, tcxt);
			OutputDevice device = outputProtocol.createDevice(deviceInfo, tcxt);
			writeOutput(output, device);
		} catch (TransformException e) {
			e.setErrorPhase("Output");
			throw e;
		} catch (TransformRuntimeException re) {
			TransformException e = TransformException.createFormatted("SRT216", re.getMessage());
			e.setErrorPhase("Output");
			e.setDetail(re);
			throw e;
		} catch (java.rmi.RemoteException e) {
			log.remotingError(e);
			TransformException ex = TransformException.createFormatted("SRT217", e.getMessage());
			ex.setErrorPhase("Output");
			ex.setDetail(e);
			throw ex;
		} catch (Exception re) {
			TransformException e = TransformException.createFormatted("SRT216", re.getMessage());
			e.setErrorPhase("Output");
			e.setDetail(re);
			throw e;
		}
	}

	protected Object prepareOutput(NormalizedObject no, TransformContext tcxt)
		throws TransformException, RemoteException {
		boolean writeASXML = false;
		DataObject header = createHeader();

		// Each section is mapped in this order because later steps take earlier results: record
		// data receives the header, and the trailer receives the record data.
		mapHeader(no, header, tcxt);

		DataObject recordData = createRecordData();
		mapData(no, header, recordData, tcxt);

		DataObject trailer = createTrailer();
		mapTrailer(no, recordData, trailer, tcxt);

		ExternalObject outputObject =
			new ExternalObjectImpl("", header, recordData, trailer);
		SimpleOutputWriter writer = getSimpleOutputWriter();

		if (writeASXML) {
			String xmlData = outputObject.toXMLString();
			return xmlData;
		} else {
			// Serialization uses the draconian handler, so errors raised by the writer are not
			// collected by a lenient handler.
			return writer.write(outputObject, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
		}
	}
}
