/*
 * Base type for the per-data-type options of a field, keeping the justification setting that all
 * subtypes share. createFieldOption() picks the subclass for a designer type from a static table
 * and records the type on the new instance. merge() overlays this option on a default option: it
 * starts from a field-by-field copy and fills each setting left at its zero default. validate()
 * and find() do nothing here, and diff() compares justification; subclasses extend these, several
 * of them calling super first.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FieldOption implements Cloneable, Serializable {
    
    /**
     * Used only to report reflection failures in createFieldOption().
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.asciifixed");
    
    /**
     * Zero means "not set", which merge() replaces with the default option's justification.
     */
    public static final int DEFAULT_JUSTIFICATION=0;
    public static final int LEFT_JUSTIFICATION=1;
    public static final int RIGHT_JUSTIFICATION=2;
    public static final String JUSTIFICATION="Justification";
    
    public DesignerType getType() {
        return type;
    }
    
    public void setType(DesignerType type) {
        this.type = type;
    }
        
    /**
     * @param justification sets justification
     */
    public void setJustification(int justification){
        this.justification=justification;
    }
    
    /**
     *returns the justification field currently set
     */
    public int getJustification(){
        return justification;
    }
    
    /**
     * Gives the text shown by diff(); values other than the three constants throw
     * IllegalArgumentException.
     */
    public static String getJustificationText(int justification) {
        if ( justification == DEFAULT_JUSTIFICATION) {
            return "Default";
        } else if ( justification == LEFT_JUSTIFICATION) {
            return "Left";
        } else if ( justification == RIGHT_JUSTIFICATION) {
            return "Right";
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Only an explicit RIGHT_JUSTIFICATION counts, so an unmerged DEFAULT option reports false.
     */
    public boolean isRightJustified() {
        if ( justification == RIGHT_JUSTIFICATION)
            return true;

        return false;
    }

    /**
     * Every non-string option always trims; StringFieldOption overrides this with its own trim
     * setting.
     */
    public boolean shouldTrim() {
        return true;
    }
    
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        try{
            // Object.clone copies all fields of the runtime class, so subclasses that only
            // delegate here still get a copy of their own type with their extra fields.
            FieldOption toRet=(FieldOption)clone();
            //if current value is zero, we check and use the toMergeWith value
            if(toRet.justification==DEFAULT_JUSTIFICATION)
                toRet.justification=toMergeWith.getJustification();
            
            return toRet;
        }catch(CloneNotSupportedException clE){
            // Unreachable in practice, since this class implements Cloneable and clone is not
            // overridden.
            throw new Error();
        }
    }
    
    /**
     * Maps each designer type to the option class that createFieldOption instantiates. It is
     * filled once when the class loads, and all date and time variants share DateFieldOption.
     */
    static Map fieldOptionMap;
    static {
        fieldOptionMap = new HashMap();
        fieldOptionMap.put( DataTypeConstants.DESIGNER_STRING_TYPE, StringFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_BINARY_TYPE, BinaryFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_INT_TYPE, IntegerFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_LONG_TYPE, LongFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_DATE_TIME_TYPE, DateFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, DateFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, DateFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, DateFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_ISO_DATE_TYPE, DateFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_ISO_TIME_TYPE, DateFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_FLOAT_TYPE, FloatFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_DOUBLE_TYPE, DoubleFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, BigDecimalFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, ScaledDecimalFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_BIG_INT_TYPE, BigIntFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_BOOLEAN_TYPE, BooleanFieldOption.class );
        fieldOptionMap.put( DataTypeConstants.DESIGNER_CHAR_TYPE, CharacterFieldOption.class );
    }


    /**
     * A type missing from the table leaves cls null, and newInstance then throws a
     * NullPointerException that is not caught. Each mapped class needs an accessible no-argument
     * constructor.
     */
    public static FieldOption createFieldOption( DesignerType type) {
        try {
            Class cls = (Class) fieldOptionMap.get( type );
            FieldOption fieldOption = (FieldOption) cls.newInstance();
            // Records the type so that getOptionText() and any code reading getType() can name the
            // option.
            fieldOption.setType( type );
            return fieldOption;
        } catch ( InstantiationException e ) {
            log.error( "Error instantiating UI element ", e );
            throw new Error();
        } catch ( IllegalAccessException e ) {
            log.error( "Error instantiating UI element ", e );
            throw new Error();
        }
    }
    
    /**
     * Prints the numeric justification code, not its text.
     */
    public String toString(){
        StringBuffer toRetBuffer=new StringBuffer();
        toRetBuffer.append(new StringBuilder().append("Justification ").append(getJustification()).toString());
        return toRetBuffer.toString();
    }
    
    /**
     * Base options have nothing to check; subclasses override this to report errors to the
     * listener.
     */
    public void validate(ASCIIFixedDataField field, ValidationMessageListener listener){
    }
    
    /**
     * Does nothing, but subclasses call it before searching their own properties.
     */
    public void find(DesignElementFindProperties findProperties, Object location, String propertySuffix, FindMessageListener listener) {    
    }

    /**
     * Reports a difference under "Justification" plus the suffix; an out-of-range justification on
     * either side throws.
     */
    public void diff(FieldOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        DiffHelper.diffString(FieldOption.getJustificationText(this.getJustification()), FieldOption.getJustificationText(other.getJustification()), location1, location2, new StringBuilder().append(JUSTIFICATION).append(propertySuffix).toString(), listener, false);
    }

    /**
     * Builds the label from the DesignerType's string form, so an option created without
     * createFieldOption() gives "null Option".
     */
    public static String getOptionText(FieldOption fieldOption) {
        return fieldOption.getType() + " Option";
    }

    
    int justification=DEFAULT_JUSTIFICATION;
    DesignerType type;

    private static final long serialVersionUID = -1175831737193379503L;
    
}
