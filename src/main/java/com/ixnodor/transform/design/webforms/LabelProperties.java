package com.ixnodor.transform.design.webforms;

/** Label renderer properties. Currently this class does not
 * require any properties.
 */
public class LabelProperties extends FieldRendererProperties
{

	/**
	 * Adds no fields, so diff and validate stay the base no-ops.
	 */
	private static final long serialVersionUID = 6533186018358809378L;

}
