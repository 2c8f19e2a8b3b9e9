/*
 * Read-only view of one record's time per numbered slot; getSlots gives the slot count.
 */
package com.ixnodor.transform.runtime.external.client.performance;

public interface MessageLatency
{
	long getTime(int slot);
	int getSlots();
}
