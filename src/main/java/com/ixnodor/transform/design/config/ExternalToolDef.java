/*
 * Holds the settings of one external tool as mutable strings; it is created with a name, filled
 * through setters, and copied by clone so that a copy can be edited apart.
 */
package com.ixnodor.transform.design.config;

/**
 * One external tool of the "External Tools" configuration: the program to run, its parameters
 * and the directory it starts in. Executable, parameters and directory may hold ${macro}
 * references, which are expanded when the tool is run.
 */
public class ExternalToolDef implements Cloneable {
	String name;
	String description;
	String executable;
	String parameters;
	String initialDirectory;

	/**
	 * Only the name is set; description, executable, parameters and initial directory stay null
	 * until their setters run.
	 */
	public ExternalToolDef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExecutable() {
		return executable;
	}

	public void setExecutable(String executable) {
		this.executable = executable;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getInitialDirectory() {
		return initialDirectory;
	}

	public void setInitialDirectory(String initialDirectory) {
		this.initialDirectory = initialDirectory;
	}

	/**
	 * All fields are strings, so a shallow copy can be edited without touching this definition.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {}
		// Reached only if Object.clone failed, which Cloneable rules out; it also gives the method
		// the ending Java requires after the empty catch.
		throw new InternalError();
	}
}
