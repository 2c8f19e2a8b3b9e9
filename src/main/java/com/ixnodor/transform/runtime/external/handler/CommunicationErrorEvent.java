/*
 * Error event that also carries how many earlier communication errors preceded it, set only within
 * this package.
 */
package com.ixnodor.transform.runtime.external.handler;

public class CommunicationErrorEvent extends ErrorEvent {

	int retryCount;

	public CommunicationErrorEvent(Object source, Exception exception) {
		super(source, exception);
	}

	public int getRetryCount() {
		return retryCount;
	}

	void setRetryCount(int i) {
		retryCount = i;
	}

}
