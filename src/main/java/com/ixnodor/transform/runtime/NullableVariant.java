/*
 * Variant base class that carries a null flag, false unless the second constructor sets it; isNull
 * and isNotNull always return opposite values from that flag.
 */
package com.ixnodor.transform.runtime;

public abstract class NullableVariant extends AbstractVariant {

    boolean nullValue;

    public NullableVariant(DesignerType type) {
        super(type);
    }

    public NullableVariant(DesignerType type, boolean nullValue) {
        super(type);
        this.nullValue = nullValue;
    }

    @Override
    public boolean isNull() {
        return nullValue;
    }

    @Override
    public boolean isNotNull() {
        return !nullValue;
    }
}
