/*
 * Field-table panel for function parameters: titles its columns for names and types and drops the
 * section, left, right and view-toggle toolbar actions.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;

public class ParametersPanel	extends DataFormatUIPanel
{
	public ParametersPanel()
	{
		super(false);
		setFieldColumnName("Parameter Name");
		setTypeColumnName("Type");		
	}
	@Override
	protected void addRemoveActions()
	{
		removeToolBarAction(addSectionAction);
		removeToolBarAction(leftAction);
		removeToolBarAction(rightAction);
		removeToolBarAction(toggleViewAction);
	}
}
