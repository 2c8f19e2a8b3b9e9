package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

/**
 * Same merge and validation rules as DecimalFieldOption, and merge only delegates to them.
 */
public class FloatFieldOption extends DecimalFieldOption implements Cloneable, Serializable {
    
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        return super.merge(toMergeWith);
    }
    
    private static final long serialVersionUID = -2318345595327256364L;
    
}
