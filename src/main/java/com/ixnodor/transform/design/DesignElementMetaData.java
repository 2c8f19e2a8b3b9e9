/*
 * Describes a design element's name, class and parent, matches it against references and converts
 * it to one.
 */
package com.ixnodor.transform.design;

public interface DesignElementMetaData {
	public boolean isMatch(DesignerElementReference ref);
	public String getName();
	public Class	getDesignElementClass();
	public DesignElementMetaData getParent();
    public DesignerElementReference getAsDesignElementReference();
}
