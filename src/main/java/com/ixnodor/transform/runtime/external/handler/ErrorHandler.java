/*
 * Callback for a handler's error events; it may itself throw TransformException.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.TransformException;

public interface ErrorHandler {
	public void onError(ErrorEvent event) throws TransformException;
}
