/*
 * Holds one variable as a mutable name and value pair, copied for editing by clone.
 */
package com.ixnodor.transform.design.config;

/**
 * One user-defined variable of the "Variables" configuration: a name and the value it expands to.
 */
public class EnvironmentVariable implements Cloneable {
	String name;
	String value;

	/**
	 * Takes both strings as given, null included.
	 */
	public EnvironmentVariable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Both fields are strings, so a shallow copy is independent of this variable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {}
		// Reached only if Object.clone failed, which Cloneable rules out; after the empty catch,
		// Java needs the method to end in a return or a throw.
		throw new InternalError();
	}
}
