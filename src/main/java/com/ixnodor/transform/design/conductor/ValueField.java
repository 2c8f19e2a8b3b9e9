/*
 * Declares a field whose value can be set either as a plain string or as a Formula, tied to an
 * original DataField, with a type, qualified name and optional flag.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.Formula;

public interface ValueField {
	DataField getOriginalField();
	String getDisplayType();
	String getValue();
	Formula getValueFormula();
	void setValue(String value);
	void setValue(Formula value);
	void updateFormulaReferences(ProcessMessageFlowModel pmfm);
	DesignerType getType();
	String getName();
	String getQualifiedName();
	boolean isOptional();
	void setOptional(boolean value);
}
