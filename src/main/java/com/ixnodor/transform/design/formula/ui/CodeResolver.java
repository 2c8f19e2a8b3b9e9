package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.formula.FunctionConfig;

/**
 * Resolves fields and functions to the names that are inserted into the edited code.
 */
public interface CodeResolver
{
	/**
	 * forArgument tells whether the name is being inserted as a function argument.
	 */
	public String getFieldInsertionName(DataField field, boolean forArgument);

	public String getFunctionName(FunctionConfig formula);
}
