/*
 * Validates and generates an assignment to a field, with optional compound operators that combine
 * the field's current value with an operand. Both getReturnType and generate first normalize their
 * arguments through prepareFieldAccessNode into a field node and a value node. getValueExpression
 * then rewrites a compound operator into an arithmetic node over that field and value. Validation
 * resolves and records the field's type and returns a void type. Generation hands the setter text
 * to the context, with or without a qualifying primary expression.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;

import java.util.Properties;

public class SetOperatorFunction extends AbstractFormulaFunction {

	public static final String EQUAL = "=";
	public static final String PLUS_EQUAL = "+=";
	public static final String MINUS_EQUAL = "-=";
	public static final String MULTIPLY_EQUAL = "*=";
	public static final String DIVIDE_EQUAL = "/=";
	public static final String MODULA_EQUAL = "%=";
	
	/**
	 * Set by init from the "operator" property, defaulting to "="; any value not among the
	 * constants above falls through getValueExpression to a plain assignment.
	 */
	private String operator = EQUAL;
	
	public SetOperatorFunction() {
		super();
	}

	/**
	 * @see com.ixnodor.transform.design.formula.FormulaFunction#init(java.util.Properties)
	 */
	public void init( Properties props ) throws FormulaException {
		operator = props.getProperty( "operator" );
		if( operator == null ) {
			operator = EQUAL;
		}
	}

	/**
	 * @return Returns the operator.
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @param operator The operator to set.
	 */
	public void setOperator( String operator ) {
		this.operator = operator;
	}
	/**
	 * @see com.ixnodor.transform.design.formula.FormulaFunction#getReturnType(com.ixnodor.transform.design.formula.FormulaValidationContext, com.ixnodor.transform.design.formula.ast.ExpressionNode[])
	 */
	public Object getReturnType( FormulaValidationContext cxt, 
			ExpressionNode[] args ) throws FormulaException {
		args = prepareFieldAccessNode( cxt, args );
		// The cast holds because prepareFieldAccessNode only ever places a FieldAccessNode at
		// index 0.
		FieldAccessNode fldAccess = (FieldAccessNode) args[0];
		ExpressionNode valueNode = args[1];
		ExpressionNode primary = fldAccess.getPrimaryExpression();
		valueNode = getValueExpression(fldAccess,valueNode);
		// For compound operators the synthesized node takes the field's type once one is known; on
		// the first pass the field has no computed type yet, so nothing is copied.
		if( !operator.equals(EQUAL) ) {
			boolean firstTime = fldAccess.getComputedReturnType() == null;
			if( !firstTime ) {
				valueNode.setComputedReturnType(fldAccess.getComputedReturnType());
			}
		}
		// Without a primary the field is resolved directly; otherwise the primary's type is passed
		// so the context resolves the field on that type.
		if( primary == null ) {
			cxt.getVariableSetReturnType( fldAccess, valueNode );
		} else {
			cxt.getVariableSetReturnType( cxt.getReturnType( primary ), 
					fldAccess, valueNode );
		}
		// Recording the resolved type here is what makes later passes take the non-first-time
		// branch above.
		fldAccess.setComputedReturnType( fldAccess.getVariableInfo().getFormulaType() );
		return FormulaTypeConstants.VOID_TYPE;
	}

	/**
	 * For example, with "+=", field x and value 5 this returns Plus(x, 5), so the assignment
	 * becomes x = x + 5; "=" and unrecognized operators return the value unchanged.
	 */
	private ExpressionNode getValueExpression( FieldAccessNode fldAccess,
			ExpressionNode valueNode ) {
		if( operator.equals(EQUAL ) ) {
			return valueNode;
		}
		if( operator.equals(PLUS_EQUAL ) ) {
			return new FunctionNode( "Plus", "+", new ExpressionNode[]{fldAccess,valueNode} );
		}
		if( operator.equals(MINUS_EQUAL ) ) {
			return new FunctionNode( "Minus", "-", new ExpressionNode[]{fldAccess,valueNode} );
		}
		if( operator.equals(MULTIPLY_EQUAL ) ) {
			return new FunctionNode( "Multiply", "*", new ExpressionNode[]{fldAccess,valueNode} );
		}
		if( operator.equals(DIVIDE_EQUAL ) ) {
			return new FunctionNode( "Divide", "/", new ExpressionNode[]{fldAccess,valueNode} );
		}
		if( operator.equals(MODULA_EQUAL ) ) {
			return new FunctionNode( "Remainder", "%", new ExpressionNode[]{fldAccess,valueNode} );
		}
		return valueNode;
	}
	/**
	 * @see com.ixnodor.transform.design.formula.FormulaFunction#generate(com.ixnodor.transform.design.formula.FormulaContext, com.ixnodor.transform.design.formula.ast.ExpressionNode[], com.ixnodor.transform.design.formula.FunctionInvocationInfo)
	 */
	public String generate( FormulaContext cxt, ExpressionNode[] args,
			FunctionInvocationInfo functionInvocationInfo ) throws FormulaException {
		args = prepareFieldAccessNode( cxt, args );
		FieldAccessNode fldAccess = (FieldAccessNode) args[0];
		ExpressionNode valueNode = args[1];
		ExpressionNode modValueNode = getValueExpression(fldAccess,valueNode);
		// Identity comparison detects whether a compound node was built; only a new node receives
		// the field's type from the context.
		if( modValueNode != valueNode ) {
			valueNode = modValueNode;
			valueNode.setComputedReturnType(cxt.getReturnType(fldAccess));
		}
		StringBuffer toRet = new StringBuffer();
		ExpressionNode primary = fldAccess.getPrimaryExpression();
		if( primary == null ) {
			String setter = cxt.generateVariableSet( fldAccess.getName(), valueNode );
			toRet.append( setter );
		} else {
			String setter = cxt.generateVariableSet( primary, fldAccess.getName(), valueNode );
			toRet.append( setter );
		}
		return toRet.toString();
	}

	private static ExpressionNode[] prepareFieldAccessNode(
			FormulaValidationContext cxt, ExpressionNode[] args )
			throws FormulaException {
		// An empty argument list is rejected before any indexing.
		if( args.length < 1 ) {
			throw new FormulaFunctionException( "The 'Set' function should have at least one argument" );
		}
		FieldAccessNode fldAccess = null;
		ExpressionNode valueNode = null;
		// Only exactly two arguments name the field explicitly; one argument, or three or more,
		// uses the context's default field, and only args[0] is taken as the value.
		if( args.length == 2 ) {
			// The first argument is the field name and the next argument
			// is the value.
			if( !( args[0] instanceof FieldAccessNode ) ) {
				throw new FormulaFunctionException( "The set function can only be used with fields." );
			}
			fldAccess = (FieldAccessNode) args[0];
			valueNode = args[1];
		} else {
			// The field name specified in the context is the one to use.
			fldAccess = (FieldAccessNode) cxt.getDefaultFieldAccessNode();
			if( fldAccess == null ) {
				throw new FormulaFunctionException( "The set function should have at least two parameters in the context in which it is used." );
			}
			valueNode = args[0];
		}
		// A replacement is followed one level only and must itself be a field.
		if( fldAccess.getReplacement() != null ) {
			if( !(fldAccess.getReplacement() instanceof FieldAccessNode ) ) {
				throw new FormulaFunctionException( "The set function can only be used with fields." );
			}
			fldAccess = (FieldAccessNode) fldAccess.getReplacement();
		}
		return new ExpressionNode[]{fldAccess,valueNode};
	}

}
