/*
 * Lets a TransformErrorHandler serve as an ErrorHandler. Processing errors pass the exception
 * together with the failed message's transform context. Communication errors, which carry no
 * context, get a new TransformContextImpl, and other event types are ignored.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;

public class TransformErrorHandlerAdapter implements ErrorHandler {

	TransformErrorHandler transformErrorHandler;
	
	public TransformErrorHandlerAdapter(TransformErrorHandler transformErrorHandler) {
		this.transformErrorHandler = transformErrorHandler;
	}

	public void onError(ErrorEvent e) throws TransformException {
		if (e instanceof ProcessingErrorEvent) {
			ProcessingErrorEvent pe = (ProcessingErrorEvent)e;
			transformErrorHandler.onError(pe.getException(), pe.getTransformContext());
		}
		if (e instanceof CommunicationErrorEvent) {
			CommunicationErrorEvent pe = (CommunicationErrorEvent)e;
			transformErrorHandler.onError(pe.getException(), new TransformContextImpl());
		}
		
	}

}
