/*
 * Represents reading a named field, either on its own or on the result of a primary expression.
 * Validation, code generation and preprocessing each defer to a replacement node when one is set.
 * Otherwise they first rewrite the $value macro through fixDefaultFieldName, then ask the context
 * to resolve the name. getReturnType stores the resolved VariableInfo, which isLocalVariable later
 * reads, so validation must run before that query gives a meaningful answer. Resolution failures
 * are tagged with this node's source span before being rethrown.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.VariableInfo;

public class FieldAccessNode extends ExpressionNode 
{
	public static final String DEFAULT_FIELD = "$value";
	public static final String DEFAULT_FIELD_DOT = "$value.";

	private VariableInfo variableInfo;

    /**
     * Keeps the name as parsed, since name itself is overwritten when the $value macro is
     * expanded.
     */
    final String specifiedName;    
	String name;
	ExpressionNode access;
	/**
	 * Set from outside through setReplacement; when present it takes over validation, generation
	 * and preprocessing entirely.
	 */
	ExpressionNode replacement;
	Object definition;

    public FieldAccessNode(String name) 
    {
        this(null, name);
    }
	public FieldAccessNode(ExpressionNode access, String name) 
	{
		super();
		this.name = name;
		this.specifiedName = name;
		this.access = access;
		if (access != null) 
		{
			access.setParent(this);
		} 
	}

	public Object clone() {
		FieldAccessNode cloned = (FieldAccessNode) super.clone();

		if (access != null) {
			cloned.access = (ExpressionNode) access.clone();
			cloned.access.setParent(cloned);
		}

		return cloned;
	}
	public void substituteChild(FormulaNode oldNode, FormulaNode newNode)
	{
		if(access==oldNode)
		{
			access = (ExpressionNode) newNode;
			access.setParent(this);
		}
		else
		{
			super.substituteChild(oldNode,newNode);
		}
	}
			
	public void visit(FormulaNodeVisitor visitor)
	{
		if(access!=null && visitor.visit(access))
			access.visit(visitor);	
	}
			
	public String getName() 
	{
		return name;
	}


	public String toString()
	{
		String toRet = name;
		if(access!=null)
			toRet = access.toString()+"."+toRet;
		return toRet;
	}
    
    ExpressionNode getDefaultFieldAccessNode(FormulaValidationContext cxt) 
    throws FormulaFunctionException
    {
        // The context supplies the node that $value stands for; a null means the macro is not
        // allowed here and is reported with this node's location.
        ExpressionNode defaultFldAccess = cxt.getDefaultFieldAccessNode();
        if (defaultFldAccess == null)
            throw new FormulaFunctionException("The "+ DEFAULT_FIELD +
                    " macro cannot be used in this context.",
                    getStartLocation(), getEndLocation());
        return defaultFldAccess;
    }

	public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException
	{
		if (replacement != null)
			return replacement.getPreprocessedFormula(cxt);

		fixDefaultFieldName(cxt);

		String toRet ="";
		if(access == null)
		{
			return cxt.getPreprocessedVariable(name);
		}
		else
		{
			String var = cxt.getPreprocessedVariable(cxt.getReturnType(access), name);
			// A resolved name starting with '[' is an index, so it attaches to the primary text
			// without a dot.
			if(var.startsWith("["))
				toRet = access.getPreprocessedFormula(cxt) + var;
			else
				toRet = access.getPreprocessedFormula(cxt) + "."+ var;
		}
		return toRet;
	}

	/**
	 * Only an unqualified name is rewritten, and name is changed in place. If the default access
	 * node prints as rec, then $value becomes rec, and $value.total becomes rec plus .total,
	 * giving rec.total, because the substring keeps the dot.
	 */
	public void fixDefaultFieldName(FormulaValidationContext cxt) throws FormulaException {
		if(access==null)
		{
			if(name.equals(FieldAccessNode.DEFAULT_FIELD))
			{
				ExpressionNode defaultFldAccess = getDefaultFieldAccessNode(cxt);
				this.name = defaultFldAccess.toString();
			}
			if(name.startsWith(FieldAccessNode.DEFAULT_FIELD_DOT))
			{
				ExpressionNode defaultFldAccess = getDefaultFieldAccessNode(cxt);
				this.name = defaultFldAccess.toString() + name.substring(DEFAULT_FIELD.length());
			}
		}
	}

	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException
	{
		try
		{
			if (replacement != null)
				return replacement.getReturnType(cxt);
			
			fixDefaultFieldName(cxt);
			if(access==null)
			{
				this.variableInfo = cxt.getVariableInfo(name);
			}
			else
			{
				Object primaryType = cxt.getReturnType(access);
				boolean convertSectionToFormat = false;
				if (convertSectionToFormat && !name.equals("$size") && primaryType instanceof DataFieldSection) {
				    DataFieldSection dataFieldSection = (DataFieldSection) primaryType;
					primaryType = dataFieldSection.getSectionFormat();
				}
				this.variableInfo = cxt.getVariableInfo(primaryType, name);
			}
			
			// The resolved type is both cached on the node and returned.
			Object returnType = this.variableInfo.getFormulaType(); 
			setComputedReturnType(returnType);
			return returnType;
		} 
		catch(FormulaException e)
		{
			// Attaches this node's start and end locations so the error points at the field
			// reference.
			e.updateLocation(getStartLocation(),getEndLocation());
			throw e;
		}
	}

	public String generate(FormulaContext cxt) throws FormulaException
	{
		try
		{
			if (replacement != null)
				return replacement.generate(cxt);
			
			fixDefaultFieldName(cxt);
			if(access==null)
			{
				// Both branches read in FIELD_ACCESS mode; the qualified form hands the context
				// the primary node itself rather than its code.
				return cxt.generateVariableGet(name, FormulaContext.FIELD_ACCESS);
			}
			else
			{
				return cxt.generateVariableGet(access, name, FormulaContext.FIELD_ACCESS);
			}
		}
		catch(FormulaException e)
		{
			e.updateLocation(getStartLocation(),getEndLocation());
			throw e;
		}
	}
	
	public ExpressionNode getPrimaryExpression() 
	{
		return access;
	}
	public void setReplacement(ExpressionNode replacement) {
		this.replacement = replacement;
	}
	public ExpressionNode getReplacement() {
		return replacement;
	}
	public ExpressionNode[] getArguments()
	{
		if(access !=null)
			return new ExpressionNode[]{access};
		else
			return super.getArguments();
	}

	public void setVariableInfo(VariableInfo variableInfo) {
		this.variableInfo = variableInfo;
	}
	public VariableInfo getVariableInfo() {
		return variableInfo;
	}

	
	public boolean isLocalVariable()
	{
		// variableInfo is set only by getReturnType or setVariableInfo; before either has run, an
		// error is logged and false is returned.
		if(variableInfo!=null)
			return variableInfo.isLocal();
		log.error("variableInfo is null for "+this.toString() + " at "+ getStartLocation());
		return false;
	}
}
