package com.ixnodor.transform.design;

/**
 * Base of the helpers that work on the properties of a design element, such as
 * DesignElementFindHelper.
 */
public class DesignElementEntity {
}
