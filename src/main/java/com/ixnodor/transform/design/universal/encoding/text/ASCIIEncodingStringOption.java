/*
 * ASCII settings for string fields, adding a trim option that starts at Default and replaces the
 * base getTrimOption, which always returns TRIM_BOTH_ENDS. merge first runs the base merge, which
 * clones this option and fills the shared fields. It then takes the other option's trim value when
 * this one is still Default.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;

import java.io.Serializable;

public class ASCIIEncodingStringOption extends ASCIIEncodingOption implements Cloneable, Serializable {

    
    private TrimOption trimOption=DEFAULT_TRIM_OPTION ;
    private static final long serialVersionUID = 1172822045489593740L;
    
    public ASCIIEncodingStringOption() {
        
    }
    
    /**
     * Sets the trim option. 
     */
    public void setTrimOption(TrimOption trimOption){
        this.trimOption=trimOption;
    }
    
    /**
     * Returns the trim option.
     */ 
    public TrimOption getTrimOption(){
        return trimOption;
    }
    
    public EncodingOption merge(EncodingOption toMerge){
        ASCIIEncodingStringOption toMergeWith = (ASCIIEncodingStringOption)toMerge;
        // The base merge clones this object, so the result is already a string option and the cast
        // holds; toMerge must also be a string option.
        ASCIIEncodingStringOption toRet = (ASCIIEncodingStringOption)super.merge(toMergeWith);
        if(toRet.trimOption == DEFAULT_TRIM_OPTION)
            toRet.trimOption = toMergeWith.getTrimOption();    
        return toRet;
    }
    
    public String toString(){
        StringBuffer toRetBuffer = new StringBuffer();
        toRetBuffer.append("String Option "+super.toString()).append("\n");
        toRetBuffer.append("String Option TrimOption "+getTrimOption());
        return toRetBuffer.toString();
    }
}
