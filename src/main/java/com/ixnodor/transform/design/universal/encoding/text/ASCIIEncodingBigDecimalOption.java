/*
 * Subclass of ASCIIEncodingDecimalOption that adds no state or behaviour, only its own
 * serialVersionUID.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingBigDecimalOption extends ASCIIEncodingDecimalOption implements Cloneable, Serializable {
    private static final long serialVersionUID = -6843592600047492565L;
}
