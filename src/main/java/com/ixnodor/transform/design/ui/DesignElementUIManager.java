package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

/**
 * Builds and caches the editor UI for design elements. Several methods reset different parts of
 * that cache, and destroyContents also tears down every UI it created.
 */
public interface DesignElementUIManager {
	public DesignElementUI createDesignElementUI(IDesignElement designElement);

	public DesignElementUI getDesignElementUI(IDesignElement designElement);

	/**
	 * Clears the element cache and removes all the components from its cache
	 */
	public void clearElementCache();

	public void clear();

	/**
	 * Removes the map the maps element types (like XSDComplexType) to UI (like XSDComplexTypeUI)
	 */
	public void clearElementTypeCache();

	/**
	 * Clears all the data structures and destroys contents of the UIs created.
	 */
	public void destroyContents();

	/**
	 * Sets the root
	 * @param designElement
	 */
	public void setRoot(IDesignElement designElement);

}
