/*
 * Holds the true and false text written for a boolean field, and checks that the longer of the two
 * texts exactly fills the field's width. merge() builds a copy whose blank values are filled from
 * a default option. find() and diff() report each of the two values under its own property label.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.io.Serializable;

public class BooleanFieldOption extends FieldOption implements Cloneable, Serializable {
    
    /**
     * Property labels; the caller's suffix is appended to them when find() and diff() report a
     * value.
     */
    public final static String TRUE_VALUE="True Value";
    public final static String FALSE_VALUE="False Value";
 
    public final static String DEFAULT_TRUE_VALUE="1";
    public final static String DEFAULT_FALSE_VALUE="0";
    
    public void setTrueValue(String trueValue){
        this.trueValue=trueValue;
    }
    
    public String getTrueValue(){
        return trueValue;
    }
    
    public void setFalseValue(String falseValue){
        this.falseValue=falseValue;
    }
    
    public String getFalseValue(){
        return falseValue;
    }
    
    /**
     *Merges the current FieldOption values into the default fieldOption values provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        try{
            // Object.clone copies every field, so the copy keeps this option's justification; only
            // the two texts below are filled from the default.
            BooleanFieldOption toRet=(BooleanFieldOption)clone();
            //if current value is empty, we check and use the toMergeWith value
            if(toRet.trueValue==null || toRet.trueValue.equals(""))
                toRet.trueValue=((BooleanFieldOption)toMergeWith).getTrueValue();
            
            // Each value is filled on its own, so a blank false text is taken from toMergeWith
            // even when the true text is set. toMergeWith must be a BooleanFieldOption or the cast
            // throws ClassCastException.
            if(toRet.falseValue==null || toRet.falseValue.equals(""))
                toRet.falseValue=((BooleanFieldOption)toMergeWith).getFalseValue();
            
            return toRet;
        }catch(CloneNotSupportedException clE){
            // Unreachable in practice, since FieldOption implements Cloneable and does not
            // override clone.
            throw new Error();
        }
    }
    
    public String toString(){
        StringBuffer toRetBuffer=new StringBuffer();
        toRetBuffer.append(new StringBuilder().append("Boolean Option True Value ").append(getTrueValue()).toString()).append("\n");
        toRetBuffer.append(new StringBuilder().append("Boolean Option False Value ").append(getFalseValue()).toString());
        return toRetBuffer.toString();
    }
    
    public void validate(ASCIIFixedDataField field, ValidationMessageListener listener){ 
        // Checks the field's actual option rather than this instance, so both texts there must be
        // non-null.
        BooleanFieldOption fieldOption=(BooleanFieldOption)field.getActualFieldOption();        
        String trueValue=fieldOption.getTrueValue();
        String falseValue=fieldOption.getFalseValue();
        int width=field.getWidth();
        
        int length=trueValue.length();
        // The longer text sets the length. For example, true "YES" and false "NO" give 3, which
        // fails a width-2 field with ASF103; "Y" and "N" pass a width-1 field.
        if(falseValue.length()>length)
            length=falseValue.length();
        
        if(length!=width)
            listener.validationErrorFormatted("ASF103", field.getName(), String.valueOf(width), field, null);
    }
    
    public void find(DesignElementFindProperties findProperties, Object location, String propertySuffix, FindMessageListener listener) {
        // The base find adds nothing but is kept in the chain; both texts are then searched and
        // reported separately.
        super.find(findProperties, location, propertySuffix, listener);
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
        if (designElementFindHelper.isShouldSearchOthers()) {
            if (designElementFindHelper.isMatch(getTrueValue())) {
                listener.matchFound(getTrueValue(), location,  new StringBuilder().append(TRUE_VALUE).append(propertySuffix).toString());
            }
            if (designElementFindHelper.isMatch(getFalseValue())) {
                listener.matchFound(getFalseValue(), location,  new StringBuilder().append(FALSE_VALUE).append(propertySuffix).toString());
            }
        }
    }

    public void diff(FieldOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        // Only the two texts are compared; justification is not diffed here because super.diff is
        // not called.
        DiffHelper.diffString(getTrueValue(), ((BooleanFieldOption)other).getTrueValue(), location1, location2, new StringBuilder().append(TRUE_VALUE).append(propertySuffix).toString(), listener, false);
        DiffHelper.diffString(getFalseValue(), ((BooleanFieldOption)other).getFalseValue(), location1, location2, new StringBuilder().append(FALSE_VALUE).append(propertySuffix).toString(), listener, false);
    }
        
    /**
     * An empty string marks the value as unset, so merge() replaces it.
     */
    String trueValue="";
    
    String falseValue="";
    
    private static final long serialVersionUID = 3207445701663365777L;
}
