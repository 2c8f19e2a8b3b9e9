/*
 * Carries the state of one batch: started and finished flags, the external batch object, and a
 * last-in-first-out stack of ElementEntry values. It also has an identifier, a random UUID string
 * fixed when the object is built.
 */
package com.ixnodor.transform.runtime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class BatchInfo {

	private boolean batchStarted;
	
	private boolean batchFinished;
	
	private DataObject externalObjectBatch;
	
	private Deque<ElementEntry> deque = new ArrayDeque<ElementEntry>();
	
	private String batchId;
	
	public BatchInfo() {
		batchId = UUID.randomUUID().toString();
	}

	/**
	 * @see java.util.Deque#push(java.lang.Object)
	 */
	public void push(ElementEntry obj) {
		deque.push(obj);
	}

	/**
	 * @see java.util.Deque#pop()
	 */
	public ElementEntry pop() {
		return deque.pop();
	}

	/**
	 * @see java.util.Deque#clear()
	 */
	public void clear() {
		deque.clear();
	}

	/**
	 * @see java.util.Deque#isEmpty()
	 */
	public boolean hasEntries() {
		return !deque.isEmpty();
	}

	public boolean isBatchStarted() {
		return batchStarted;
	}

	public void setBatchStarted(boolean batchStarted) {
		this.batchStarted = batchStarted;
	}

	public boolean isBatchFinished() {
		return batchFinished;
	}

	public void setBatchFinished(boolean batchFinished) {
		this.batchFinished = batchFinished;
	}

	public DataObject getExternalObjectBatch() {
		return externalObjectBatch;
	}

	public void setExternalObjectBatch(DataObject externalObjectBatch) {
		this.externalObjectBatch = externalObjectBatch;
	}

	/**
	 * @return the batchId
	 */
	public String getBatchId() {
		return batchId;
	}
}
