package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.rmi.RemoteException;

/**
 * Base class for batch processing output formats.
 * 
 */
public abstract class AbstractBatchOutputFormat extends AbstractOutputFormat
{
	/**
	 * Batch properties are keyed by output name plus this suffix with no separator, so output
	 * "out1" stores its trailer under "out1output.trailer". This lets several outputs share one
	 * BatchContext.
	 */
	protected static final String TRAILER_PROPERTY = "output.trailer";
	/**
	 * Set only after the device is opened and the start message is written. writeBatchEnd checks
	 * this flag, not the trailer, to decide whether to finish and close the device.
	 */
	protected static final String BATCH_STARTED_PROPERTY = "batchstarted";

	/**
	 * Get the BatchOutputWriter used to write the message parts (start, header, body start, record data, body end, trailer, end).
	 * @return the BatchOutputWriter
	 * @throws TransformException if the output writer is not a BatchOutputWriter
	 */
	private BatchOutputWriter getBatchOutputWriter() throws TransformException
	{
		// Every batch part goes through this check, so a writer that is not a BatchOutputWriter
		// fails with SRT350 on the first part written.
		OutputWriter writer = getOutputWriter();
		if(writer instanceof BatchOutputWriter)
		{
			return (BatchOutputWriter)writer;
		}
		else
		{
			throw TransformException.createFormatted("SRT350");
		}
	}

	/**
	 * Nothing is done here because the device is opened lazily on the first record in write. A
	 * batch with no records never opens a device.
	 */
	@Override
	public void writeBatchStart(TransformContext cxt) throws TransformException, RemoteException
	{
	}

	/**
	 * Writes the specified record to the batch output. If this is first record of a batch then a new device is created and
	 * the batch start and header records are written.
	 * @param no a <code>NormalizedObject</code>
	 * @param cxt a <code>TransformContext</code>
	 * @exception TransformException  if a transformation error occurs
	 */
	@Override
	public void write(NormalizedObject no, TransformContext cxt) throws TransformException, RemoteException
	{
		// Uses the draconian handler when the caller supplies none.
		write(no, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
	}
	/**
	 * Writes the specified record to the batch output. If this is first record of a batch then a new device is created and
	 * the batch start and header records are written.
	 * @param no a <code>NormalizedObject</code>
	 * @param exceptionHandler ExceptionHandler 
	 * @param cxt a <code>TransformContext</code>
	 * @exception TransformException  if a transformation error occurs
	 */
	public void write(NormalizedObject no, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException
	{
		try
		{
			// get the name of the output - used as a prefix for the batch properties of this output
			String outputName = getOutputName(cxt);

			// batch context
			BatchContext batchContext = (BatchContext)cxt.getProperty("input.batch.context");
			// Without a batch context, each record becomes a complete message (start to end) on
			// its own new device.
			if(batchContext != null)
			{
				boolean firstRecord = false;
				
				// get the trailer info
				DataObject trailer = (DataObject)batchContext.getBatchProperty(outputName + TRAILER_PROPERTY);
				// An absent trailer under this output's key is what marks the first record of the
				// batch for this output.
				if(trailer == null)
				{
					// first record for device
					firstRecord = true;
					trailer = createTrailer();
					// The trailer is stored before the device is opened, so later records in the
					// batch take the non-first path.
					batchContext.setBatchProperty(outputName + TRAILER_PROPERTY,trailer);
				}

				// header info
				DataObject header = null;

				// on the first record open the device and write the start, header and body start
				if(firstRecord)
				{
					// create and open the device for writing
					OutputProtocol outputProtocol = getOutputProtocol(cxt);
					DeviceInfo deviceInfo = createDeviceInfo(cxt);
					OutputDevice device = outputProtocol.createDevice(deviceInfo, cxt);
					batchContext.addOutputDevice(outputName, device);

					Object batchStartOutput = writeStartMessage();
					if(batchStartOutput != null)
					{
						batchContext.writeToDevice(outputName, batchStartOutput);
					}
					// Set before the header is written, so a failure in the header or body start
					// still lets writeBatchEnd close the device.
					batchContext.setBatchProperty(outputName + BATCH_STARTED_PROPERTY,Boolean.TRUE);
	
					header = createHeader();
					// The header is mapped from the first record only. For every later record the
					// header stays null and is passed as null to mapData.
					mapHeader(no,header,cxt);
	
					Object batchHeaderOutput = writeHeader(header, exceptionHandler, cxt);
					if(batchHeaderOutput != null)
					{
						batchContext.writeToDevice(outputName, batchHeaderOutput);
					}

					Object batchRecordStartOutput = writeBodyStart();
					if(batchRecordStartOutput != null)
					{
						batchContext.writeToDevice(outputName, batchRecordStartOutput);
					}
				}

				// map the data
				DataObject recordData = createRecordData();
				// header is null here for all records after the first.
				mapData(no, header, recordData, cxt);

				Object dataOutput = writeData(recordData, exceptionHandler, cxt);
				// Unlike the framing parts, the data output is passed on without a null check.
				batchContext.writeToDevice(outputName, dataOutput);

				// save the trailer
				mapTrailer(no, recordData, trailer, cxt);
				// Stored again after each record so that values mapTrailer accumulates across
				// records reach writeBatchEnd.
				batchContext.setBatchProperty(outputName + TRAILER_PROPERTY, trailer);
			}
			else
			{
				// prepare output
				Object output = prepareOutput(no, exceptionHandler, cxt);
	
				// create and open the output message device
				DeviceInfo deviceInfo = createDeviceInfo(cxt);
				OutputProtocol outputProtocol = getOutputProtocol(cxt);
				OutputDevice device = outputProtocol.createDevice(deviceInfo,cxt);
				
				// now write the output
				writeOutput(output,device);
			}
		}
		catch(TransformException e)
		{
			// The same exception is rethrown, tagged with the Output phase.
			e.setErrorPhase("Output");
			throw e;
		}
		catch(TransformRuntimeException re)
		{
			// Runtime transform errors become a checked SRT216 TransformException, with the
			// original kept as detail.
			TransformException e = TransformException.createFormatted("SRT216", new Object[] {re.getMessage()});
			e.setDetail(re);
			e.setErrorPhase("Output");
			throw e;
		}
		catch(RemoteException e)
		{
			// The cause is kept and the message is prefixed.
			throw new RemoteException("Processing error in output format " + e.getMessage(), e);
		}
		catch(Exception re)
		{
			// catch-all for unexpected errors
			TransformException e = TransformException.createFormatted("SRT216", new Object[] {re.getMessage()});
			e.setDetail(re);
			e.setErrorPhase("Output");
			// Only this catch-all logs; the other paths just rethrow.
			log.unexpectedError(re);
			throw e;
		}
	}

	/**
	 * Finished writing the specified input record batch to the batch output. 
	 * @param cxt a <code>TransformContext</code>
	 * @exception TransformException if a transformation error occurs
	 */
	@Override
	public void writeBatchEnd(TransformContext cxt) throws TransformException, RemoteException
	{
		writeBatchEnd(ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
	}
	/**
	 * Finished writing the specified input record batch to the batch output. 
	 * @param cxt a <code>TransformContext</code>
	 * @param exceptionHandler ExceptionHandler
	 * @exception TransformException if a transformation error occurs
	 */
	public void writeBatchEnd(ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException
	{
		try
		{
			// get the name of the output - used as a prefix for the batch properties of this output
			String outputName = getOutputName(cxt);

			// batch context
			BatchContext batchContext = (BatchContext)cxt.getProperty("input.batch.context");

			// check if batch start message has already been created for this batch
			boolean batchStarted = false;
			if(batchContext != null)
			{
				Boolean batchStartedBool = (Boolean)batchContext.getBatchProperty(outputName + BATCH_STARTED_PROPERTY);
				// A missing flag and FALSE both mean no device was opened for this output, so
				// nothing is written or closed.
				batchStarted = (batchStartedBool != null && batchStartedBool.booleanValue());
			}

			if(batchStarted)
			{
				// get the trailer info
				DataObject trailer = (DataObject)batchContext.getBatchProperty(outputName + TRAILER_PROPERTY);

				// Parts are written in reverse of opening: body end, trailer, end message, then
				// the device is closed.
				Object batchRecordEndOutput = writeBodyEnd();
				if(batchRecordEndOutput != null)
				{
					batchContext.writeToDevice(outputName, batchRecordEndOutput);
				}

				Object batchTrailerOutput = null;
				// With no stored trailer, the trailer section is skipped.
				if(trailer != null)
				{
					batchTrailerOutput = writeTrailer(trailer, exceptionHandler, cxt);
				}
				if(batchTrailerOutput != null)
				{
					batchContext.writeToDevice(outputName, batchTrailerOutput);
				}

				Object batchEndOutput = writeEndMessage();
				if(batchEndOutput != null)
				{
					batchContext.writeToDevice(outputName, batchEndOutput);
				}
				// Closed only after the end message, so every part reaches the device first.
				batchContext.closeDevice(outputName);
			}
		}
		catch(TransformException e)
		{
			e.setErrorPhase("Output");
			throw e;
		}
		catch(RemoteException e)
		{
			// Unlike write, this wrapper keeps only the message and attaches no cause.
			throw new RemoteException("Processing error in output format " + e.getMessage());
		}
		catch(Exception re)
		{
			// catch-all for unexpected errors
			TransformException e = TransformException.createFormatted("SRT216", new Object[] {re.getMessage()});
			e.setDetail(re);
			e.setErrorPhase("Output");
			throw e;
		}
	}


	/**
	 * Write the record data using the batch output writer.
	 * @param record the record data
	 * @param exceptionHandler ExceptionHandler
	 * @param cxt a <code>TransformContext</code>
	 * @return the written output
	 * @exception TransformException if a transformation error occurred
	 */
	protected Object writeData(DataObject record, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeData(record, cxt);
	}
	/**
	 * Write the header using the batch output writer.
	 * @param header the header data
	 * @param exceptionHandler ExceptionHandler
	 * @param cxt a <code>TransformContext</code>
	 * @return the written output
	 * @exception TransformException if a transformation error occurred
	 */
	protected Object writeHeader(DataObject header, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeHeader(header, cxt);
	}
	/**
	 * Write the trailer using the batch output writer.
	 * @param trailer the trailer data
	 * @param exceptionHandler ExceptionHandler
	 * @param cxt a <code>TransformContext</code>
	 * @return the written output
	 * @exception TransformException if a transformation error occurred
	 */
	protected Object writeTrailer(DataObject trailer, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeTrailer(trailer, cxt);
	}

	/**
	 * Writes the start of the body of the transaction using the batch output writer.
	 * @return the written output
	 * @exception TransformException if a transformation error occurred
	 */
	protected Object writeBodyStart() throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeBodyStart();
	}
	/**
	 * Writes the end of the body of the transaction using the batch output writer.
	 * @return the written output
	 * @exception TransformException if a transformation error occurs
	 */
	protected Object writeBodyEnd() throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeBodyEnd();
	}

	/**
	 * Write the start of a transaction (batch) using the batch output writer.
	 * @return the written output
	 * @exception TransformException if a transformation error occurs
	 */
	protected Object writeStartMessage() throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeStartMessage();
	}

	/**
	 * Write the end of a transaction (batch) using the batch output writer.
	 * @return the written output
	 * @exception TransformException if a transformation error occurs
	 */
	protected Object writeEndMessage() throws TransformException
	{
		BatchOutputWriter writer = getBatchOutputWriter();
		return writer.writeEndMessage();
	}

	/**
	 * Maps the normalized input to the output message parts and returns them as a byte array.
	 * Implements OutputFormat.map() method.
	 * @param no a <code>NormalizedObject</code>
	 * @param cxt a <code>TransformContext</code>
	 * @return a byte[]. 
	 * @exception TransformException if a transformation error occurs
	 * @exception RemoteException if a network error occurs
	 */
	@Override
	public Object map(NormalizedObject no, TransformContext cxt) throws TransformException, RemoteException
	{
		return map(no,ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,cxt);
	}
	/**
	 * Maps the normalized input to the output message parts and returns them as a byte array.
	 * Implements OutputFormat.map() method.
	 * @param no a <code>NormalizedObject</code>
	 * @param exceptionHandler ExceptionHandler
	 * @param cxt a <code>TransformContext</code>
	 * @return a byte[]. 
	 * @exception TransformException if a transformation error occurs
	 * @exception RemoteException if a network error occurs
	 */
	public Object map(NormalizedObject no, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException
	{
		// Set before preparing, so mapping and writing can see that the output goes to an
		// in-memory device.
		cxt.setProperty("output.device", "local");

		// prepare output
		Object output = prepareOutput(no, exceptionHandler, cxt);
		
		// now serialise to a byte array
		OutputMessageDevice device = new OutputMessageDevice(createDeviceInfo(cxt));
		// All seven sections are written to a single in-memory device, whose bytes are returned.
		writeOutput(output, device);
		
		return device.getAsBytes();
	}
	/**
	 * Prepare the output for writing as an array of objects representing start, header, body start, data, body end, trailer and end sections.
	 * @param no a <code>NormalizedObject</code>
	 * @param exceptionHandler ExceptionHandler
	 * @param cxt a <code>TransformContext</code>
	 * @return an <code>Object[]</code> holding the written sections
	 * @exception TransformException if a transformation error occurs
	 * @exception RemoteException if a host error occurs
	 */
	private Object prepareOutput(NormalizedObject no, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException
	{
		// Seven fixed slots in this order: start, header, body start, data, body end, trailer,
		// end. A slot is null when the writer returns null for that part.
		Object[] outputs = new Object[7];
		
		// create the header and map the normalized input to it
		DataObject header = createHeader();
		// All mapping finishes before any part is written, so a mapping error produces no output.
		mapHeader(no, header, cxt);
		
		// create the record data and map input to it
		DataObject recordData = createRecordData();
		mapData(no, header, recordData, cxt);

		// create the trailer and map the record data to it
		DataObject trailer = createTrailer();
		// The trailer is mapped after the data because it is derived from the mapped record data.
		mapTrailer(no, recordData, trailer, cxt);

		// write the start of the message
		outputs[0] = writeStartMessage();
		// write the header
		outputs[1] = writeHeader(header, exceptionHandler, cxt);
		// write the start of the record
		outputs[2] = writeBodyStart();
		// write the record data
		outputs[3] = writeData(recordData, exceptionHandler, cxt);
		// write the end of the record
		outputs[4] = writeBodyEnd();
		// write the trailer
		outputs[5] = writeTrailer(trailer, exceptionHandler, cxt);
		// write the end of the message
		outputs[6] = writeEndMessage();
		
		return outputs;
	}
}
