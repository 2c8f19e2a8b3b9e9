/*
 * Holds what the formula transformer knows about one local variable: its name in the formula, its
 * name in generated code, its type, the AST node recorded as its location, and flags for whether
 * it has been defined and typed. An optional SectionLoopingInfo attaches derived loop names to the
 * variable.
 */
package com.ixnodor.transform.design.formula.transform;

import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.FormulaNode;

public class LocalVariableInfo implements VariableInfo
{
    String formulaName;
    String languageName;
    Object formulaType;
    boolean defined;
    boolean typeSpecified;

    private FormulaNode location;

    public LocalVariableInfo(String formulaName, String languageName, Object formulaType)
    {
        this.formulaName = formulaName;
        this.languageName = languageName;
		// Going through the setter marks typeSpecified true for every new instance, even when the
		// type passed is null; setTypeSpecified(false) is the only way to clear it afterwards.
		setFormulaType(formulaType);
    }

    public String getFormulaName()
    {
        return formulaName;
    }

    public String getLanguageName()
    {
        return languageName;
    }
    public Object getFormulaType()
    {
        return formulaType;
    }

    public Object getLocation()
    {
        return location;
    }

    public void setLocation(FormulaNode location)
    {
        this.location = location;
    }

    public boolean isLocal()
    {
        return true;
    }

    public void setFormulaType(Object formulaType)
    {
		this.formulaType = formulaType;
		typeSpecified=true;
    }
    
    public String toString()
    {
        return new StringBuilder().append("name:").append(formulaName).append(", type:").append(formulaType).toString();
    }

    public boolean isDefined()
    {
        return defined;
    }

    public void setDefined()
    {
        this.defined = true;
    }

	public static class SectionLoopingInfo
	{
		public String dataFormatName;
		public String sectionIteratorName;

		/**
		 * Derives both names from the section variable; for example "sec" gives dataFormatName
		 * "sec_obj" and sectionIteratorName "secIt_sec".
		 */
		public SectionLoopingInfo(String sectionVarName)
		{
			dataFormatName = sectionVarName + "_obj";
			sectionIteratorName = "secIt_"+sectionVarName;
		}

	}
	
	SectionLoopingInfo loopInfo;

	public void setSectionLoopingInfo(SectionLoopingInfo loopInfo)
	{
		this.loopInfo = loopInfo;
	}
	
	public SectionLoopingInfo getSectionLoopingInfo()
	{
		return this.loopInfo;
	}

	public boolean isTypeSpecified() {
		return typeSpecified;
	}

	public void setTypeSpecified(boolean typeSpecified) {
		this.typeSpecified = typeSpecified;
	}

	public String getValue()
	{
		return null;
	}
	
    public String getDescription()
    {
    	return null;
    }

}
