/*
 * Describes a formula variable backed by a data field: it is never local, has no location and no
 * value, and takes its description from the field when one is set.
 */
package com.ixnodor.transform.design.formula.transform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.formula.VariableInfo;

public class FieldVariableInfo implements VariableInfo
{
    String name;
    Object formulaType;
    DataField fld;
	public FieldVariableInfo(String name, Object formulaType, DataField fld)
	{
        this.fld = fld;
        this.formulaType = formulaType;
        this.name = name;
	}

    public String getFormulaName()
    {
        return name;
    }

    public Object getFormulaType()
    {
        return formulaType;
    }

    public Object getLocation()
    {
        return null;
    }

    public boolean isLocal()
    {
        return false;
    }

    public DataField getField()
    {
        return fld;
    }

    public String getValue()
    {
        return null;
    }
    
    public String getDescription()
    {
    	// Returns null rather than failing when the variable was built without a field.
    	if (fld != null)
    		return fld.getDescription();
    	else
    		return null;
    }
}
