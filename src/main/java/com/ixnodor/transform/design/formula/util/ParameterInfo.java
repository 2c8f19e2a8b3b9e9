/*
 * Holds the designer type inferred for one pattern parameter, fixed at construction;
 * PatternTokenizer leaves it null when a place holder has no date, time or number format.
 */
package com.ixnodor.transform.design.formula.util;

import com.ixnodor.transform.design.DesignerType;

public class ParameterInfo {

    public final static String UNKNOWN = "unknown";

    private DesignerType parameterType;

    ParameterInfo(DesignerType parameterType) {
        this.parameterType = parameterType;
    }

    public DesignerType getParameterType() {
        return parameterType;
    }
}
