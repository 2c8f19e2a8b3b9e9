/*
 * Holds the ASCII text-layout settings for one field (justification, padding and a field
 * terminator) and chooses the subclass for a field's designer type through a static class map.
 * createEncodingOption looks up that map and builds the class reflectively. isValidEncoding and
 * getOptionText check an existing option against the same map, the first by exact class and the
 * second by instance test. merge, copyFrom and diff all read the same three fields, and diff also
 * reads the trim option. validate rejects zero padding with left justification and any terminator
 * that decodes to more than one character.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ASCIIEncodingOption extends EncodingOption {
    
    /**
     * Property labels used by toString, passed to validation messages as the property key, and
     * joined with a suffix to name properties in diff.
     */
    public static final String JUSTIFICATION="Justification";
    public static final String TERMINATOR="Terminator";
    public static final String PADDING ="Padding";
    public static final String TRIM ="Trim";
        
    /**
     * Each field starts at its Default value, which merge treats as unset and replaces with the
     * other option's value.
     */
    private JustificationOption justification=DEFAULT_JUSTIFICATION ;
    private PaddingOption padding = DEFAULT_PADDING ;
    private String fieldTerminator = DEFAULT_TERMINATOR;
    /**
     * Filled once in the static block and read by createEncodingOption, isValidEncoding and
     * getOptionText, so a new designer type needs an entry here before any of them recognise it.
     */
    private static final Map encodingClassMap = new HashMap();
    
    //Key -DesignerType , value - ASCIIEncodingOption Class
    
    static{
        encodingClassMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, ASCIIEncodingStringOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_INT_TYPE, ASCIIEncodingIntegerOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, ASCIIEncodingLongOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, ASCIIEncodingDateOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, ASCIIEncodingFloatOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, ASCIIEncodingDoubleOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, ASCIIEncodingBooleanOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, ASCIIEncodingCharacterOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, ASCIIEncodingTimeOnlyOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, ASCIIEncodingDateOnlyOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, ASCIIEncodingBinaryOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, ASCIIEncodingBigIntegerOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, ASCIIEncodingBigDecimalOption.class);
        encodingClassMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, ASCIIEncodingScaledDecimalOption.class);
    }
    

    public static final JustificationOption DEFAULT_JUSTIFICATION=JustificationOption.DEFAULT_JUSTIFICATION ;
    public static final JustificationOption LEFT_JUSTIFICATION=JustificationOption.LEFT_JUSTIFICATION;
    public static final JustificationOption RIGHT_JUSTIFICATION=JustificationOption.RIGHT_JUSTIFICATION;
    
    public static final PaddingOption DEFAULT_PADDING = PaddingOption.DEFAULT_PADDING;
    public static final PaddingOption SPACE_PADDING = PaddingOption.SPACE_PADDING;
    public static final PaddingOption ZEROS_PADDING = PaddingOption.ZEROS_PADDING;
    public static final PaddingOption ZEROS_PADDING_WITH_NULL = PaddingOption.ZEROS_PADDING_WITH_NULL;

    public static final TrimOption DEFAULT_TRIM_OPTION = TrimOption.DEFAULT_TRIM_OPTION;
    public static final TrimOption DO_NOT_TRIM = TrimOption.DO_NOT_TRIM;
    public static final TrimOption TRIM_BOTH_ENDS = TrimOption.TRIM_BOTH_ENDS;
    public static final TrimOption TRIM_LEFT = TrimOption.TRIM_LEFT;
    public static final TrimOption TRIM_RIGHT = TrimOption.TRIM_RIGHT;
    /**
     * The terminator is free text: "Default" is the unset marker that merge looks for, and "NULL
     * Character" is turned by validate into a single char 0 instead of being unescaped.
     */
    public static final String DEFAULT_TERMINATOR = "Default";
    public static final String NULL_TERMINATOR = "NULL Character";
    private static final long serialVersionUID = -1175831737193379503L;
    
    public ASCIIEncodingOption(){
        
    }
    
    public EncodingType getType() {
        return ASCII_ENCODING;
    }
    
    public void setJustification(JustificationOption justification){
        this.justification=justification;
    }
    
    public JustificationOption getJustification(){
        return justification;
    }
    
    public static String getJustificationText(JustificationOption justification) {
        return justification.getName();
    }
    
    /**
     * Compares by identity with the shared RIGHT_JUSTIFICATION instance, so both DEFAULT and LEFT
     * give false.
     */
    public boolean isRightJustified(){
        if(justification==RIGHT_JUSTIFICATION)
            return true;
        else
            return false;
    }
    
    /**
     * A null or empty terminator means unterminated; any other string, including the "Default"
     * marker, counts as terminated.
     */
    public boolean isTerminated(){
        if(fieldTerminator != null && fieldTerminator.length() > 0)
            return true;
        else
            return false;
    }
    
    public PaddingOption getPadding(){
        return padding;
    }
    
    public static String getPaddingText(PaddingOption padding){
        return padding.getDisplayName();
    }
    
    public void setPadding(PaddingOption padding){
        this.padding=padding;
    }
    
    /**
     * Returns Trim Option. Subclasses that support a configurable trim option override this.
     * @return the trim option; trims both ends unless overridden.
     */
    public TrimOption getTrimOption(){
        return TRIM_BOTH_ENDS;
    }
        
    public static String getTrimOptionText(TrimOption trimOption) {
        return trimOption.getName();
    }
    
    public String getFieldTerminator(){
        return fieldTerminator;
    }
        
    public void setFieldTerminator(String fieldTerminator){
        this.fieldTerminator=fieldTerminator;
    }
    
    /**
     * Changes go to the object clone() returns, so this option is not altered. Each field still at
     * its Default marker takes the other option's value. For example, Default justification merged
     * with Left gives Left, while Space padding stays Space. toMerge must be an
     * ASCIIEncodingOption or the cast throws ClassCastException.
     */
    public EncodingOption merge(EncodingOption toMerge){
        ASCIIEncodingOption toMergeWith = (ASCIIEncodingOption)toMerge;
        ASCIIEncodingOption toRet = (ASCIIEncodingOption)clone();
        if(toRet.justification==DEFAULT_JUSTIFICATION)
            toRet.justification = toMergeWith.getJustification(); 
        if(toRet.padding == DEFAULT_PADDING)
            toRet.padding =toMergeWith.getPadding();
        // equals is called on the constant, so a null terminator does not throw; a null terminator
        // is kept, not replaced.
        if(DEFAULT_TERMINATOR.equals(toRet.fieldTerminator))
            toRet.fieldTerminator =toMergeWith.getFieldTerminator();
        return toRet;
    }
    
    
    /**
     *Returns the ASCIIEncodingOption Instance based on DesignerType.
     */
    public static ASCIIEncodingOption createEncodingOption(DesignerType type){
        try{
            // An unmapped type gives null here and ends as IllegalArgumentException; a mapped
            // class is built through its no-argument constructor.
            Class cls =(Class)encodingClassMap.get(type);
            if(cls==null){
                throw new IllegalArgumentException("Unrecognized designer type " +type);
            }
            return (ASCIIEncodingOption)cls.newInstance();
        }
        catch(InstantiationException e){
            // Reflection failures are logged and rethrown as an Error with no message, which a
            // catch of Exception does not intercept.
            log.error("Error instantiating UI element ", e);
            throw new Error();
        }
        catch(IllegalAccessException e){
            log.error("Error instantiating UI element ", e);
            throw new Error();
        }
    }
    
    /**
     * Returns boolean true if encoding option matches with DesignerType.
     * Otherwise returns boolean false.
     */
    public static boolean isValidEncoding(DesignerType type,EncodingOption encodingOption){
        // Needs the exact mapped class. For DESIGNER_DATE_TIME_TYPE, an
        // ASCIIEncodingTimeOnlyOption gives false even though it extends ASCIIEncodingDateOption.
        // An unmapped type yields null here and so false.
        Class cls =(Class)encodingClassMap.get(type);
        if(encodingOption.getClass()==cls)
            return true;
        return false;
    }
    
    public String toString(){
        StringBuffer toRetBuffer=new StringBuffer();
        // Produces two lines built from the options' names, for example "Justification Left" then
        // "Padding Zeros"; terminator and trim are not included.
        toRetBuffer.append(JUSTIFICATION+" "+getJustification()).append("\n");
        toRetBuffer.append(PADDING+" "+getPadding());
        return toRetBuffer.toString();
    }

    public void validate(UniversalDataField field, ValidationMessageListener listener) {
        DesignerType type = field.getType();
        // Padding rules are checked only for int, long and big integer fields.
        if(type.equals(DataTypeConstants.DESIGNER_INT_TYPE)||type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)||type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE))
            validatePadding(field, listener);
        
        if (isTerminated()) {
            try {
                String javaStr;
                // The NULL Character choice becomes a one-character string of char 0, so it passes
                // the length check. Other text goes through EscapedStringLiteral: more than one
                // resulting character reports UNV135, and text it cannot decode reports UNV136
                // with the decoder's message.
                if(fieldTerminator.equals(NULL_TERMINATOR))
                    javaStr = new String(new char[1]);
                else
                    javaStr = EscapedStringLiteral.toJavaString(fieldTerminator);
                if(javaStr.length() > 1)
                    listener.validationErrorFormatted("UNV135", fieldTerminator, field, TERMINATOR);
            }
            catch (IllegalValueException e) {
                listener.validationErrorFormatted("UNV136", fieldTerminator, e.getMessage(), field, TERMINATOR);
            }
        }
    }
    
    private void validatePadding(UniversalDataField field, ValidationMessageListener listener){
        // Zero padding in either form combined with Left justification reports UNV137. Zeros with
        // Default or Right justification pass, as does any other padding.
        if((padding==ASCIIEncodingOption.ZEROS_PADDING || padding == ASCIIEncodingOption.ZEROS_PADDING_WITH_NULL)&& justification ==LEFT_JUSTIFICATION)
           listener.validationErrorFormatted("UNV137", field.getName(),field, PADDING);
    }
    
    public static String getOptionText(ASCIIEncodingOption asciiEncodingOption) {
        Set keySet;
        String asciiEncodingOptionTypeText = "";
        keySet = encodingClassMap.keySet();
        // isInstance also accepts subclasses. An option whose class extends another mapped class,
        // such as ASCIIEncodingTimeOnlyOption under ASCIIEncodingDateOption, can therefore match
        // two keys, and the first key met in HashMap order wins. No match leaves the empty string.
        for (Iterator keySetIterator = keySet.iterator(); keySetIterator.hasNext();) {
            DesignerType key = (DesignerType)keySetIterator.next();
            Class asciiEncodingOptionClass = (Class)encodingClassMap.get(key);
            if(asciiEncodingOptionClass.isInstance(asciiEncodingOption)){
                asciiEncodingOptionTypeText = key+" Option";
                break;
            }
        }
        return asciiEncodingOptionTypeText;
    }
    
    /**
     * These options can be copied.
     * If oldFieldOption is from different encoding then this method doesn't do anything.
     */
    public void copyFrom(EncodingOption oldFieldOption, DesignerType type){
        // Copies justification, padding and terminator only; the type argument is not read, and a
        // string option's trim setting is not copied.
        if(oldFieldOption instanceof ASCIIEncodingOption){
            ASCIIEncodingOption oldASCIIEncodingOption = (ASCIIEncodingOption)oldFieldOption;
            setJustification(oldASCIIEncodingOption.getJustification());
            setPadding(oldASCIIEncodingOption.getPadding());
            setFieldTerminator(oldASCIIEncodingOption.getFieldTerminator());
        }
    }

    public void diff(EncodingOption with, Object location1, Object location2, String propertySuffix,
            DiffMessageListener listener) {
        // with must be an ASCIIEncodingOption. Each of the four properties is compared as text
        // under its label plus propertySuffix: justification and trim by name, padding by display
        // name.
        ASCIIEncodingOption other = (ASCIIEncodingOption)with;
        DiffHelper.diffString(getJustificationText(getJustification()), 
                getJustificationText(other.getJustification()),location1, location2,
                JUSTIFICATION+propertySuffix, listener, false);
        DiffHelper.diffString(getFieldTerminator(), other.getFieldTerminator(),location1, location2,
                TERMINATOR+propertySuffix, listener, false);
        DiffHelper.diffString(getPaddingText(getPadding()), 
                getPaddingText(other.getPadding()),location1, location2, PADDING+propertySuffix, listener, false);
        // When both classes keep the base getTrimOption, both sides are TRIM_BOTH_ENDS, so no trim
        // difference is reported.
        DiffHelper.diffString(getTrimOptionText(getTrimOption()), 
                getTrimOptionText(other.getTrimOption()),location1, location2, 
                TRIM+propertySuffix, listener, false);
    }  
    
    public boolean hasOptions(){
        return false;
    }
}
