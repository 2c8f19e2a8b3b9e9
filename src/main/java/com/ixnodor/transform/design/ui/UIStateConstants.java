/*
 * String keys naming categories of UI state. Five of these constants share the value "UIState", so
 * any map keyed by these strings treats them as one key, while trigger, selection, collapsed and
 * tab selection keep distinct keys.
 */
package com.ixnodor.transform.design.ui;

public class UIStateConstants {
    public static final String UI_FIELDS_FORMAT_STATE     = "UIState";
    public static final String UI_VALIDATION_STATE        = "UIState";
    public static final String UI_TRIGGER_STATE           = "UITriggerState";
    public static final String UI_INPUT_MAPPING_STATE     = "UIState";
    public static final String UI_OUTPUT_MAPPING_STATE    = "UIState";
    public static final String UI_PROCESSING_STATE        = "UIState";
    public static final String SELECTION_STATE            = "Selection";
    public static final String COLLAPSED_STATE            = "Collapsed";
	public static final String TAB_SELECTION_STATE        = "TabSelection";
}
