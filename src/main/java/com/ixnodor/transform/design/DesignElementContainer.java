package com.ixnodor.transform.design;

import java.util.List;

/**
 * This interface is used to denote an element that contains other elements.
 */
public interface DesignElementContainer {
	public List getContainedElements();
}
