/*
 * Subclass of ASCIIEncodingIntegerOption that adds no state or behaviour, only its own
 * serialVersionUID.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingBigIntegerOption extends ASCIIEncodingIntegerOption implements Cloneable, Serializable {
    private static final long serialVersionUID = 4510942269721613957L;
}
