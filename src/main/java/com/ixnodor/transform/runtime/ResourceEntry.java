/*
 * Read-only key for one bundle string: the class whose loader finds the bundle, the bundle
 * identity prefix, and the entry key.
 */
package com.ixnodor.transform.runtime;

public class ResourceEntry {
	private Class cls;
	private String identity;
	private String key;
	
	public ResourceEntry( Class cls, String identity, String key ) {
		super();
		this.cls = cls;
		this.identity = identity;
		this.key = key;
	}
	public Class getCls() {
		return cls;
	}
	public String getIdentity() {
		return identity;
	}
	public String getKey() {
		return key;
	}
	
}
