/*
 * Adds nothing to its parent; ASCIIEncodingOption maps the scaled decimal designer type to this
 * class.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import java.io.Serializable;

public class ASCIIEncodingScaledDecimalOption extends ASCIIEncodingDecimalOption implements Cloneable, Serializable {

    private static final long serialVersionUID = -7521295976590888511L;
}
