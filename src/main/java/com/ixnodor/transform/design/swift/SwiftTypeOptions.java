/*
 * Carries one switch that the field reader consults when it gives decimal subfields a type;
 * SwiftFieldManager.readXML passes DEFAULT.
 */
package com.ixnodor.transform.design.swift;

import java.io.Serializable;

/**
 * How SWIFT subfield formats map to Designer types: decimal ('d') subfields become BigDecimal
 * when useBigDecimal is set, double otherwise. DEFAULT uses double.
 */
public class SwiftTypeOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One shared instance, so a flag set on it is seen by every caller that passes DEFAULT.
     */
    public static final SwiftTypeOptions DEFAULT = new SwiftTypeOptions();

    private boolean useBigDecimal;

    public boolean isUseBigDecimal() {
        return useBigDecimal;
    }

    public void setUseBigDecimal(boolean useBigDecimal) {
        this.useBigDecimal = useBigDecimal;
    }
}
