/*
 * A DataFieldSection with the same two constructors, adding only a SECTION_TYPE name constant and
 * a serialization id.
 */
package com.ixnodor.transform.design;

public class DataFormatCollection  extends DataFieldSection {

	/**
	 * Name for section type
	 */
	public static final String SECTION_TYPE = "Section";

	public DataFormatCollection(String name) {
		super(name);
	}
	
	public DataFormatCollection(String name, DataFormat sectionFormat) {
		super(name, sectionFormat);
	}
	
	private static final long serialVersionUID = -8111395327126687114L;
}
