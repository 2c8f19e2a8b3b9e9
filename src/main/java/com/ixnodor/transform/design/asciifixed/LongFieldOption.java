package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

/**
 * Only justification is merged, exactly as in FieldOption.
 */
public class LongFieldOption extends FieldOption implements Cloneable, Serializable {
    
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        return super.merge(toMergeWith);
    }
    
    private static final long serialVersionUID = 2026883500028064953L;
    
}
