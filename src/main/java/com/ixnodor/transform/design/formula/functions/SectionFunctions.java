package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DataFormatUpdater;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DynamicDataFormat;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.exception.ExceptionHelper;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.util.StringHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SectionFunctions
{
	/**
	 * This is passed to every getQualifiedField lookup in this class.
	 */
	static final boolean supportMangledName = true;

	public SectionFunctions()
	{
	}

	/**
	 * Validates the arguments of secGroup and returns the type of the grouped section.
	 * The second argument must be a literal string naming the group by field.
	 */
	public static DataFormatCollection secGroup(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 2)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		cxt.getReturnType(args[1]);

		if (firstType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("First argument should be a section , found"+firstType);
		// When the section type is undefined, the second argument is not checked, and the result
		// is an empty grouped format.
		if( !TypeFunctions.isUndefinedType( firstType ) )
		{
			if( (args[1] instanceof LiteralNode) == false)
				throw new FormulaFunctionException("The second argument of the 'SecGroup' function should be literal string");

			LiteralNode literalNode = (LiteralNode)args[1];
			Object literal = literalNode.getValue();
			
			if (literal instanceof String)
				return secGroup((DataFieldSection)firstType, (String)literal);
			else
				throw new FormulaFunctionException("The second argument of the 'SecGroup' function should be literal string");
		}
		else
			return secGroup((DataFieldSection)firstType, null);
	}

	/**
	 * Builds the type of a grouped section: the group by field followed by a copy of
	 * the section named after that field with a "Group" suffix.
	 * @throws FormulaException if the group by field is not found in the section.
	 */
	public static DataFormatCollection secGroup(DataFieldSection col, String groupByField) throws FormulaException
	{
		DynamicDataFormat dfNew = new DynamicDataFormat("secGroup");
		
		// A null field name gives a "secGroup" collection with no fields.
		if (groupByField != null)
		{
			DataFormat df = col.getSectionFormat();
			DataField fld = df.getField(groupByField);
			if (fld == null)
			{
				throw new FormulaFunctionException("The group by field '" + groupByField
						+ "' is not found in the section");
			}
			// The fields are cloned so that renaming and adding them to the new format leave the
			// source section's fields untouched. For example, grouping by "region" gives the
			// fields region and regionGroup, in that order.
			dfNew.addField((DataField)fld.clone());
			DataFieldSection newCollection = (DataFieldSection)col.clone();
			newCollection.setName(groupByField+"Group");
			dfNew.addField(newCollection);
		}
		
		return new DataFormatCollection("secGroup",dfNew);
		
	}

	/**
	 * Validates the arguments of secJoin, both of which must be sections, and returns
	 * the type of the joined section.
	 */
	public static DataFormatCollection secJoin(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 2)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		Object secondType = cxt.getReturnType(args[1]);

		if (firstType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("First argument to secJoin should be a section , found"+firstType);
		if (secondType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("Second argument to secJoin should be a section , found"+secondType);

		return secJoin((DataFieldSection)firstType, (DataFieldSection)secondType );
		
	}
	
	/**
	 * Builds the type of the joined section from the fields of both sections.
	 * The fields get aliases prefixed with "first" or "second" depending on their section.
	 */
	public static DataFormatCollection secJoin(DataFieldSection section1, DataFieldSection section2) throws FormulaException
	{
		DataFormat df1 = section1.getSectionFormat();
		DataFormat df2 = section2.getSectionFormat();

		DynamicDataFormat dfNew = new DynamicDataFormat("JoinedFormat");
		for( int i=0; i < df1.getFieldCount(); i++ )
		{
			DataField fldNew = (DataField)df1.getField(i).clone();
			// Only the alias carries the prefix; the names are kept. An "id" field in both
			// sections gives aliases "firstid" and "secondid". The first section's fields come
			// first.
			fldNew.setAliasName("first"+ fldNew.getName());
			dfNew.addField(fldNew);
		}

		for( int i=0; i < df2.getFieldCount(); i++ )
		{
			DataField fldNew = (DataField)df2.getField(i).clone();
			fldNew.setAliasName("second"+ fldNew.getName());
			dfNew.addField(fldNew);
		}

		DataFormatCollection newCollection = new DataFormatCollection( "JoinedCollection", dfNew );
		return newCollection;
	}
	
	/**
	 * Validates the arguments of secSort. The second argument must be a literal string
	 * naming the sort by field.
	 */
	public static DataFormatCollection secSort(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		Object firstType = cxt.getReturnType(args[0]);
		cxt.getReturnType(args[1]);

		if (firstType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("First argument should be a section , found"+firstType);
		
		if( (args[1] instanceof LiteralNode) == false)
			throw new FormulaFunctionException("The second argument of the 'SecSort' function should be literal string");

		LiteralNode literalNode = (LiteralNode)args[1];
		Object literal = literalNode.getValue();
		
		if (literal instanceof String)
			return secSort((DataFieldSection)firstType, (String)literal);
		else
			throw new FormulaFunctionException("The second argument of the 'secSort' function should be literal string");
	}

	public static DataFormatCollection secSort(DataFieldSection col, String sortByField)
		throws FormulaException
	{
		DataFormat df = col.getSectionFormat();
		// The sort field is only checked for existence; the sorted collection has a copy of the
		// section's full format.
		DataField fld = df.getField(sortByField);
		if (fld == null)
		{
			throw new FormulaFunctionException("The sort by field '" + sortByField
					+ "' is not found in the section");
		}
		
		
		DataFormatCollection newCollection;
		// The format is cloned so that the result does not share the section's format object.
		newCollection = new DataFormatCollection("SortedCollection", (DataFormat) df.clone());

		return newCollection;
	}
	
	
	/**
	 * The two sections are combined vertically. The number and the types of the fields
	 * in the two sections should be the same before we can combine.
	 */
	public static DataFormatCollection secUnion(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 2)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		Object secondType = cxt.getReturnType(args[1]);

		if (firstType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("First argument to secUnion should be a section , found"+firstType);
		if (secondType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("Second argument to secUnion should be a section , found"+secondType);

		return secUnion((DataFieldSection)firstType, (DataFieldSection)secondType );
		
	}
	
	/**
	 * The two sections are combined vertically. The number and the types of the fields
	 * in the two sections should be the same before we can combine.
	 * @throws FormulaException For field count or type mismatch.
	 */
	public static DataFormatCollection secUnion(DataFieldSection section1, DataFieldSection section2) throws FormulaException
	{
		DataFormat df1 = section1.getSectionFormat();
		DataFormat df2 = section2.getSectionFormat();

		DynamicDataFormat dfNew = new DynamicDataFormat("UnionFormat");
		
		// The counts are checked before the loop, so df2.getField(i) stays in range. Fields are
		// then matched by position, not by name.
		if (df1.getFieldCount() != df2.getFieldCount())
				throw new FormulaFunctionException("The sections to be merged (unioned) should have the same number of fields");
		
		for( int i=0; i < df1.getFieldCount(); i++ )
		{
			// The result takes the first section's fields, names included. The second section is
			// only checked for matching types.
			DataField fldNew = (DataField)df1.getField(i).clone();
			dfNew.addField(fldNew);

			DataField fld2 = df2.getField(i);
			if (fld2.getType().equals(fldNew.getType()) == false)
				throw new FormulaFunctionException("The sections to be merged (unioned) should have the fields with same type");
			
		}

		DataFormatCollection newCollection = new DataFormatCollection( "UnionCollection", dfNew );
		return newCollection;
	}
	
	/**
	 * Returns the type of a collection without duplicate rows
	 */
	public static DataFormatCollection secDistinct(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 1)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 1 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		
		if (firstType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("First argument to secJoin should be a section , found"+firstType);

		return secDistinct((DataFieldSection)firstType );
		
	}

	
	/**
	 * Returns the type of a collection without duplicate rows, having the same fields as the section
	 */
	public static DataFormatCollection secDistinct(DataFieldSection section) throws FormulaException
	{
		DataFormat df = section.getSectionFormat();
		DynamicDataFormat dfNew = new DynamicDataFormat("DistinctFormat");
		
		// Distinct rows keep the same shape, so every field is copied in the original order.
		for( int i=0; i < df.getFieldCount(); i++ )
		{
			DataField fldNew = (DataField)df.getField(i).clone();
			dfNew.addField(fldNew);
		}
		DataFormatCollection newCollection = new DataFormatCollection( "DistinctCollection", dfNew );
		return newCollection;
	}

	/**
	 * Validates secSelectFirst and returns the type of the selected field. The optional
	 * third argument is the default value and must have the same type as the field.
	 */
	public static Object secSelectFirst(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if ((args.length == 3) == false &&  (args.length == 2) == false)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		Object secondType = cxt.getReturnType(args[1]);
		// With no default argument, the field must resolve to the STRING_TYPE value itself to pass
		// the check below.
		Object thirdType = (args.length == 3) ? cxt.getReturnType(args[2]) : FormulaType.STRING_TYPE;

		if( (firstType instanceof DataFieldSection == false) && (firstType instanceof DataFormat == false) )
			throw new FormulaFunctionException("First argument to secSelect should be a section or DataObject, found"+firstType);
		
		if( (FormulaType.STRING_TYPE.equals(secondType) == false) || ((args[1] instanceof LiteralNode)==false))
			throw new FormulaFunctionException("Second argument to secSelect should be a literal string, found "+secondType);

		LiteralNode literalNode = (LiteralNode)args[1];
		Object literal = literalNode.getValue();

		Object returnType;
		if (firstType instanceof DataFormat )
			returnType = secSelectFirst((DataFormat)firstType, (String)literal);
		else
			returnType = secSelectFirst((DataFieldSection)firstType, (String)literal);
		
		// This is an identity comparison between the selected field's formula type and the type of
		// the default value.
		if (returnType != thirdType)
		{
			throw new FormulaFunctionException("Default value mismatch ");
		}
		
		return returnType;
		
	}

	public static Object secSelectFirst(DataFieldSection section, String selectFields ) throws FormulaException
	{
		DataFormat df = section.getSectionFormat();
		
		return secSelectFirst(df, selectFields);
	}

	public static Object secSelectFirst(DataFormat df, String selectField) throws FormulaException
	{
		DataField fld = df.getQualifiedField(selectField,supportMangledName);
		
		if( fld == null )
		{
			throw new FormulaFunctionException("Field not found " + selectField + " in section " + df.getQualifiedName());
		}
		
		// A section field is returned as-is, so the result type is the section, not a formula
		// type.
		if ( fld instanceof DataFieldSection )
			return fld;
		else
		{
			DesignerType type = fld.getType();
			return DataTypeConstants.toFormulaType(type);
		}
	}
	
	/**
	 * Selects the values of a field of a section or dataObject. Based on the field
	 * type, the runtime method for this function varies like "secSelectValuesXXXX". Therefore
	 * the method name is returned in a MethodInfo instance along with the return type.
	 * @return a MethodInfo instance with a method name like "secSelectValuesString" if the field type is
	 * a String. The suffix is the DesignerType's name for primitive types, the return type then being
	 * a List of that type, and "Section" for a section.
	 * @throws FormulaException
	 */
	public static Object secSelectValues(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 2)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		Object secondType = cxt.getReturnType(args[1]);

		if( (firstType instanceof DataFieldSection == false) && (firstType instanceof DataFormat == false) )
			throw new FormulaFunctionException("First argument to secSelect should be a section or DataObject, found"+firstType);
		
		if( (FormulaType.STRING_TYPE.equals(secondType) == false) || ((args[1] instanceof LiteralNode)==false))
			throw new FormulaFunctionException("Second argument to secSelect should be a literal string, found "+secondType);

		LiteralNode literalNode = (LiteralNode)args[1];
		Object literal = literalNode.getValue();

		// This is filled in by secSelectValues and appended to "secSelectValues" to form the
		// runtime method name.
		StringHolder methodSuffix = new StringHolder();

		Object returnType;
		if (firstType instanceof DataFormat )
			returnType = secSelectValues((DataFormat)firstType, (String)literal, methodSuffix);
		else
			returnType = secSelectValues((DataFieldSection)firstType, (String)literal, methodSuffix);
		
		return new MethodInfo(returnType, "secSelectValues"+methodSuffix.getString());
	}

	/**
	 * Same as secSelectValues, but the second parameter is only resolved when it is a
	 * literal string without wild cards and the source is not the undefined message.
	 * Otherwise it returns null.
	 * @param cxt validation context.
	 * @param args source and selected fields information.
	 * @return a MethodInfo instance as returned by secSelectValues, or null.
	 * @throws FormulaException
	 */
	public static Object secSelectValuesOptType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 2)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		Object secondType = cxt.getReturnType(args[1]);

		firstType = TypeFunctions.fixDynaType( firstType );
		if( (firstType instanceof DataFieldSection == false) && (firstType instanceof DataFormat == false) )
			throw new FormulaFunctionException("First argument to secSelect should be a section or DataObject, found"+firstType);
		
		if( (FormulaType.STRING_TYPE.equals(secondType) == false) )
			throw new FormulaFunctionException("Second argument to secSelect should be a string, found "+secondType);
		
		//IF this is undefinedMessage  - there are no fields to tokenize!
		if (firstType instanceof DataFormat )
			firstType = ((DataFormat)firstType).getOriginalFormat();
		// The undefined message has no fields, so both of its forms are checked by identity. The
		// format is unwrapped with getOriginalFormat first so that a wrapped undefined format also
		// matches.
		if( firstType != UndefinedMessage.getUndefinedMessageSection() && firstType != UndefinedMessage.getUndefinedMessage().getNormalizedFormat() )
		{
			//If the selected attributes donot have a wild card, then tokenize as if its literal.
			if( (args[1] instanceof LiteralNode))
			{
				LiteralNode literalNode = (LiteralNode)args[1];
				String literal = (String)literalNode.getValue();
				// A name with "*" or "?" can match many fields, so no single type can be fixed
				// here. Null then leaves the type unresolved.
				if( literal.indexOf("*") == -1 && literal.indexOf("?") == -1)
				{
					StringHolder methodSuffix = new StringHolder();

					Object returnType;
					if (firstType instanceof DataFormat )
						returnType = secSelectValues((DataFormat)firstType, literal, methodSuffix);
					else
						returnType = secSelectValues((DataFieldSection)firstType, literal, methodSuffix);
					
					return new MethodInfo(returnType, "secSelectValues"+methodSuffix.getString());
				}
			}
		}
		// Null is returned for a non-literal name, a wildcard name or the undefined message.
		return null;
	}
	
	public static Object secSelectValues(DataFieldSection section, String selectFields, StringHolder methodSuffix ) throws FormulaException
	{
		DataFormat df = section.getSectionFormat();
		
		return secSelectValues(df, selectFields, methodSuffix);
	}

	public static Object secSelectValues(DataFormat df, String selectField, StringHolder methodSuffix) throws FormulaException
	{
		DataField fld = df.getQualifiedField(selectField,supportMangledName);
		
		if( fld == null )
		{
			return throwFieldNotFound(selectField, df);
		}
		
		if ( fld instanceof DataFieldSection )
		{
			// A section field gives the method "secSelectValuesSection" and returns the section
			// itself, not a list type.
			methodSuffix.setString( "Section" );
			return fld;
		}
		else
		{
			DesignerType type = fld.getType();
			// The suffix comes from the DesignerType's toString, so a String field gives
			// "secSelectValuesString" and a return type of a list of strings.
			methodSuffix.setString( type.toString() );
			return TypeFunctions.getListType(DataTypeConstants.toFormulaType( type )); 
		}
	}

	private static Object throwFieldNotFound(String selectField, DataFormat df) 
		throws FormulaFunctionException
	{
		throw new FormulaFunctionException("Field not found '" + selectField + "' in section " + df.getQualifiedName());
	}

	/**
	 * The attributes from the section and sub sections are selected, with 
	 * new names if aliases are given.
	 * The second argument is the comma separated field names to be selected.
	 * This functionality supports the aliasing using " as ". eg: one.name as first 
	 * @return a Sub DataObject Collection.
	 */
	public static DataFormatCollection secSelect(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 2)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 2 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		Object secondType = cxt.getReturnType(args[1]);

		if( (firstType instanceof DataFieldSection == false) && (firstType instanceof DataFormat == false) )
			throw new FormulaFunctionException("First argument to secSelect should be a section or DataObject, found"+firstType);
		
		if( (FormulaType.STRING_TYPE.equals(secondType) == false) || ((args[1] instanceof LiteralNode)==false))
			throw new FormulaFunctionException("Second argument to secSelect should be a literal string, found "+secondType);

		LiteralNode literalNode = (LiteralNode)args[1];
		Object literal = literalNode.getValue();

		if (firstType instanceof DataFormat )
			return secSelect((DataFormat)firstType, (String)literal);
		else
			return secSelect((DataFieldSection)firstType, (String)literal);
		
	}
	
	/**
	 * The attributes from the section and sub sections are selected, with 
	 * new names if aliases are given.
	 * @param section is the source section
	 * @param selectFields is the comma separated field names to be selected
	 * This functionality supports the aliasing using " as ". eg: one.name as first 
	 * @return a Sub DataObject Collection.
	 */
	public static DataFormatCollection secSelect(DataFieldSection section, String selectFields) throws FormulaException
	{
		DataFormat df = section.getSectionFormat();
		
		return secSelect(df, selectFields);
}

	/**
	 * Builds a collection holding copies of the selected fields of the data object,
	 * renamed to their aliases where given.
	 * @throws FormulaException if a selected field is not found.
	 */
	public static DataFormatCollection secSelect(DataFormat df, String selectFields) throws FormulaException
	{
		// The names are split and the nesting rule is checked before any field is looked up, so a
		// mixed-section list fails with the nesting message, not a field-not-found one.
		String[][] fieldInfo = tokenizeSelectFields(selectFields);
		String[] fieldNames = fieldInfo[0];
		String[] aliases = fieldInfo[1];
		
		validateFieldNames(fieldNames);

		DynamicDataFormat dfNew = new DynamicDataFormat("SelectedFieldsFormat");
		for (int i = 0; i < fieldNames.length; i++)
		{
			String selectField = fieldNames[i];
			DataField fld = df.getQualifiedField(selectField,supportMangledName);
			if (fld == null)
			{
				// throwFieldNotFound always throws, so fld is non-null below.
				throwFieldNotFound(selectField, df);
			}
			
			DataField fldNew = (DataField)fld.clone();
			if( aliases[i] != null )
			{
				// The alias replaces the field name itself, unlike secJoin, which only sets an
				// alias name.
				fldNew.setName( aliases[i] );
			}
			dfNew.addField(fldNew);
		}
		DataFormatCollection newCollection = new DataFormatCollection("SelectedFieldsCollection", dfNew);

		return newCollection;
}

	private static String[][] tokenizeSelectFields(String selectFields)
	{
		final String ALIAS_SEPARATOR = " as ";
		final String DELIMITER = ",";
		// StringTokenizer skips empty tokens, so "a,,b" gives two entries. countTokens is read
		// before any token is consumed, so both arrays match the number of entries.
		StringTokenizer tokenizer = new StringTokenizer(selectFields, DELIMITER);
		String[] fieldKeys = new String[tokenizer.countTokens()];
		String[] aliases = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken().trim();
			// The separator is exactly " as ", lowercase, with single spaces. Because the token is
			// trimmed first, "one.name as first" gives field "one.name" and alias "first". A name
			// with no alias leaves a null in the aliases array.
			int aliasSeparatorPosition = token.indexOf(ALIAS_SEPARATOR);

			if( aliasSeparatorPosition == -1 )
			{
				fieldKeys[i] = token;
			}
			else
			{
				fieldKeys[i] = token.substring(0, aliasSeparatorPosition).trim();
				aliases[i] = token.substring(aliasSeparatorPosition+ALIAS_SEPARATOR.length()).trim();
			}
			i++;
		}

		// Index 0 holds the field names and index 1 the aliases, with nulls where no alias was
		// given; both arrays have the same length.
		return new String[][]{fieldKeys,aliases};
	}


	private static final String TOP_LIST = "top";
	
	private static List createEmptyList()
	{
		// The single null slot marks a level with no nested section yet. The ArrayList copy is
		// needed because the list returned by Arrays.asList is fixed-size, and add(0, ...) is
		// later called on it.
		List list = new ArrayList(Arrays.asList(new Object[]{null}));
		return list;
	}

	private static String getLastItem(List list)
	{
		// Lists come from createEmptyList and only grow, so size is at least 1 and the index is
		// never negative.
		int lastItemIndex = list.size() - 1;
		return (String) list.get(lastItemIndex);
	}

	/**
	 * Checks that the nested field names all come from the same chain of sections.
	 */
	private static void validateFieldNames(String[] fieldNames) throws FormulaException
	{
		// Each level of nesting gets a list keyed by its bare section name; the top level uses the
		// key "top". The last slot of a list holds the one nested section chosen at that level, or
		// null while none has been chosen.
		Map fieldNameLinkedList = new HashMap();
		List topList = createEmptyList();
		fieldNameLinkedList.put(TOP_LIST,topList );

		// For example, "a.x, a.y, b" passes: top holds [b, a], and a holds [y, x, null]. "a.x,
		// c.y" throws, because top already chose "a".
		for (int i=0; i < fieldNames.length; i++)
		{
			String currentSectionName = TOP_LIST;
			List currentList = topList;

			String fieldName = fieldNames[i];
			int dotIndex = fieldName.indexOf('.');
			while( dotIndex != -1 )
			{
				String nestedSectionName = fieldName.substring(0, dotIndex);
				fieldName = fieldName.substring(dotIndex+1);

				// The first dotted name seen at a level fixes the section for that level, and
				// every later dotted name must go through that same section.
				if( getLastItem(currentList) == null )
				{
					List nestedSectionList = createEmptyList();
					fieldNameLinkedList.put(nestedSectionName, nestedSectionList);
					int lastItemIndex = currentList.size() - 1;
					currentList.set(lastItemIndex , nestedSectionName);
					currentSectionName = nestedSectionName;
					currentList = nestedSectionList;
				}
				else
				{
					if( getLastItem(currentList).equals(nestedSectionName)==false )
					{
						throw new FormulaFunctionException("If nested fields are used, " +
								"all of them should be from the same section (or from its ancestor section)." );
					}
					currentSectionName = nestedSectionName;
					currentList = (List)fieldNameLinkedList.get(currentSectionName);
				}

				dotIndex = fieldName.indexOf('.');

			}

			// Plain names go in at index 0 so that the last slot stays reserved for the nested
			// section name.
			currentList.add(0, fieldName);
		}
	
	}

	/**
	 * Validates secAddElement. The first argument should be a section, the optional
	 * second argument a dataobject. Returns the format of the section elements, or
	 * null if the element is given as second argument.
	 * @throws FormulaException
	 */
	public static DataFormat secAddElement( FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length == 0 || args.length > 2)
			throw new FormulaFunctionException(
				"Argument count mismatch. Expected number of arguments is  1 or 2  found " + args.length);

		Object firstType = cxt.getReturnType(args[0]);
		firstType = TypeFunctions.fixDynaType(firstType);

		// SECTION_TYPE is accepted as well as a concrete section, after fixDynaType has resolved
		// any dynamic type.
		if ((firstType instanceof DataFieldSection == false ) && (firstType != FormulaTypeConstants.SECTION_TYPE))
			throw new FormulaFunctionException("Argument to secAddElement should be a section , found " + firstType);

		if (args.length == 2)
		{
			Object secondType = cxt.getReturnType(args[1]);

			secondType = TypeFunctions.fixDynaType(secondType);

			if ((secondType instanceof DataFormat ) == false )
				throw new FormulaFunctionException("Second Argument to secAddElement should be a DataObject  , found " + secondType);

			// When the element is given as an argument, nothing is returned as its type, so the
			// caller receives null.
			return null;

		}

		return secAddElement( (DataFieldSection)firstType );
	}
	
	private static DataFormat secAddElement(DataFieldSection section)
	{
		DataFormat df = section.getSectionFormat();
		
		return df;
	}
	
	/**
	 * if no parameters are given, then the section returned is not 
	 * connected with any dataobject. If one parameter is given,
	 * it can be either a section or data object.
	 * @throws FormulaException
	 */
	public static DataFieldSection newSection(FormulaValidationContext cxt, ExpressionNode[] args)
		throws FormulaException
	{
		if (args.length > 1)
			throw new FormulaFunctionException(
				"Argument count mismatch. Expected number of arguments is  0 or 1  found " + args.length);

		// With no argument, the result is the shared undefined message section.
		DataFieldSection sectionType = UndefinedMessage.getUndefinedMessageSection();

		if (args.length == 1)
		{
			Object firstType = cxt.getReturnType(args[0]);
			firstType = TypeFunctions.fixDynaType(firstType);
			if (firstType instanceof DataFieldSection)
			{
				sectionType = (DataFieldSection) firstType;
			}
			else
			{
				if (firstType instanceof DataFormat == false )
					throw new FormulaFunctionException("Argument to newSection should be a section , found " + firstType);

				DataFormat dataFormat = (DataFormat)firstType;
				// A data object that already lives in a section yields that section.
				sectionType = dataFormat.getParentSection();
				if( sectionType == null )
				{
					// A data object with no parent section is wrapped in a new collection holding
					// copies of its fields, so the object's own fields are not re-parented.
					DynamicDataFormat dfNew = new DynamicDataFormat("root");
					for( int i=0; i < dataFormat.getFieldCount(); i++ )
					{
						DataField fldNew = (DataField)dataFormat.getField(i).clone();
						dfNew.addField(fldNew);
					}
					sectionType = new DataFormatCollection("secGroup", dfNew);
				}
			}
		}

		return sectionType;
	}
	
	/**
	 * Returns the type of the single argument unchanged.
	 * @return the type of the input argument
	 * @throws FormulaException
	 */
	public static Object cloneValue(FormulaValidationContext cxt, ExpressionNode[] args)
		throws FormulaException
	{
		if (args.length != 1)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 1 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);

		boolean firstFlag = false;
		boolean secondFlag = true;

		// The type passes through unchanged, since a copy has the same type as its source.
		return firstType;
	}
	

	public static DataFieldSection secFindFieldWithValue(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 3)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 3 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		cxt.getReturnType(args[1]);
		Object thirdType = cxt.getReturnType(args[2]);

		if (firstType instanceof DataFieldSection == false)
				throw new FormulaFunctionException("First argument should be a section , found "+firstType);

		DataFieldSection section = (DataFieldSection)firstType;
		
		DataField fld = null;
		
		// The field is only checked when the name is a literal and the section type is defined. An
		// empty section format also skips the check, so any value type is accepted.
		if( (args[1] instanceof LiteralNode) && !TypeFunctions.isUndefinedType(firstType) )
		{
			LiteralNode literalNode = (LiteralNode)args[1];
			Object literal = literalNode.getValue();
			
			if (literal instanceof String)
			{
				String fieldName = (String)literal;

				DataFormat sectionFormat = section.getSectionFormat();
				
				if( sectionFormat.getFieldCount() > 0 )
				{
					fld = sectionFormat.getField(fieldName);
					if (fld == null)
					{
						throwFieldNotFound(fieldName, section.getSectionFormat());
					}
				}
			}
		}
		
		// The value's type must equal the field's formula type, compared with equals.
		if (fld != null && DataTypeConstants.toFormulaType(fld.getType()).equals(thirdType) == false)
			throw new FormulaFunctionException("The field Value should be of the same type as the field");
		
		return section;
	}

	public static DataFormat secFindFirstFieldWithValue(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		DataFieldSection section = secFindFieldWithValue(cxt, args);
		// This uses the same validation as secFindFieldWithValue but returns the element format
		// instead of the section.
		return section.getSectionFormat();
	}

	public static DataFormatCollection getCodeValueSection(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 1)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 1 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		// The argument must be of string type. The result is always a "Codes" collection with two
		// string fields, Code and Value.
		if (firstType.equals(FormulaType.STRING_TYPE))
		{
			DynamicDataFormat dfNew = new DynamicDataFormat("CodesDataFormat");
			dfNew.addField(new DataField( "Code", DataTypeConstants.DESIGNER_STRING_TYPE ));
			dfNew.addField(new DataField( "Value", DataTypeConstants.DESIGNER_STRING_TYPE ));
			return new DataFormatCollection("Codes", dfNew);
		}
		else
			throw new FormulaFunctionException("First argument should be a String , found"+firstType);
	}

	public static DataFormat createException(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		// The arguments are not inspected; the result is always the transform exception message's
		// format.
		ExceptionMessage transformExceptionMessage = ExceptionHelper.getTransformExceptionMessage();
		return transformExceptionMessage.getExceptionFormat();
	}

	public static DataFieldSection getCascadedExceptions(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 1)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 1 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);
		if( (firstType instanceof DataFormat ) == false )
			throw new FormulaFunctionException("The argument to getExceptions function should be an exception object");

		DataFormat exFormat = (DataFormat)firstType;
		DynamicDataFormat dfNew = new DynamicDataFormat("ExceptionObject");
		
		// The exception format's fields are imported into a fresh format, so the returned section
		// does not hold exFormat itself.
		DataFormatUpdater updater = new DataFormatUpdater();
		updater.importFrom(dfNew, exFormat);
		return new DataFieldSection("ExceptionObjects", dfNew);
	}

	/**
	 * Returns the format of the parent data object of a data object or section,
	 * or the undefined message format if there is none.
	 * @throws FormulaException 
	 */
	public static DataFormat getParentObject(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 1)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 1 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);

		firstType = TypeFunctions.fixDynaType(firstType);
		if( (firstType instanceof DataFormat == false) && (firstType instanceof DataFieldSection == false) )
			throw new FormulaFunctionException("The argument to getParentObject function should be a DataObject or a section");
		
		if (firstType instanceof DataFormat  )
		{
			DataFormat df = (DataFormat)firstType;
			// The parent is looked up on the original format, so a wrapped format reports the same
			// parent as the format it wraps.
			df = df.getOriginalFormat();
			DataFormat parentFormat = df.getParentFormat();
			if( parentFormat != null )
			{
				return parentFormat;
			}
			else
				return UndefinedMessage.getUndefinedMessage().getNormalizedFormat();
		}

		DataFieldSection section = (DataFieldSection)firstType;
		
		DataFormat parentFormat = section.getParentFormat();
		if( parentFormat != null )
		{
			return parentFormat;
		}
		else
		{
			return UndefinedMessage.getUndefinedMessage().getNormalizedFormat();
		}

	}

	/**
	 * Returns the parent section of a data object or section, or an empty
	 * "Undefined" section if there is none.
	 * @throws FormulaException 
	 */
	public static DataFieldSection getParentSection(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException
	{
		if (args.length != 1)
			throw new FormulaFunctionException("Argument count mismatch. Expected number of arguments is 1 found "+args.length);

		Object firstType = cxt.getReturnType(args[0]);

		firstType = TypeFunctions.fixDynaType(firstType);
		if( (firstType instanceof DataFormat == false) && (firstType instanceof DataFieldSection == false) )
			throw new FormulaFunctionException("The argument to getParentObject function should be a DataObject or a section");
		
		if (firstType instanceof DataFormat  )
		{
			DataFormat df = (DataFormat)firstType;
			
			DataFieldSection parentSection = df.getParentSection();
			if( parentSection != null )
			{
				return parentSection;
			}
			else
				return new DataFieldSection("Undefined", new DynamicDataFormat("Undefined"));
		}

		DataFieldSection section = (DataFieldSection)firstType;
		
		DataFieldSection parentSection = section.getParentSection();
		if( parentSection != null )
		{
			return parentSection;
		}
		else
		{
			return new DataFieldSection("Undefined", new DynamicDataFormat("Undefined"));
		}

		
	}


}
