/*
 * Pairs a ResourceEntry with MessageFormat arguments; the array is stored as given, not copied.
 */
package com.ixnodor.transform.runtime;

public class ResourceRef {
	private ResourceEntry entry;
	private Object[] args;

	public ResourceRef( ResourceEntry entry, Object[] args ) {
		super();
		this.entry = entry;
		this.args = args;
	}

	public ResourceEntry getEntry() {
		return entry;
	}

	public Object[] getArgs() {
		return args;
	}
	
}
