/*
 * Parameter panel that adds a Parameter Wizard toolbar button, which rebuilds the parameter list
 * from a SQL string. The owning editor must call setSQLString and setFunctionDef before the button
 * is pressed. The wizard parses parameter names out of the SQL, inserts missing names as
 * string-typed fields at their position in the query, moves existing fields into query order,
 * deletes fields the query no longer names, and then redisplays the format. The override does not
 * call super, so ParametersPanel's toolbar removals are not applied here.
 */
package com.ixnodor.transform.design.ui.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.database.QueryParseHelper;
import com.ixnodor.transform.design.ui.function.ParametersPanel;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class DBParametersPanel	extends ParametersPanel
{
	FunctionDef functionDef;
	
	String sql;
	
	public void setFunctionDef(FunctionDef functionDef)
	{
		this.functionDef = functionDef;
	}
	public void setSQLString(String sql)
	{
		this.sql = sql;
	}
	@Override
	protected void addRemoveActions()
	{
		ExtendedAction parametersWizardAction = new ExtendedAction( "Parameter Wizard", getImageIcon("/images/parameterwizard.gif"), null, null)
		{ 
			@Override
			public  void actionPerformed(ActionEvent e)
			{              
				populateParametersTable();
			}   
		};       
		addToolBarAction(parametersWizardAction);
	}
	
	private void populateParametersTable()
	{
		// Requires setFunctionDef to have been called; the parameter format edited below belongs
		// to that definition.
		FunctionDef.ParametersDataFormat parametersDataFormat = functionDef.getParameters();		
		// Runs before the reconcile steps so the format is first updated from the panel.
		updateDesignElement();
		String[] parametersArray= QueryParseHelper.getParameters(sql);
		addParameters(parametersArray,parametersDataFormat);
		removeParameters(parametersArray,parametersDataFormat);
		setDesignElement(parametersDataFormat, getContext());
	}
	/**
	 * Walks the query's names in order and makes field i match name i. Example: names [a, b],
	 * fields [b, x]: i=0 inserts a at 0 giving [a, b, x]; i=1 finds b already at 1, so nothing
	 * moves. If a name repeats, the second pass finds the field placed earlier and swaps it to the
	 * later position.
	 */
	private void addParameters(String[] parametersArray, FunctionDef.ParametersDataFormat parametersDataFormat) 
	{
		for(int i=0;i<parametersArray.length;i++)
		{		    
			String parameterName=parametersArray[i];
			int index=parametersDataFormat.findField(parameterName);
		    if(index==-1)
		    {		   	  		     
			  DataField resultField=parametersDataFormat.createField(parameterName,DataTypeConstants.DESIGNER_STRING_TYPE);
			  parametersDataFormat.addField(resultField,i);  
			}
		    else 
		    {	
		    	if(index!=i)
		    	parametersDataFormat.swapField(index,i);
			}	
		}
	}
	/**
	 * Names are collected first and removed afterwards so deletions do not shift the indexes the
	 * scan loop is walking; in the example above this removes x, leaving [a, b].
	 */
	private void removeParameters(
			String[] parametersArray,
			FunctionDef.ParametersDataFormat parametersDataFormat) 
	{
		List removeParametersList =new ArrayList();
		for(int j = 0; j < parametersDataFormat.getFieldCount(); j++)
	 	{
			DataField df1 = parametersDataFormat.getField(j);
			String name = df1.getName();
			boolean isFieldPresent =false;
			for(int k = 0; k < parametersArray.length; k++)
			{
				if ( parametersArray[k].equals(name))
				{
				   isFieldPresent =true;
				   break;	
				}	
			}
			if(! isFieldPresent)
		       removeParametersList.add(name);
		}
		for(int k=0;k<removeParametersList.size();k++)
		{
			parametersDataFormat.removeField((String)removeParametersList.get(k));
		}						
	}
}
