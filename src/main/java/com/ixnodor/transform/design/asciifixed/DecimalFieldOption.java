/*
 * Holds the options of a decimal-number field: whether the text holds a decimal point (default,
 * has one, or implied), and a format "I.D" giving the integer and fraction digit counts. merge()
 * fills default settings from a default option. validate() checks the format's syntax and that its
 * digit counts add up to the field width. find() and diff() extend the base class's handling of
 * justification with the format and decimal-point setting.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.io.Serializable;

public class DecimalFieldOption extends FieldOption implements Cloneable, Serializable {
    
    /**
     * Zero means "not set": merge() replaces it with the default option's value.
     */
    public final static int DEFAULT_DECIMAL_POINT_OPTION = 0;
    public final static int HAS_DECIMAL_POINT = 1;
    public final static int NO_DECIMAL_POINT = 2;
    
    public final static String DECIMAL_POINT_OPTION = "Has Decimal Point";
    public final static String FORMAT = "Format";

    
    public DecimalFieldOption() {
        decimalPointOption = DEFAULT_DECIMAL_POINT_OPTION;
    }
        
    public void setFormat(String format) {
        this.format = format;
    }
    
    public String getFormat() {
        return this.format;
    }
       
    public void setDecimalPointOption(int decimalPointOption) {
        this.decimalPointOption = decimalPointOption;
    }
    
    public int getDecimalPointOption() {
        return decimalPointOption;
    }
    
    /**
     * Gives the text shown by diff(); any value other than the three constants throws
     * IllegalArgumentException.
     */
    public static String getDecimalPointOptionText(int decimalPointOption) {
        if ( decimalPointOption == DEFAULT_DECIMAL_POINT_OPTION) {
            return "Default";
        } else if ( decimalPointOption == HAS_DECIMAL_POINT) {
            return "True";
        } else if ( decimalPointOption == NO_DECIMAL_POINT) {
            return "False";
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * The decimal point is implied only for NO_DECIMAL_POINT; an unmerged DEFAULT option reports
     * false.
     */
    public boolean isDecimalDigitImplied() {
        if ( decimalPointOption == NO_DECIMAL_POINT)
            return true;
        
        return false;
    }
    
    /**
     *Merges the current FieldOption values into the default provided values
     *and returns a FieldOption
     */
    public FieldOption merge(FieldOption toMergeWith){
        try{
            DecimalFieldOption toRet=(DecimalFieldOption)clone();
            
            // Justification and decimal-point option are each taken from toMergeWith only when
            // left at their zero default.
            if(toRet.justification==DEFAULT_JUSTIFICATION)
                toRet.justification=toMergeWith.getJustification();
            
            if(toRet.decimalPointOption==DEFAULT_DECIMAL_POINT_OPTION)
                toRet.decimalPointOption=((DecimalFieldOption)toMergeWith).getDecimalPointOption();
            
            // The format is never inherited: the copy keeps this option's own format, even when it
            // is empty.
            toRet.setFormat(getFormat());
            return toRet;
        }catch(CloneNotSupportedException clE){
            throw new Error();
        }
    }
    
    public String toString(){
        StringBuffer toRetBuffer=new StringBuffer();
        toRetBuffer.append(new StringBuilder().append("Decimal Option ").append(super.toString()).toString()).append("\n");
        toRetBuffer.append(new StringBuilder().append("Decimal Option DecimalPoint ").append(getDecimalPointOption()).toString()).append("\n");
        toRetBuffer.append(new StringBuilder().append("Decimal Option format ").append(getFormat()).toString());
        return toRetBuffer.toString();
    }
    
    public void validate(ASCIIFixedDataField field, ValidationMessageListener listener){
        // The format comes from this option, but the decimal-point setting comes from the field's
        // actual, merged option.
        String format=getFormat();
        DecimalFieldOption fieldOption =(DecimalFieldOption)field.getActualFieldOption();
        // A format is required unless the field explicitly has a decimal point, so DEFAULT and
        // NO_DECIMAL_POINT both need one.
        boolean formatMandatory=(fieldOption.getDecimalPointOption()!=HAS_DECIMAL_POINT) ;
        
        if(formatMandatory && format.equals("")){
            listener.validationErrorFormatted("ASF104", field.getName(), field, FORMAT);
            return;
        }  else if(!formatMandatory&& format.equals("")){
            //a decimal point is present, so an empty format is allowed and nothing more is validated
            return;
        }
        
        validateFormat(format, field, listener);
    }
   
    /**
     * Checks run in order and stop at the first error, so only one format message is reported per
     * field.
     */
    private static void validateFormat(String format, ASCIIFixedDataField field, ValidationMessageListener listener){
        
        // Test for number format
        try {
            // Float.parseFloat accepts forms such as "5." and ".2", so the split checks below are
            // still needed to reject them.
            Float.parseFloat(format);
        } catch (NumberFormatException e) {
            listener.validationErrorFormatted("ASF105", field.getName(), format, field, FORMAT);
            return;
        }
        
        // Test for Precision and Scale format
        int decimalIndex=format.indexOf(".");
        // A plain number such as "52" parses as a float but has no '.', so it fails with ASF106.
        if(decimalIndex==-1){
            listener.validationErrorFormatted("ASF106", field.getName(), format, field, FORMAT);
            return;
        }
        
        String integerPart=format.substring(0,decimalIndex);
        String decimalPart=format.substring(decimalIndex + 1);
        
        // The substrings are never null; ".2" leaves an empty integer part (ASF107), while "5."
        // leaves an empty decimal part (ASF106).
        if(integerPart==null || integerPart.equals("")){
            listener.validationErrorFormatted("ASF107", field.getName(), format, field, FORMAT);
            return;
        } else {
            if(decimalPart==null || decimalPart.equals("")) {
                listener.validationErrorFormatted("ASF106", field.getName(), format, field, FORMAT);
                return;
            } else {
                // validate field width with format
                validateWidth(format, integerPart, decimalPart, field, listener);
            }
        }
    }

    
    /**
     * The float check alone is not enough: "1.5e2" parses as a float, but its decimal part "5e2"
     * fails Integer.parseInt here with ASF105.
     */
    private static void validateWidth(String format, String integerPart, String decimalPart, ASCIIFixedDataField field, ValidationMessageListener listener){
        int intValueLength;
        int decimalValueLength;
        try {
            intValueLength=Integer.parseInt(integerPart);
            decimalValueLength=Integer.parseInt(decimalPart);
        } catch (NumberFormatException e) {
            listener.validationErrorFormatted("ASF105", field.getName(), format, field, FORMAT);
            return;
        }
        // Worked example: format "5.2" gives 7 digits; with HAS_DECIMAL_POINT one more position
        // holds the '.', so the field width must be 8.
        int formatWidth=intValueLength+decimalValueLength;
        DecimalFieldOption fieldOption =(DecimalFieldOption)field.getActualFieldOption();
        int decPosition =fieldOption.getDecimalPointOption();
        if (decPosition ==HAS_DECIMAL_POINT)
            formatWidth++;
        
        if(formatWidth!=field.getWidth()){
            listener.validationErrorFormatted("ASF108", field.getName(), format, field, ASCIIFixedDataField.WIDTH);
        }
    }
    
    /**
     * Requires a format containing '.'; otherwise substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public int getIntegerPartDigits() {
        int decimalIndex=format.indexOf(".");
        String integerPart=format.substring(0, decimalIndex);
        int intValueLength=Integer.parseInt(integerPart);
        return intValueLength;
    }
    
    /**
     * With no '.' the index plus one is 0, so the whole format is parsed; "7" returns 7.
     */
    public int getDecimalPartDigits() {
        int decimalIndex=format.indexOf(".");
        String decimalPart=format.substring(decimalIndex + 1);
        return Integer.parseInt(decimalPart);
    }
    
    /**
     * A null or empty format counts as none.
     */
    public boolean hasFormat() {
        if ( format != null && format.length() > 0 )
            return true;
        return false;
    }
    
    public void find(DesignElementFindProperties findProperties, Object location, String propertySuffix, FindMessageListener listener) {
        super.find(findProperties, location, propertySuffix, listener);
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        // Only the format is searched here; justification and the decimal-point option are not
        // matched.
        if (designElementFindHelper.isShouldSearchOthers() && designElementFindHelper.isMatch(getFormat())) {
            listener.matchFound(getFormat(), location,  new StringBuilder().append(FORMAT).append(propertySuffix).toString());
        }
    }

    public void diff(FieldOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        super.diff(other, location1, location2, propertySuffix, listener);
        // Both options must hold one of the three known values, or the text lookup throws.
        DiffHelper.diffString(getDecimalPointOptionText(getDecimalPointOption()), getDecimalPointOptionText(((DecimalFieldOption)other).getDecimalPointOption()), location1, location2, new StringBuilder().append(DECIMAL_POINT_OPTION).append(propertySuffix).toString(), listener, false);
        DiffHelper.diffString(getFormat(), ((DecimalFieldOption)other).getFormat(), location1, location2,  new StringBuilder().append(FORMAT).append(propertySuffix).toString(), listener, false);
    }

    /**
     * Set to DEFAULT_DECIMAL_POINT_OPTION in the constructor so that merge() treats it as unset.
     */
    int decimalPointOption;
    
    /**
     * An empty format means none was given; validate() then applies the rule on whether a format
     * is required.
     */
    String format="";

    private static final long serialVersionUID = 3315504951617530253L;
    
}
