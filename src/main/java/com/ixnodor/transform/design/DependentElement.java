package com.ixnodor.transform.design;

import java.util.List;

/**
 * An element that uses other service elements, and can list those uses as RelationMessages.
 */
public interface DependentElement {
    /**
     * Adds every dependency of this element.
     */
    void getDependencies(List dependencies);

    /**
     * Adds the uses of the given element.
     * @return true when this element uses it
     */
    boolean getDependencies(ServiceElement elm, List dependencies);

    /**
     * Adds the uses of the given field of the given message.
     * @return true when this element uses it
     */
    boolean getDependencies(ServiceElement messageElement, DataField fld, List dependencies);
}
