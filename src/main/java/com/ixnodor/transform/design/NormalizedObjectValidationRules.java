/*
 * Validation rules for a named data format that add nothing beyond the inherited behaviour.
 */
package com.ixnodor.transform.design;

public class NormalizedObjectValidationRules extends ValidationRules {

    private static final long serialVersionUID = 5053794282503566307L;

    public NormalizedObjectValidationRules(String name, DataFormat representedDataFormat) {
        super(name, representedDataFormat);
    }

}
