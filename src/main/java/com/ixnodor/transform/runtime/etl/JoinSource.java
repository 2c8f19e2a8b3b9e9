/*
 * Bundles a join input's name with its elements and its reject section. All three are fixed at
 * construction, and a JoinCondition receives the whole source through its setters.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObjectSection;

/**
 * One named input of a join, and the section that receives its elements that join nothing (null
 * for none).
 */
public class JoinSource {
	private final String name;
	private final DataObjectSection input;
	private final DataObjectSection reject;

	public JoinSource(String name, DataObjectSection input, DataObjectSection reject) {
		this.name = name;
		this.input = input;
		this.reject = reject;
	}

	public String getName() {
		return name;
	}

	public DataObjectSection getInput() {
		return input;
	}

	public DataObjectSection getReject() {
		return reject;
	}
}
