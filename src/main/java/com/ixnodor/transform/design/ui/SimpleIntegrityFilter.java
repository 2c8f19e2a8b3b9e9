/*
 * Filters diffs by rejecting newly added field validation rules and any change to the "Detailed
 * Name" property, and accepts all others.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DiffFilter;
import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FieldValidationRule;

public class SimpleIntegrityFilter implements DiffFilter {

    public SimpleIntegrityFilter() {
    }
    
    /**
     * Returns true if the diff should be added to the list.
     */
    public boolean accept(DiffMessage diff) {
        // Rejection here needs both a NEW diff type and a FieldValidationRule location. The
        // property check after it is independent and uses a constant-first equals, so a null
        // property simply does not match.
        if (diff.getDiffType() == DiffType.NEW && diff.getLocation() instanceof FieldValidationRule) {
            return false;
        } if ("Detailed Name".equals(diff.getProperty())) {
            return false;
        }
        return true;
    }

}
