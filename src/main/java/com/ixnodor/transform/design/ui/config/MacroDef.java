/*
 * Holds a macro's name and its description as given to the constructor. Outside this package they
 * can only be read, as the fields have package access and there are no setters.
 */
package com.ixnodor.transform.design.ui.config;

/**
 * A macro that can be inserted as ${name} into an external tool setting, with the text that
 * describes what it expands to.
 */
public class MacroDef {
	String name;
	String description;

	public MacroDef(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
