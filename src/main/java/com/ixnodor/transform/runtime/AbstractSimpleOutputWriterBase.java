/*
 * Holds per-write state for simple output writers: the transform context, the exception handler
 * and, for raw-message writes, the target message. The public final write overloads set this
 * state, call the abstract write(externalObject, tcxt) that subclasses implement, and tear down in
 * a finally block. Subclasses read the state through getTransformContext, getExceptionHandler and
 * outputMessage while their write runs.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;

/**
 * Base class for simple output writers. Keeps the transform context and
 * the exception handler for the duration of a write.
 */
public abstract class AbstractSimpleOutputWriterBase
	extends OperationNode
	implements SimpleOutputWriter,SimpleOutputWriter2 {

	/**
	 * Non-null only between setup and teardown, that is, during a write call.
	 */
	private TransformContext transformContext;
	private ExceptionHandler exceptionHandler =
		ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
	/**
	 * Set only for the duration of the raw-message write overload; subclasses may write into it
	 * directly.
	 */
	protected RawMessage outputMessage;

	public AbstractSimpleOutputWriterBase(AbstractServiceElement serviceElement) {
		super(serviceElement);
		// With a service element, the logger is the parser log named after its entity; without
		// one, it is the general runtime log.
		if (serviceElement != null) {
			String name =
				serviceElement.getEntityName();
			setLogger(LogFactory.getParserLog(name));
		} else {
			setLogger(LogFactory.getRuntimeLog());
		}
	}

	public TransformContext getTransformContext() {
		return transformContext;
	}
	protected void setup(TransformContext cxt) {
		this.transformContext = cxt;
	}

	protected void teardown(TransformContext cxt) {
		this.transformContext = null;
	}

    public final Object write(
            ExternalObject externalObject,
            ExceptionHandler exceptionHandler,
            TransformContext tcxt)
        throws TransformException {
        // The handler stays set after the call returns; only the context is cleared by teardown.
        setExceptionHandler(exceptionHandler);
        setup(tcxt);
        try {
            return write(externalObject, tcxt);
        } finally {
            teardown(tcxt);
        }
    }
    
    public final void write(
            ExternalObject externalObject,
            RawMessage rawMessage,
            ExceptionHandler exceptionHandler,
            TransformContext tcxt)
        throws TransformException {
        try {
            this.outputMessage = rawMessage;
            // A null result means the subclass wrote into outputMessage itself, so nothing is
            // copied. The nested call already tears down, and the outer finally clears the context
            // again.
            Object output = write(externalObject, exceptionHandler, tcxt);
            if (output != null) {
            	AbstractRawMessage.writeObject(outputMessage, output);
            }
            this.outputMessage = null;
        } finally {
            teardown(tcxt);
        }
    }

	/**
	 * Returns the output Object.
	 * <p>
	 * If there an output message specified, it is recommended to return null.
	 * </p>
	 * @param externalObject
	 * @param tcxt
	 * @return Object
	 * @throws TransformException
	 */
    public abstract Object write(ExternalObject externalObject, TransformContext tcxt)
        throws TransformException;

	protected final ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public final void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

}
