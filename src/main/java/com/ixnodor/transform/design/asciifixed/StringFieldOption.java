/*
 * Holds the trim setting of a string field on top of the justification it inherits. merge() fills
 * both settings from a default option when they are left at zero. shouldTrim() reports trimming
 * only for an explicit trim of both ends. diff() adds the trim setting to the justification
 * comparison.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

import java.io.Serializable;

public class StringFieldOption extends FieldOption implements Cloneable, Serializable {
    
    /**
     * Zero means "not set" and is replaced with the default option's value during merge().
     */
    public final static int DEFAULT_TRIM_OPTION=0;
    public final static int DO_NOT_TRIM=1;
    public final static int TRIM_BOTH_ENDS=2;
    
    public final static String TRIM_OPTION="Trim";
    
    
    public void setTrimOption(int trimOption){
        this.trimOption=trimOption;
    }
    
    public int getTrimOption(){
        return trimOption;
    }

    /**
     * Gives the text used by diff(); unknown values throw IllegalArgumentException.
     */
    public static String getTrimOptionText(int trimOption) {
        if ( trimOption == DEFAULT_TRIM_OPTION) {
            return "Default Trim";
        } else if ( trimOption == DO_NOT_TRIM) {
            return "Do Not Trim";
        } else if ( trimOption == TRIM_BOTH_ENDS) {
            return "Trim Both Ends";
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Overrides the base class, which always trims. Here an unmerged DEFAULT setting does not
     * trim, so options should be merged with their default before this is asked.
     */
    public boolean shouldTrim() {
        if ( trimOption == TRIM_BOTH_ENDS)
            return true;
        
        return false;
    }

    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        try{
            StringFieldOption toRet=(StringFieldOption)clone();
            
            if(toRet.justification==DEFAULT_JUSTIFICATION)
                toRet.justification=toMergeWith.getJustification();
            
            // Each setting is inherited on its own; toMergeWith must be a StringFieldOption or the
            // cast throws.
            if(toRet.trimOption==DEFAULT_TRIM_OPTION)
                toRet.trimOption=((StringFieldOption)toMergeWith).getTrimOption();
            
            return toRet;
        }catch(CloneNotSupportedException clE){
            throw new Error();
        }
    }
    
    public String toString(){
        StringBuffer toRetBuffer=new StringBuffer();
        toRetBuffer.append(new StringBuilder().append("String Option ").append(super.toString()).toString()).append("\n");
        toRetBuffer.append(new StringBuilder().append("String Option TrimOption ").append(getTrimOption()).toString());
        return toRetBuffer.toString();
    }
    
    public void diff(FieldOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        super.diff(other, location1, location2, propertySuffix, listener);
        // Runs after the justification comparison, so listeners see justification first and then
        // the trim setting.
        DiffHelper.diffString(StringFieldOption.getTrimOptionText(this.getTrimOption()), StringFieldOption.getTrimOptionText(((StringFieldOption)other).getTrimOption()), location1, location2, new StringBuilder().append(TRIM_OPTION).append(propertySuffix).toString(), listener, false);
    }

    
    /**
     * Starts at DEFAULT_TRIM_OPTION, so a new option inherits its trim setting through merge().
     */
    int trimOption=DEFAULT_TRIM_OPTION;
    private static final long serialVersionUID = 1172822045489593740L;
    
}
