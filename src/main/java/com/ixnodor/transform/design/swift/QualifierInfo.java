/*
 * An immutable pair of a qualifier name and its description, both fixed in the constructor.
 */
package com.ixnodor.transform.design.swift;

/**
 * A known SWIFT qualifier (one record of the qualifier list) and its description.
 */
public class QualifierInfo {

	private final String name;
	private final String description;

	public QualifierInfo(String name, String description) {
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
