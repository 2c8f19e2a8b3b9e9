package com.ixnodor.transform.design.asciifixed;

import java.io.Serializable;

/**
 * All date, time and ISO date/time types share this class, and only justification is merged.
 */
public class DateFieldOption extends FieldOption implements Cloneable, Serializable {
    
    /**
     *Merges current fieldOPtion values into the default fieldOption provided
     */
    public FieldOption merge(FieldOption toMergeWith){
        return super.merge(toMergeWith);
    }
    
    private static final long serialVersionUID = 6104936147082938049L;
    
}
