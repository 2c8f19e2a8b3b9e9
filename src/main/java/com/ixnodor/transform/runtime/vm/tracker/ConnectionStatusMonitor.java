package com.ixnodor.transform.runtime.vm.tracker;

/**
 * Monitors the connection to know about its expiry.
 */
public interface ConnectionStatusMonitor {

	/**
	 * Used to check if the connection is valid / expired and if it is expired
	 * probably it may no more be available for the further use.
	 */
	public boolean isExpired();

}
