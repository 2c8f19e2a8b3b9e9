/*
 * Represents a list literal such as [a, b, c] as a function node with an empty name whose
 * arguments are the elements. Its type merges all element types, unless an element is a type
 * value, which fixes the element type directly. A data format type turns the literal into a data
 * section. Generation uses that type to build a constructor call for Java and C#, or a chain of
 * add calls for C++.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.runtime.collection.VariantList;

 public class ArrayInitNode extends FunctionNode {
	
	public ArrayInitNode(ExpressionNode[] arguments) {
		super("", arguments);
	}

	public ArrayInitNode(){
		super("" ,  new ExpressionNode[ 0 ]);
	}
	
	public String toString() {
		return toString( arguments );
	}
	
	public static String toString( ExpressionNode[] arguments  ){
		StringBuffer toRet = new StringBuffer();
		toRet.append("[");
		for (int i = 0; i < arguments.length; i++) {
			if( i > 0 )
				toRet.append(", ");
			toRet.append( arguments[i].toString() );
		}
		toRet.append("]");
		return toRet.toString();
	}
	
	public boolean isSpecial(){
		return true;
	}
	
	public String getPreprocessedFormula(FormulaValidationContext cxt)
			throws FormulaException {
		cxt.getReturnType(this); //To throw any errors
		StringBuffer toRet = new StringBuffer();
		toRet.append("[");
		for (int i = 0; i < arguments.length; i++) {
			if( i > 0 )
				toRet.append(", ");
			toRet.append( arguments[i].getPreprocessedFormula( cxt ) );
		}
		toRet.append("]");
		return toRet.toString();
	}

	public Object getReturnType(FormulaValidationContext cxt) throws FormulaException{
		try {
			Object enclosingType = null;
			Object expectedType = null;
			for (int i = 0; i < arguments.length; i++) {
				Object returnType = cxt.getReturnType( arguments[ i ] );
				// When several elements are type values, the last one wins, yet every element
				// still takes part in the merged type.
				if( returnType instanceof FormulaTypeType ){
					FormulaTypeType ftt = ( FormulaTypeType ) returnType;
					expectedType = ftt.getFormulaType();
				}
				enclosingType = TypeFunctions.getEnclosingTypeAllowVariant(enclosingType , returnType);			
			}
			// Without a type element the merged type is used; an empty literal [] reaches
			// getListType with null.
			if( expectedType == null )
				expectedType = enclosingType;
			if( expectedType instanceof DataFormat ){
				DataFormat dataFormat = ( DataFormat )expectedType;
				DataFieldSection parentSection = dataFormat.getParentSection();
				// A format with no parent section gets a new section named after the format, built
				// afresh on each call.
				if( parentSection == null ){
					parentSection =  new DataFieldSection( dataFormat.getName()  , dataFormat ); 
				}
				return parentSection;
			}
			return cxt.getListType( expectedType );
		}
		catch (FormulaException e) {
			// Attaches this literal's source range to the error before rethrowing.
			e.updateLocation( getStartLocation() , getEndLocation() );
			throw e;
		}
	}


	public String generate(FormulaContext cxt) throws FormulaException {
		Object  returnType =  cxt.getReturnType(   this );
		String result = createList( returnType ,arguments , cxt);
		return result;		
	}

	public static String createList( Object listType , ExpressionNode[] arguments , FormulaContext cxt ) throws FormulaException{
		StringBuffer toRet = new StringBuffer();
		String elmClassName;
		String returnClassName;
		if( listType instanceof DataFieldSection ){
			elmClassName = "DataObject";
			returnClassName = "DataObjectSectionImpl";
		}else{
			Object elmType = cxt.getListElementType( listType );
			elmClassName = cxt.getLanguageTypeName(  elmType );
			returnClassName = cxt.getLanguageTypeName( listType );
		}	

		
		// Example: [x, y] in Java with list class L and element class E gives "new L(new E[] {x,
		// y})"; with no arguments it gives "new L()". Any other language name gives an empty
		// string.
		if( cxt.getLanguageName().equals("java") || cxt.getLanguageName().equals( "c#" ) ){
			toRet.append("new "+ returnClassName +"(");
			if (arguments.length > 0) {
				toRet.append("new " + elmClassName + "[] {");
				boolean first = true;
				for (int i = 0; i < arguments.length; i++) {
					Object elmReturnType =  cxt.getReturnType( arguments[ i ] );
					// Type arguments only fix the element type and produce no value
					if( ! ( elmReturnType instanceof FormulaTypeType ) ){
						// The separator is tracked per emitted value, not by index, so skipped
						// type elements leave no stray commas.
						if (first) {
							first = false;
						} else {
							toRet.append(", ");
						}
						String valueCode = arguments[i].generate(cxt);
						// For a VariantList type each value is wrapped by the context's variant
						// conversion, using that element's own type.
						if( listType == VariantList.class ){
							toRet.append( cxt.generateToVariant( elmReturnType , valueCode ) );
						}else
							toRet.append(valueCode);
					}
				}
				toRet.append("}");
			}
			toRet.append(")");
		}else if( cxt.getLanguageName().equals("cpp") ){
			// C++ output is a temporary built with () and followed by one add call per value
			// element, for example " L().add(x).add(y)".
			toRet.append(" " + returnClassName +"()");
			for (int i = 0; i < arguments.length; i++) {
				// Type arguments only fix the element type and produce no value
				if( ! ( cxt.getReturnType( arguments[ i ] ) instanceof FormulaTypeType ) )
					toRet.append(".add(" +arguments[i].generate(cxt) + ")");
			}
		}
		return toRet.toString();
	}	
	public static void generateToVariant(Object peek, String valueCode) {
	}
	
	
}
