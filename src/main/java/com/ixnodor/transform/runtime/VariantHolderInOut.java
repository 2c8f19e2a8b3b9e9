/*
 * Carries a value into a stored procedure call and receives the value the call returns in its
 * place.
 */
package com.ixnodor.transform.runtime;

/**
 * An input and output parameter of a stored procedure call: its value is passed in and replaced
 * by the value the call returns.
 */
public class VariantHolderInOut extends VariantHolder {

    private static final long serialVersionUID = 1L;

    public VariantHolderInOut(Object value, DesignerType dType) {
        super(value, dType);
    }
}
