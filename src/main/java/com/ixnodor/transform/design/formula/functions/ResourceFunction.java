/*
 * Formula function backed by a resource defined through properties. init reads the resource's
 * name, value, type and expected parameter count, getReturnType checks each call against them, and
 * generate emits the value as Java source suited to its type. Only string resources may take
 * arguments, and those are substituted at runtime through MessageFormat.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

import java.util.Properties;

public class ResourceFunction extends AbstractFormulaFunction
{
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String DESCRIPTION = "description";
	public static final String TYPE = "type";
	public static final String PARAMCOUNT = "nparams";
	public static final String PARAM = "param";
	
	/**
	 * These fields are set only by init, which has to run before getReturnType or generate reads
	 * them.
	 */
	String name;
	String value;
	FormulaType type;
	/**
	 * Stays -1 when nparams is absent or not an integer, because that exception is caught; a
	 * string resource then rejects every call, since no argument count equals -1.
	 */
	int paramCount = -1;
	String[] paramTypes = new String[0];
	
	public void init(Properties props) throws FormulaException
	{
		name = props.getProperty(NAME);
		value = props.getProperty(VALUE);
		type = FormulaType.valueOf(props.getProperty(TYPE));
		
		try
		{
			paramCount = Integer.parseInt(props.getProperty(PARAMCOUNT));
			paramTypes = new String[paramCount];
			for (int i = 0; i < paramCount; i++)
				paramTypes[i] = props.getProperty(PARAM + i);
		} 
		catch (Exception e) 
		{
		}
	}
	


	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args)
	throws FormulaException
	{
		// Each argument is validated first, even when the call is then rejected.
		for (int i = 0; i < args.length; i++)
			cxt.getReturnType(args[i]);
			
		if (type.equals(STRING_TYPE))
		{
			if (args.length != paramCount)
				throw new FormulaFunctionException("Wrong number of arguments to resource '" 
						+ name + "'. Expected " + paramCount + ", found " + args.length);
		}
		else if (args.length > 0)
			throw new FormulaFunctionException("Attempt to use resource of type '" 
					+ type + "' with arguments. Only resource of type string can take arguments.");
			
		return type;
	}
	
	
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
	throws FormulaException
	{
		// Int, long and boolean values are emitted as written. Float and double values get an f or
		// d suffix, so value "2.5" gives 2.5f, and char values are wrapped in single quotes.
		if (type.equals(INT_TYPE))
			return value;
		else if (type.equals(LONG_TYPE))
			return value;
		else if (type.equals(CHAR_TYPE))
			return "'" + value + "'";
		else if (type.equals(FLOAT_TYPE))
			return value + "f";
		else if (type.equals(DOUBLE_TYPE))
			return value + "d";
		else if (type.equals(BOOLEAN_TYPE))
			return value;
		else if (type.equals(STRING_TYPE)) {
			String literalString = "\"" + value + "\"";
			if (args.length == 0) {
				return literalString;
			}
			// With arguments, the quoted value becomes the pattern. For example, value "Hello {0}"
			// with one argument gives java.text.MessageFormat.format("Hello {0}", followed by the
			// generated object-array code.
			String argsAsObject = FormulaFunctionHelper.toObjectArray(cxt, args);
			return "java.text.MessageFormat.format(" + literalString + ","+ argsAsObject + ")";
		}
		else if (type.equals(DATE_TYPE))
		{
			
			// Date values are parsed at runtime in yyyyMMdd form.
			return "Parsing.parseDate(\"" + value + "\", \"yyyyMMdd\")";
		}
		else
			throw new FormulaFunctionException("Unknown resource type '" + type + "'");
	}
}
