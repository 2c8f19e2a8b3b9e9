/*
 * Each function hands the work to Parsing. The predicates isInt and isDate turn any exception into
 * false. The converters rethrow Parsing's checked TransformException through conversionError as
 * the unchecked TransformRuntimeException, so formula code needs no throws clause. Null text gives
 * false or null before Parsing is called, except in toInt and formatDate, which pass null on to
 * Parsing.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.Variant;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class for the formula language functions that convert between text and values: format,
 * number and date parsing and formatting. The work is done by Parsing; a value that does not
 * convert raises a TransformRuntimeException, so these can be called from any expression.
 */
public class FormatFunctions
{
    /**
     * Formats the arguments the way printf does, e.g. format("%05d-%s", {42, "x"}) gives
     * "00042-x".
     */
    public static String format(String format, Object[] args)
    {
        try
        {
            return String.format(format, args);
        }
        catch (java.util.IllegalFormatException e)
        {
            // Only IllegalFormatException is caught. It becomes a formatted runtime exception
            // built from a resource message id, with the function name and the platform's message
            // as arguments; the original exception is kept as the detail.
            TransformRuntimeException tre = TransformRuntimeException.createFormatted(
                "SRT564", new Object[] {"format", e.getMessage()});
            tre.setDetail(e);
            throw tre;
        }
    }

    /**
     * True when the text is an int, e.g. "12" or "-3"; false for "", "1.5", "x" or null.
     */
    public static boolean isInt(String str)
    {
        if (str == null)
        {
            return false;
        }
        try
        {
            // The parsed value is discarded; only whether parsing throws matters. Catching
            // Exception also turns runtime exceptions from Parsing into false.
            Parsing.parseInt(str);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static int toInt(String str)
    {
        try
        {
            // Unlike isInt, a failure is an error here: "1.5" raises TransformRuntimeException.
            return Parsing.parseInt(str);
        }
        catch (TransformException e)
        {
            throw conversionError(e);
        }
    }

    /**
     * True when the text is a date in the pattern, e.g. isDate("1230", "HHmm").
     */
    public static boolean isDate(String str, String pattern)
    {
        if (str == null)
        {
            return false;
        }
        try
        {
            // As in isInt, any exception counts as "not a date".
            Parsing.parseDate(str, pattern);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Parses with a SimpleDateFormat pattern ("yyyyMMdd") or an ISO pattern with '%' fields. Null
     * text gives null.
     */
    public static Date parseDate(String str, String pattern)
    {
        if (str == null)
        {
            return null;
        }
        try
        {
            // Reached only with non-null text; a parse failure becomes unchecked.
            return Parsing.parseDate(str, pattern);
        }
        catch (TransformException e)
        {
            throw conversionError(e);
        }
    }

    /**
     * Null date gives null.
     */
    public static String formatDate(Date date, String pattern)
    {
        // No null check here; null handling is left to Parsing.formatDate.
        return Parsing.formatDate(date, pattern);
    }

    /**
     * Parses an ISO date with its time zone kept, with a '%' pattern such as "%Y-%M-%DT%h:%m:%s%z".
     */
    public static Calendar parseISODate(String str, String format)
    {
        if (str == null)
        {
            return null;
        }
        try
        {
            // Reached only with non-null text; a parse failure becomes unchecked.
            return Parsing.parseISODate(str, format);
        }
        catch (TransformException e)
        {
            throw conversionError(e);
        }
    }

    /**
     * Formats an ISO date with its time zone, with a '%' pattern such as "%Y-%M-%DT%h:%m:%s%z".
     * Null date gives null.
     */
    public static String formatISODate(Calendar date, String format)
    {
        if (date == null)
        {
            return null;
        }
        return Parsing.formatISODate(date, format);
    }

    public static Variant toVariant(Object value)
    {
        return Parsing.toVariant(value);
    }

    private static TransformRuntimeException conversionError(TransformException e)
    {
        // Keeps the checked exception's message and chains it as the cause, so its stack trace
        // survives in the runtime exception.
        return new TransformRuntimeException(e.getMessage(), e);
    }
}
