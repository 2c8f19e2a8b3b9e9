/*
 * Implemented by classes that set themselves up from an Axis SOAPService.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis;

import org.apache.axis.handlers.soap.SOAPService;

public interface AxisInitialisable {
	void initialise(SOAPService s);
}
