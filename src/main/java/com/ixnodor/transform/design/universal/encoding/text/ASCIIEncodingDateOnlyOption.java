/*
 * Subclass of ASCIIEncodingDateOption that adds no state or behaviour, only its serialVersionUID.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingDateOnlyOption extends ASCIIEncodingDateOption implements Cloneable, Serializable {
    private static final long serialVersionUID = 7332404985892105830L;
}
