package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

/**
 * Specifies the time format for TimeOnly Field.
 */
public class ASCIIEncodingTimeOnlyOption extends ASCIIEncodingDateOption implements Cloneable, Serializable  {


    /**
     * Adds no state; every option is inherited from the date option, but the class is registered
     * under the time-only type.
     */
    private static final long serialVersionUID = 8365921030133905168L;

    /**
     * Default constructor.
     */
    public ASCIIEncodingTimeOnlyOption() {       
    }

}
