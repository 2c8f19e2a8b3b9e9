/*
 * Sequence of elapsed times read by LatencyAnalyzer: next advances, getElapsedTime reads the
 * current value, and reset rewinds for another pass.
 */
package com.ixnodor.transform.runtime.external.client.performance;

import java.io.IOException;

public interface LatencyProvider
{
	void reset()  throws IOException;
	
	boolean next();
	
	long getElapsedTime();

}
