/*
 * Maps parsed field format specifications to designer data types and splits parenthesised field
 * name lists into cleaned names. Type mapping recurses into compound formats, skipping separators,
 * and falls back to the string type with an error log for anything it cannot classify.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ParsingHelper
{
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

	/**
	 * Always returns a type, never null; the options only decide between big decimal and double
	 * for the 'd' type character.
	 */
	public static DesignerType getFormatType(FormatSpec spec, SwiftTypeOptions swiftTypeOptions)
	{
		if (spec instanceof SignFormatSpec)
		{
			return DataTypeConstants.DESIGNER_STRING_TYPE;
		}
		else if (spec instanceof SimpleFormatSpec)
		{
			SimpleFormatSpec simpleSpec = (SimpleFormatSpec)spec;
			
			char typeChar = simpleSpec.getType();
			
			// Matching is case sensitive, so upper and lower case letters are separate cases and
			// each accepted one is listed on its own.
			if (typeChar == 'c' || typeChar == 'e' || typeChar == 'l' || typeChar == 'a' || typeChar == 'h' ||
					typeChar == 'x' || typeChar == 'y' || typeChar == 'z' || typeChar == 'A' || typeChar == 'B' || typeChar == 's')
			{
				return DataTypeConstants.DESIGNER_STRING_TYPE;
			} 
			else if (typeChar == 'n')
			{
				// Exact lengths of 4, 6 or 8 and more are kept as strings.
				if ((simpleSpec.getLength() == 4 || simpleSpec.getLength() == 6 || simpleSpec.getLength() >= 8) && simpleSpec.isExact())
				{
					return DataTypeConstants.DESIGNER_STRING_TYPE;
				}
				else
				{
					// Reached for non-exact specs of any length and for exact lengths 1 to 3, 5 or
					// 7; e.g. exact length 5 with zero lines gives int, while exact length 6 stays
					// a string.
					if (simpleSpec.getLines() != 0)
					{
						// Multi-line numeric formats are treated as strings.
						return DataTypeConstants.DESIGNER_STRING_TYPE;
					}
					else
					{
						return DataTypeConstants.DESIGNER_INT_TYPE;
					}
				}
			}
			else if (typeChar == 'd')
			{
				if (swiftTypeOptions.isUseBigDecimal())
					return DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE;
				else
					return DataTypeConstants.DESIGNER_DOUBLE_TYPE;
			}

			else
			{
				// An unrecognised character is logged but still yields a usable string type
				// instead of failing.
				log.error("Unknown swift type char '" + typeChar + "'");
				return DataTypeConstants.DESIGNER_STRING_TYPE;
			}
		}
		else if (spec instanceof CompoundFormatSpec)
		{
			// Null means no non-separator sub format has been seen yet.
			DesignerType type = null;
			
			FormatSpec[] formats = ((CompoundFormatSpec)spec).getSubFormats();
			for(int i = 0; i < formats.length; i++)
			{
				FormatSpec format = formats[i];
				// Separators add no type, so a compound made of one value format plus separators
				// takes that value's type; e.g. a numeric sub format with a separator gives the
				// same type the numeric one gives alone.
				if (!(format instanceof SeparatorFormatSpec)) 
				{
					DesignerType newType = getFormatType(format, swiftTypeOptions);
					if (type == null)
					{
						type = newType;
					}
					else
					{
						// More than one sub format: treat as string.
						type = DataTypeConstants.DESIGNER_STRING_TYPE;
					}
				}				
			}
			// Only a compound with no sub formats, or with separators only, reaches here.
			if(type == null)
			{
				log.error("Unknown swift compound format type " + spec.getFormatText());
				type = DataTypeConstants.DESIGNER_STRING_TYPE;
			}
			return type;
		}
		else
		{
			log.error("Should never happen " + spec.getFormatText());
			return DataTypeConstants.DESIGNER_STRING_TYPE;
		}
	}

	/**
	 * Splits on ')' and strips one leading '(' from each piece, so "(Field 1)(Field 2)" yields
	 * "Field_1" and "Field_2"; a piece of spaces only, such as " " before a ')', becomes an empty
	 * name in the list.
	 */
	public static List parseFieldNames(String fNames)
	{
        List fields = new ArrayList();
        // Strip the leading and tailing spaces.
        // The field names are ( separated by )
        StringTokenizer st = new StringTokenizer(fNames.trim(), ")");
        while(st.hasMoreTokens())
        {
            String fn = st.nextToken().trim();
            if (fn.startsWith("("))
            {
                fn = fn.substring(1).trim();
            }
            fn = fixSpacesInFieldName(fn);
            fn = StringUtils.intern(fn);
            fields.add(fn);
        }
        return fields;
	}

	/**
	 * Only the space character is replaced; tabs and other whitespace inside a name are kept.
	 */
	public static String fixSpacesInFieldName(String fn)
    {
        // Fix any spaces in field name to '_'
        //e.g. "Field 8_12" will be "Field_8_12"
        fn = fn.replace(' ', '_');
        return fn;
    }

}
