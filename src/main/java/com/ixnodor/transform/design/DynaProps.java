package com.ixnodor.transform.design;

/**
 * DynaProps indicates that the properties exposed by this instance are dynamic.
 * 
 */
public interface DynaProps extends PropertyManager {
    /**
     * Because the properties are dynamic, the returned set may differ between calls.
     */
    public PropertyInfos getPropertyInfos();
}
