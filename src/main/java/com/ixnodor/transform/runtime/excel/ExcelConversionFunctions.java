/*
 * Converts raw cell contents (text, numbers, booleans or dates) into the Java value expected by a
 * DesignerType field. Each overload picks its result by comparing the target type against the
 * DesignerType constants. A value that can't be represented raises ExcelException through
 * ExcelResource; the numeric, boolean and date overloads do this via typeConversionError.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class ExcelConversionFunctions {
    /**
     * Appended to both a date value and its format before parsing.
     */
    public static final String DATE_FORMAT_SUFFIX = "@!";

    public static Object toDesignerValue(String rawValue, String dateFormat, DesignerType fieldDesignerType) throws ExcelException {
        Object cellVal;
        // Only non-string targets are trimmed; string targets keep surrounding whitespace.
        if (fieldDesignerType != DesignerType.DESIGNER_STRING_TYPE) {
            try {
                if (rawValue != null) {
                    rawValue = rawValue.trim();
                }
                // Blank or whitespace-only text gives null instead of a parse error.
                if (isEmpty(rawValue)) {
                    cellVal = null;
                } else if (isDateType(fieldDesignerType) && dateFormat != null) {
                    // date types are parsed with the suffix appended to both value and format
                    cellVal = fieldDesignerType.parse(rawValue + DATE_FORMAT_SUFFIX, dateFormat + DATE_FORMAT_SUFFIX);
                } else {
                    // For non-date types, dateFormat is passed as the parse format unchanged; a date
                    // type without a format gets null, so it parses with its default format.
                    cellVal = fieldDesignerType.parse(rawValue, dateFormat);
                }
            }
            catch (TransformException trfx) {
                // Parse failures are rethrown with the Excel103a message when a format was given,
                // and with Excel103 otherwise.
                if (dateFormat != null) {
                    throw ExcelResource.createExcelExceptionFormatted("Excel103a", new Object[]{rawValue, fieldDesignerType, dateFormat});
                } else {
                    throw ExcelResource.createExcelExceptionFormatted("Excel103", new Object[]{rawValue, fieldDesignerType});
                }
            }
        } else if (StringUtils.isEmpty(rawValue)) {
            cellVal = null;
        } else {
            cellVal = rawValue;
        }
        return cellVal;
    }

    private static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static Object toDesignerValue(double num, DesignerType fieldDesignerType) throws ExcelException {
        Object cellVal;
        if (fieldDesignerType == DesignerType.DESIGNER_STRING_TYPE) {
            // Whole numbers are formatted through long so the text has no fractional part; 5.0
            // becomes the long 5 before conversion.
            if (num == (long)num) {
                cellVal = Parsing.toString((long)num);
            } else {
                cellVal = Parsing.toString(num);
            }
        } else if (fieldDesignerType == DesignerType.DESIGNER_INT_TYPE) {
            // The cast truncates and saturates, so any fractional or out-of-range number differs
            // from its cast: 2.5 gives 2 and 3e10 gives Integer.MAX_VALUE, and both are rejected.
            int intValue = (int)num;
            if (num != intValue) {
                return typeConversionError(Parsing.toString(num), fieldDesignerType);
            }
            cellVal = new Integer(intValue);
        } else if (fieldDesignerType == DesignerType.DESIGNER_LONG_TYPE) {
            long intValue = (long)num;
            if (num != intValue) {
                return typeConversionError(Parsing.toString(num), fieldDesignerType);
            }
            cellVal = new Long(intValue);
        } else if (fieldDesignerType == DesignerType.DESIGNER_BIG_DECIMAL_TYPE) {
            // Built from the string form of num, not from the double itself.
            cellVal = new BigDecimal(Parsing.toString(num));
        } else if (fieldDesignerType == DesignerType.DESIGNER_BIG_INT_TYPE) {
            // Math.round rejects fractional values; the string form is then passed through leftStr
            // on the decimal point before BigInteger parses it.
            if (num != Math.round(num)) {
                return typeConversionError(Parsing.toString(num), fieldDesignerType);
            }
            String s = Parsing.toString(num);
            s = StringUtils.leftStr(s, ".");
            cellVal = new BigInteger(s);
        } else if (fieldDesignerType == DesignerType.DESIGNER_DOUBLE_TYPE) {
            cellVal = new Double(num);
        } else if (fieldDesignerType == DesignerType.DESIGNER_FLOAT_TYPE) {
            // Narrowing to float may lose precision, and no check is made.
            cellVal = new Float(num);
        } else {
            return typeConversionError(Parsing.toString(num), fieldDesignerType);
        }
        return cellVal;
    }

    /**
     * Always throws; the Object return type lets callers write return typeConversionError(...).
     */
    public static Object typeConversionError(Object txt, DesignerType designerType) throws ExcelException {
        throw ExcelResource.createExcelExceptionFormatted("Excel103", new Object[]{ txt, designerType });
    }

    public static Object toDesignerValue(boolean boolVal, DesignerType fieldDesignerType) throws ExcelException {
        if (fieldDesignerType == DesignerType.DESIGNER_BOOLEAN_TYPE) {
            // Autoboxed to Boolean.
            return boolVal;
        } else if (fieldDesignerType == DesignerType.DESIGNER_STRING_TYPE) {
            return Boolean.toString(boolVal);
        } else {
            return typeConversionError(Boolean.toString(boolVal), fieldDesignerType);
        }
    }

    public static Object toDesignerValue(Date dateVal, String dateValue, DesignerType fieldDesignerType) throws ExcelException {
        // String targets get the caller's already formatted dateValue, and date targets get the
        // Date itself.
        if (fieldDesignerType == DesignerType.DESIGNER_STRING_TYPE) {
            return dateValue;
        } else if (isDateType(fieldDesignerType)){
            return dateVal;
        } else {
            return typeConversionError(dateValue, fieldDesignerType);
        }
    }

    public static boolean isDateType(DesignerType fieldDesignerType) {
        return fieldDesignerType == DesignerType.DESIGNER_DATE_ONLY_TYPE
               || fieldDesignerType == DesignerType.DESIGNER_DATE_TIME_TYPE
               || fieldDesignerType == DesignerType.DESIGNER_TIME_ONLY_TYPE;
    }
}
