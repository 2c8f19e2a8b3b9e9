package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

/**
 * Only justification applies here, and merge behaves exactly as in FieldOption.
 */
public class CharacterFieldOption extends FieldOption implements Cloneable, Serializable {
    
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        return super.merge(toMergeWith);
    }
    
    private static final long serialVersionUID = 2020505907592831823L;
    
}
