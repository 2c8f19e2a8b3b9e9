package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Maps each element to its own category-to-state table. Weak keys let an entry go once the element
 * is no longer referenced elsewhere.
 */
public class UIStateManager
{
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
	/**
	 * General state information attached to UI components
	 */
	private WeakHashMap state = new WeakHashMap();
	
	/**
	 * The UI State manager is a singleton
	 */
	static UIStateManager uiStateManager;

	/**
	 * Default category
	 */
	private static final String DEFAULT_CATEGORY = "default";
	
	/**
	 * Used to tag current UI element
	 */
	public static final String UI_ELEMENT = "UIElement";
	
	/**
	 * Get the singleton instance
	 * @return  the UI State manager
	 */
	public static UIStateManager getUIStateManager() {
		// Created on the first call and reused after that.
		if(uiStateManager == null) {
			uiStateManager = new UIStateManager();	
		}
		return uiStateManager;
	}
	
	/**
	 * Add a new UI element state for an element
	 * @param p_element     Element in SWING UI designer
	 * @param p_state       The UI state object
	 */
	public void setUIState(Object p_element, Object p_state) {
		setUIState(p_element, DEFAULT_CATEGORY, p_state);
	}
	
	/**
     * Add a new state for elements; a null state removes the category
     * @param p_element     the element the state is attached to
     * @param p_category    the state category
     * @param p_state       the state object
     */
	public void setUIState(Object p_element, Object p_category, Object p_state) {
		// A null element is ignored, so getUIState with null always returns null.
		if(p_element == null) {
			return;
		}
		
		// p_category must be non-null, even when removing, or this throws NullPointerException.
		// Categories outside java.* are logged with a debug stack trace.
		if(!p_category.getClass().getName().startsWith("java.")) {
		   log.warn(new StringBuffer("UI Binding non-primitive object of type ").append(p_category.getClass().getName()).toString()); //warn when a non-java class is used as a category
		   log.debug("Stack Trace", new Exception());
		}
		Map categoryTable = (Map) state.get(p_element);
		// A null state removes only this category. The element's table stays, even when it is
		// empty.
		if(p_state == null) {
			if(categoryTable != null) {
				categoryTable.remove(p_category);
			}
		} else {
			if(!p_state.getClass().getName().startsWith("java.")) {
			}
			if(categoryTable == null) {
				// Hashtable rejects null keys and values. Both are ruled out above before put.
				categoryTable = new Hashtable();
				state.put(p_element, categoryTable);
			}
			categoryTable.put(p_category, p_state);
		}
	}

    /**
     * Get the state for an element in the default category
     * @param p_element     the element
     * @return  the element's state, or null if none
     */
    public Object getUIState(Object p_element) {
        return getUIState(p_element, DEFAULT_CATEGORY);
    }
	
	/**
	 * Return the state for an element
	 * @return  the element's state
	 */	
	public Object getUIState(Object p_element, Object p_category) {
		Map categoryTable = (Map) state.get(p_element);
		if(categoryTable == null) {
			return null;
		}
		return categoryTable.get(p_category);
	}
	
	/**
	 * Run a cleanup
	 */
	public void clean() {
		// Drops the state of every element in all categories.
		state.clear();
	}

    public void destroyContents() {

    }
}
