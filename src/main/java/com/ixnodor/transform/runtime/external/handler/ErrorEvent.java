package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.TransformException;

import java.util.EventObject;

/**
* A error event sent to a error handler defined for a handler (input or output).
*/
public class ErrorEvent extends EventObject {
	private Exception exception;

	public ErrorEvent(Object source, Exception exception) {
		super(source);
		this.exception = exception;
	}

	public InputOutputHandler getHandler() {
		// The source must be an InputOutputHandler, or this cast throws ClassCastException.
		return (InputOutputHandler) getSource();
	}

	public TransformException getException() {
		return toTransformException();
	}

	private TransformException toTransformException() {
		// Any other exception is wrapped with an empty message, in a new wrapper on each call.
		if (exception instanceof TransformException) {
			return (TransformException) exception;
		}
		return new TransformException("", exception);
	}
}
