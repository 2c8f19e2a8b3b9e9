/*
 * Represents a closure literal as a function with an empty name, whose body is a statement list
 * and whose optional parameters come from the superclass. Both text forms print "{p1, p2->body}",
 * with the arrow only when parameters exist. They differ only in whether the body is preprocessed
 * or plainly printed. Direct code generation through generate is refused with an exception.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;

import java.util.List;

public class ClosureBlock extends Function {
	private static final String CLOSURE_FUNCTION_NAME = "";
	public ClosureBlock( StatementListNode closureBody ) {
		super( CLOSURE_FUNCTION_NAME );
		setFunctionBody( closureBody );
	}

	/**
	 * The parameters list is raw; its elements are read back as Parameter when printed, so other
	 * element types fail with ClassCastException.
	 */
	public ClosureBlock( StatementListNode closureBody , List parameters ) {
		super( CLOSURE_FUNCTION_NAME ,parameters );
		setFunctionBody( closureBody );
	}
	
	public StatementListNode getClosureBody(){
		return super.getFunctionBody();
	}
	
	public String getFunctionName(){
		return CLOSURE_FUNCTION_NAME;
	}

	public String generate( FormulaContext cxt , ExpressionNode[] actualArguments , FunctionInvocationInfo functionInvocationInfo ) throws FormulaException { 
		throw new FormulaException( "Should never be called" );
	}	
	
	public String getPreprocessedFormula( FormulaValidationContext cxt ) throws FormulaException {
		StringBuffer toRet = new StringBuffer();
		toRet.append("{");
		// Example: parameters a and b with body s print as "{a, b->s}"; with none, as "{s}".
		for (int i = 0; i < parameters.size(); i++) {
			Parameter parameter = (Parameter) parameters.get( i );
			if ( i != 0 ) {
				toRet.append(", ");
			}
			toRet.append(parameter.getName());
		}
		if( parameters.size() > 0 ){
			toRet.append("->");
		}
		String bodyStr = functionBody.getPreprocessedFormula(cxt);
		toRet.append(bodyStr);
		toRet.append("}");
		return toRet.toString();

	}
	
	public String toString(){
		StringBuffer toRet = new StringBuffer();
		toRet.append("{");
		for (int i = 0; i < parameters.size(); i++) {
			Parameter parameter = (Parameter) parameters.get( i );
			if ( i != 0 ) {
				toRet.append(", ");
			}
			toRet.append(parameter.getName());
		}
		if( parameters.size() > 0 ){
			toRet.append("->");
		}
		String bodyStr = functionBody.toString();
		toRet.append(bodyStr);
		toRet.append("}");
		return  toRet.toString();
	}

}
