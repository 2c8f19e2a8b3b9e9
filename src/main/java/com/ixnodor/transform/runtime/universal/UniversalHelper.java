/*
 * Resolves delimiter overrides from a TransformContext. The property key is "delimiter." followed
 * by the delimiter name. A stored string is returned as is for a single delimiter, or split on
 * spaces for several. The caller's default is used when the context holds no value.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.util.StringUtils;

public class UniversalHelper
{

    public  static final String CONTEXT_DELIMITER_PREFIX = "delimiter.";
    public static final String DELIMITER_SEPARATOR = " ";
    
    /**
     * Looks up a delimiter that was overridden in the TransformContext under "delimiter." + name.
     * @param delimiterName name of the delimiter
     * @param defaultDelimiter in case we do not find a value in the TransformContext , use the default value
     * @return the value from the context, or the default value
     */
    public static String getDelimiter(TransformContext cxt, String delimiterName, String defaultDelimiter)
    {
        // The default goes to the two-argument getProperty, so the context supplies the fallback;
        // for the name "field" the key read is "delimiter.field".
        String newValue = (String) cxt.getProperty(CONTEXT_DELIMITER_PREFIX + delimiterName , defaultDelimiter);
        return newValue;
    }
    
    /**
     * Looks up delimiters that were overridden in the TransformContext under "delimiter." + name.
     * The stored value holds the delimiters separated by a space.
     * @param delimiterName name of the delimiter
     * @param defaultDelimiter returned when the context holds no value
     * @return the delimiters from the context, or the default value
     */
    public static String[] getDelimiter(TransformContext cxt, String delimiterName, String[] defaultDelimiter)
    {
        String newValue = (String) cxt.getProperty(CONTEXT_DELIMITER_PREFIX + delimiterName);
        // No override stored: the caller's default array itself is returned.
        if (newValue == null)
           return defaultDelimiter;
        String[] delimiters = toDelimiter(newValue, defaultDelimiter);
        return delimiters;
    }
    
    /**
     * Returns the given string unchanged, so a single-delimiter override is used verbatim.
     */
    public static String toDelimiter(String delimiterString , String defaultValue)
    {
        return delimiterString;
    }
    
    public static String[] toDelimiter(String delimiterString, String[] defaultValue) 
    {
        // Splits on DELIMITER_SEPARATOR (one space), so each space-separated token becomes one
        // delimiter.
        String[] delimiters = StringUtils.split(delimiterString, DELIMITER_SEPARATOR);
        return delimiters;
    }
}
