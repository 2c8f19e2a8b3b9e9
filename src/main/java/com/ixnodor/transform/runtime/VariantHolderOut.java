/*
 * Holds only a type before the call; the stored procedure call fills in the value.
 */
package com.ixnodor.transform.runtime;

/**
 * An output parameter of a stored procedure call: it has a type, and receives its value when
 * the call returns.
 */
public class VariantHolderOut extends VariantHolder {

    private static final long serialVersionUID = 1L;

    public VariantHolderOut(DesignerType dType) {
        super(dType);
    }
}
