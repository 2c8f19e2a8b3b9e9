/*
 * Formula function SecAddColumn(section, columnName, criteria) that derives from a section a new
 * collection with one extra column, whose value is computed by the criteria formula from an object
 * of the section. During validation, the criteria text is typed with the temporary variable
 * $filterObj bound to the section's format, and secJoinColumn builds the resulting format from
 * that type. During generation, the same criteria is compiled under that binding and wrapped in an
 * anonymous DataObjectColumnProvider passed to a runtime SecAddColumnSection. The column type seen
 * at validation and the one written into generated code therefore both come from the criteria's
 * type.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DynamicDataFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Properties;

public class SecAddColumnFunction extends AbstractFormulaFunction
{
	protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");

	@Override
	public void init(Properties props) throws FormulaException
	{
		// no op
	}		
	
	@Override
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args)
	throws FormulaException
	{
		if(args.length > 3)
			throw new FormulaFunctionException("The 'SecAddColumn' function can have only three arguments");			
		
        // The column name and the criteria must be string literals so that both are known during
        // validation.
        if(!FormulaFunctionHelper.isStringLiteral(args[1], cxt))
        	throw new FormulaFunctionException("The second argument of the 'SecAddColumn' function should be literal string");
        
        if(args.length > 2 && !FormulaFunctionHelper.isStringLiteral(args[2], cxt))
        	throw new FormulaFunctionException("The third argument of the 'SecAddColumn' function should be literal string");
        
        Object secType = cxt.getReturnType(args[0]);
		if(secType instanceof DataFieldSection)
		{
			DataFieldSection section = (DataFieldSection)secType;
			DataFormat secFmt = section.getSectionFormat();
			
			String colName = FormulaFunctionHelper.getStringLiteralValue(args[1], 1, cxt);
			
			// The criteria literal's text is preprocessed and then typed as a separate formula,
			// not treated as a string value.
			String criteria = FormulaFunctionHelper.preprocess(args[2].toString());
			
			DataFormatContext dfCxt = (DataFormatContext) cxt;
			String refName = "$filterObj";
			// Binding $filterObj to the section format lets the criteria refer to the section
			// format's fields through that name.
			dfCxt.addTemporaryVariable(refName, secFmt);
			Object retType = dfCxt.getReturnType(criteria);
			
			return secJoinColumn(section, colName, retType);
		}
		else
			throw new FormulaFunctionException("The first argument of the 'SecAddColumn' function should be a section");
	}
	

	@Override
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
	throws FormulaException
	{					
		try
		{
			// The context has to be a DataFormatCGContext, and the first argument has to have a
			// DataFieldSection type, which getReturnType enforces.
			DataFormatCGContext dfCxt = (DataFormatCGContext) cxt;
			DesignSpace ds = ((DataFormatCGContext) cxt).getDesignSpace();

			Object secType = cxt.getReturnType(args[0]);
			String secCode = args[0].generate(cxt);
			
			final DataFieldSection section = (DataFieldSection) secType;
			final DataFormat secFmt = section.getSectionFormat();
			
			int criteriaIndex = 2;
			String refName = "$filterObj";
			
			String colName = FormulaFunctionHelper.getStringLiteralValue(args[1], 1, cxt);
			// A column name already present in the section's format is rejected here, at
			// generation; getReturnType builds the joined format without this check.
			DataField fld = secFmt.getField(colName);
			if(fld != null)
			{
				throw new FormulaFunctionException("The column specfied in SecAddColumn '" + colName
						+ "' already exists in the section");
			}
			
			final String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
			
			// In the generation context the temporary variable receives a Java name, used below
			// for the local that holds the cast section object.
			String filterObjName =  dfCxt.addTemporaryVariable(refName, secFmt);
			String criteria = FormulaFunctionHelper.preprocess(args[criteriaIndex].toString());

			GeneratedCode code = dfCxt.generateCodeWithType(criteria);
			String[] codeArray = code.getCode();
			Object retType = code.getReturnType();
			DesignerType fieldType = DataTypeConstants.toDesignerType(retType);

			StringBuffer toRet = new StringBuffer();

			toRet.append("new com.ixnodor.transform.runtime.formula.SecAddColumnSection(").append(secCode).append(", ")
			.append(FormulaFunctionHelper.getQuotedString(colName)).append(", ")
			.append(FormulaFunctionHelper.getQuotedString(fieldType.toString())).append(", ")
			.append("new DataObjectColumnProvider() {").append(lineSeparator);

			toRet.append("public Object getDataFormatColumn(DataObject filterObj) throws TransformException {").append(lineSeparator);
			// Inside the generated provider, the incoming DataObject is cast to the section
			// format's generated class and stored under that name so the criteria code can refer
			// to it.
			toRet.append("final ").append(sectionFormatClass).append(" ").append(filterObjName)
			.append("= (").append(sectionFormatClass).append(")filterObj;").append(lineSeparator);

			// The compiled criteria is a sequence of code lines. Every line but the last is
			// emitted as a statement, using the terminator the context picks for that line. The
			// last line is the value expression, boxed by primitiveToObject because
			// getDataFormatColumn returns Object.
			int endIndex = codeArray.length - 1;
			for (int i = 0; i < endIndex; i++)
			{
				toRet.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
			}

			String criteriaCode = codeArray[codeArray.length - 1];

			toRet.append("return (" +
					FormulaFunctionHelper.primitiveToObject(criteriaCode, retType) +
							");").append(lineSeparator);

			toRet.append("}").append(lineSeparator);

			// Closes the anonymous provider class and the SecAddColumnSection constructor call, so
			// the result is an expression, not a statement.
			toRet.append("})");			
			return toRet.toString();
		}
		catch(DataTypeException e)
		{
			throw new FormulaFunctionException(e.getMessage());
		}
	}
	
	
	
	/**
	 * Builds the collection type for the result. Each field of the section format is cloned into a
	 * new DynamicDataFormat, and then the new column is appended. It is added as a renamed clone
	 * when the criteria yields a section, and otherwise as a field of the designer type matching
	 * the criteria's formula type.
	 */
	public static DataFormatCollection secJoinColumn(DataFieldSection section, String columnName, Object columnFormulaType)
	throws FormulaException
	{
		try
		{			
			DataFormat df = section.getSectionFormat();
			
			DynamicDataFormat dfNew = new DynamicDataFormat("JoinedFormat");
			
			for(int i=0; i<df.getFieldCount(); i++)
			{
				// Cloning each field keeps the section format's own field objects out of the new
				// format.
				DataField fldNew = (DataField)df.getField(i).clone();
				dfNew.addField(fldNew);
			}
			
			if(columnFormulaType instanceof DataFieldSection)
			{
				DataFieldSection cloned = (DataFieldSection)((DataFieldSection)columnFormulaType).clone();
				cloned.setName(columnName);
				dfNew.addSection(cloned);
			}
			else
			{
				DesignerType fieldType = DataTypeConstants.toDesignerType(columnFormulaType);
				dfNew.addField(columnName, fieldType);
			}			
			
			DataFormatCollection newCollection = new DataFormatCollection("JoinedCollection", dfNew);
			return newCollection;
		}
		catch(DataTypeException e)
		{
			// DataTypeException from the type conversion is rethrown as a FormulaFunctionException
			// carrying the same message.
			throw new FormulaFunctionException(e.getMessage());
		}
	}
}
