package com.ixnodor.transform.runtime;

/**
 * Superclass for writers that support batch processing.
 * 
 */
public abstract class AbstractBatchOutputWriter extends OperationNode implements BatchOutputWriter
{
	/**
	 * Exception handler used to listen for transformation errors.
	 */
	private ExceptionHandler exceptionHandler;

	/**
	 * Constructor
	 * @param serviceElement AbstractServiceElement
	 */
	public AbstractBatchOutputWriter(AbstractServiceElement serviceElement)
	{
		// An abstract base whose start, end, body start and body end default to null. In batch
		// mode AbstractBatchOutputFormat writes nothing to the device for a null part, so these
		// sections are omitted unless overridden.
		super(serviceElement);
	}
	/**
	 * Write the start of a batch.
	 * Does nothing by default. Subclasses can override this method to perform any processing.
	 * @return null because does nothing by default
	 * @exception TransformException if a transformation error occurs
	 */
	@Override
	public Object writeStartMessage() throws TransformException
	{
		// Null means no start section is written.
		return null;
	}
	/**
	 * Write the end of a batch.
	 * Does nothing by default. Subclasses can override this method to perform any processing.
	 * @return null because does nothing by default
	 * @exception TransformException if a transformation error occurs
	 */
	@Override
	public Object writeEndMessage() throws TransformException
	{
		// Null means no end section is written.
		return null;
	}
	/**
	 * Write the start of the body of a batch record.
	 * Does nothing by default. Subclasses can override this method to perform any processing.
	 * @return null because does nothing by default
	 */
	@Override
	public Object writeBodyStart() 
	{
		return null;
	}
	/**
	 * Write the end of the body of a batch record.
	 * Does nothing by default. Subclasses can override this method to perform any processing.
	 * @return null because does nothing by default
	 */
	@Override
	public Object writeBodyEnd()
	{
		return null;
	}
	/**
	 * Write the header of a batch record.
	 * Subclasses must implement this method.
	 * @param data The data to be written
	 * @param cxt The TransformContext
	 * @return the transformed data
	 * @throws TransformException if a transformation error occurs
	 */
	@Override
	abstract public Object writeHeader(DataObject data, TransformContext cxt) throws TransformException;
	/**
	 * Write a batch record.
	 * Subclasses must implement this method.
	 * @param data The data to be written
	 * @param cxt The TransformContext
	 * @return the transformed data
	 * @throws TransformException if a transformation error occurs
	 */
	@Override
	abstract public Object writeData(DataObject data, TransformContext cxt) throws TransformException;
	/**
	 * Write the trailer of a batch record.
	 * Subclasses must implement this method.
	 * @param data The data to be written
	 * @param cxt The TransformContext
	 * @return the transformed data
	 * @throws TransformException if a transformation error occurs
	 */
	@Override
	abstract public Object writeTrailer(DataObject data, TransformContext cxt) throws TransformException;

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.BatchOutputWriter#setExceptionHandler(com.ixnodor.transform.runtime.ExceptionHandler)
	 */
	@Override
	public void setExceptionHandler(ExceptionHandler exceptionHandler)
	{
		// Stored for subclasses; this class never reads it.
		this.exceptionHandler = exceptionHandler;
	}
	/**
	 * Get the exception handler.
	 * @return ExceptionHandler
	 */
	public ExceptionHandler getExceptionHandler()
	{
		return exceptionHandler;
	}
}
