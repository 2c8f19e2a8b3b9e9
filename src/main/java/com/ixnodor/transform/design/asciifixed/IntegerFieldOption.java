package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

/**
 * Only justification is merged, exactly as in FieldOption.
 */
public class IntegerFieldOption extends FieldOption implements Cloneable, Serializable {
        
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        return super.merge(toMergeWith);
    }
    
    private static final long serialVersionUID = 7367302705432410728L;
    
}
