/*
 * Subclass of ASCIIEncodingOption that adds no state or behaviour, only its serialVersionUID.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingDateOption extends ASCIIEncodingOption implements Cloneable, Serializable {
    private static final long serialVersionUID = 6104936147082938049L;
}
