package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

/**
 * Merging and validation follow DecimalFieldOption, and this merge override only delegates to it.
 */
public class ScaledDecimalFieldOption extends DecimalFieldOption implements Cloneable, Serializable {
    
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        return super.merge(toMergeWith);
    }
    
    private static final long serialVersionUID = -7521195976590888511L;
    
}
