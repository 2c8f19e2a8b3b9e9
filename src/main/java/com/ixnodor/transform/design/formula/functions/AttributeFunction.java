/*
 * Resolves a formula call whose first argument refers to a field and whose second names an
 * attribute, turning it into a string literal at design time. Validation reports a string result
 * once at least two arguments are given. Literal resolution reads the named attribute from the
 * referenced data field. When the first argument is a local variable, it reads the attribute from
 * the section that the variable's type resolves to. Code generation reuses literal resolution and
 * asks the context to emit the value as a literal, so no attribute lookup happens at run time.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.PropertyInfo;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;

import java.util.Properties;

public class AttributeFunction extends AbstractFormulaFunction {
	
	public void init(Properties props) throws FormulaException {
		// No configuration properties are expected.
	}
	
	/**
	 * At least two arguments are required here, and extra ones are accepted, but literal
	 * resolution only succeeds with exactly two.
	 */
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if (args.length < 2) {
			throw new FormulaException("Two arguments expected");
        }
        
        // Only a field-access first argument is examined further; any other first argument still
        // yields the string type.
        if (args[0] instanceof FieldAccessNode) {
        	FieldAccessNode arg = (FieldAccessNode) args[0];
        	Object returnType = cxt.getReturnType(args[0]);
        	Object literalType = cxt.getReturnType(args[1]);
        	
        	VariableInfo variableInfo = arg.getVariableInfo();
        	if (variableInfo instanceof FieldVariableInfo) {
        		DataField field = ((FieldVariableInfo) variableInfo).getField();
        		if (field != null) {
                    // evaluated only to validate the attribute name argument
                    String literalValue = FormulaFunctionHelper.getStringLiteralValue(args[1], 2, cxt);
    			    String attributeValue = getAttributeValue(field,literalValue);
        		}
        	}
        	
        	if (variableInfo instanceof LocalVariableInfo) {
        		boolean isSection = returnType instanceof DataFieldSection;
        	}
        }
        
        return FormulaType.STRING_TYPE;
	}
	
	/**
	 * A value is returned only for exactly two arguments with a field-access first argument that
	 * resolves to a field or to a section-typed local variable; every other combination reaches
	 * the exception at the end.
	 */
	public Object getFunctionLiteralValue(FormulaValidationContext cxt, ExpressionNode[] args) 
		throws FormulaException 
	{				
		if (args.length == 2) {
			Object returnType = cxt.getReturnType(args[0]);
			Object literalType = cxt.getReturnType(args[1]);
			
			// The attribute name is read from the second argument, reported as position 2 to the
			// helper, before the first argument is inspected.
			String literalValue = FormulaFunctionHelper.getStringLiteralValue(args[1], 2, cxt);
			boolean isFieldAccess = args[0] instanceof FieldAccessNode;
			//the first argument may be a field access
			if (args[0] instanceof FieldAccessNode) {
				FieldAccessNode arg = (FieldAccessNode) args[0];
				VariableInfo variableInfo = arg.getVariableInfo();
				
				if (variableInfo instanceof FieldVariableInfo) {
					DataField field = ((FieldVariableInfo) variableInfo).getField();
					// A field variable that has no field falls through to the remaining checks and
					// then to the exception.
					if (field != null) {
						String attributeValue = getAttributeValue(field,literalValue);
		                return attributeValue;
					}
				}
				
				if (variableInfo instanceof LocalVariableInfo) {
					// For a local variable, the section comes from the first argument's validated
					// return type, not from the variable info.
					if (returnType instanceof DataFieldSection) {
				        DataFieldSection section = (DataFieldSection)returnType;
		        		String attributeValue = getAttributeValue(section,literalValue);
	                    return attributeValue;
					}
				}
			}

		}		
		
		throw new FormulaException("Cannot convert to literal");		
	}
	
	/**
	 * The property descriptor is tried first and its value's string form is used, so an Integer
	 * value of 5 gives "5". If no property has that name, or its value is null, the first field
	 * attribute with that name is returned instead.
	 */
	private String getAttributeValue(DataField field, String attributeName) {
		PropertyInfo propertyInfo = field.getPropertyInfos().getProperty(attributeName);
		if (propertyInfo != null) {
			Object value = propertyInfo.getValue(field);
			if (value != null) {
				return value.toString();
			}
		}
		
		return field.getFieldAttributes().getFirstValueByName(attributeName);
	}
	
	/**
	 * The attribute value is fixed when the code is generated and emitted as a literal in the
	 * target language.
	 */
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException 
	{
		Object returnObj = getFunctionLiteralValue(cxt, args);
		return cxt.generateLiteral(returnObj);
	}

}
