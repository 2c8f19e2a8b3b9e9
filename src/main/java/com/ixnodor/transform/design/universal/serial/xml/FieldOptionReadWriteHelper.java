/*
 * Converts field formatting options (justification, padding, trim, decimal point) between enum
 * objects and the strings stored in XML. Each readX method hands the string and that enum's
 * default constant to the enum's valueOf. Each getXValue method writes back the option's
 * getName(), so reading a written value is meant to give back the same option. Trim is the one
 * reader that checks for empty input first and returns its default directly. A private helper also
 * maps a string to its index in a string array, and falls back to parsing the string as an
 * integer.
 */
package com.ixnodor.transform.design.universal.serial.xml;

import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.TrimOption;
import com.ixnodor.transform.util.StringUtils;

public class FieldOptionReadWriteHelper {

    private static final String DEFAULT_VALUE = "Default";
    private static final String LEFT_JUSTIFICATION_STR = "Left";
    private static final String RIGHT_JUSTIFICATION_STR = "Right";

    private static final String SPACE_PADDING_STR = "Space";
    private static final String ZEROS_PADDING_STR = "Zeros";
    private static final String ZEROS_PADDING_NULL_STR = "Zeros(Null)";

    private static final String DOT_DECIMAL_POINT_STR = "Dot";
    private static final String NO_DECIMAL_POINT_STR = "None";
    private static final String COMMA_DECIMAL_POINT_STR = "Comma";
    
    /**
     * The order fixes the indices readValue returns: Default is 0, Space 1, Zeros 2 and
     * Zeros(Null) 3.
     */
    public static String[] paddingOptions = new String[]{
        DEFAULT_VALUE,
        SPACE_PADDING_STR,
        ZEROS_PADDING_STR,
        ZEROS_PADDING_NULL_STR
    };
    
    public static JustificationOption readJustification(String justificationStr){
        return JustificationOption.valueOf(justificationStr, JustificationOption.DEFAULT_JUSTIFICATION);
    }
    
    public static String getJustificationValue(JustificationOption justification){
        return justification.getName();
    }
    
    public static PaddingOption readPadding(String paddingStr){
        return PaddingOption.valueOf(paddingStr, PaddingOption.DEFAULT_PADDING);
    }
    
    
    public static String getPaddingValue(PaddingOption padding){
        return padding.getName();
    }

    public static TrimOption readTrimOption(String trimOptionStr){
        TrimOption trimOption = TrimOption.DEFAULT_TRIM_OPTION;

        // Empty input never reaches valueOf; the default trim option is returned instead.
        if (StringUtils.isNotEmpty(trimOptionStr)) {
            return TrimOption.valueOf(trimOptionStr, trimOption);
        }
        else{
            return trimOption;
        }
    }

    public static String getTrimOptionValue(TrimOption trimOption){
        return trimOption.getName();
    }
    
    public static DecimalPointOption readDecimalPointOption(String decimalPointOptionStr){
        return DecimalPointOption.valueOf(decimalPointOptionStr, 
                DecimalPointOption.DEFAULT_DECIMAL_POINT_OPTION);
    }
    
    public static String getDecimalPointOptionValue(DecimalPointOption decimalPointOption){
        return decimalPointOption.getName();
    }
    
    /**
     * Returns the position of an exact, case-sensitive match, so "Zeros" in paddingOptions gives
     * 2. Otherwise the string is read as a number, so "7" gives 7 even though no option has that
     * index.
     */
    private static int readValue(String[] optionsArray, String valueStr){
        
        // Check if the value resides within the options array
        for (int i=0; i < optionsArray.length; i++){
            if (optionsArray[i].equals(valueStr)){
                return i;
            }
        }
        
        // if the value is not within the options array, check if it is an integer
        int value = 0;
        try {
            value = Integer.parseInt(valueStr);
            return value;
        }
        catch(NumberFormatException e){
            // An unmatched, non-numeric string, or null, ends here as an IllegalArgumentException
            // with no message.
            throw new IllegalArgumentException();
        }
    }
}
