/*
 * Defines the string keys under which search options are stored: match criteria, which parts of an
 * element to search, direction, which fields to skip, and items searched at the non-leaf or
 * document level. It also defines a settings section name and the Find dialog title. Stored
 * entries are found by these exact strings, so changing a value means entries saved under the old
 * string are no longer read.
 */
package com.ixnodor.transform.design.ui.find;

public class SearchConstants {

	// Search Criteria Properties
	public static final String CRITERIA_MATCHCASE = "Search.Criteria.MatchCase";
	public static final String CRITERIA_MATCHWORD = "Search.Criteria.MatchWord";

	// Should Search Properties
    // Leaf Node Level
	public static final String SHOULD_SEARCH_NAME = "Search.Name";
	public static final String SHOULD_SEARCH_ALIAS_NAME = "Search.AliasName";
	public static final String SHOULD_SEARCH_DETAIL_NAME = "Search.DetailName";
	public static final String SHOULD_SEARCH_ATTRIBUTE = "Search.Attribute";
	public static final String SHOULD_SEARCH_DESCRIPTION = "Search.Description";
	public static final String SEARCH_TEXT = "Search.Text";
	public static final String SEARCH_FORMULA = "Search.Formula";
    public static final String SEARCH_COLLAPSED = "Search.Collapsed";

    // Flow
	public static final String SEARCH_DIRECTION = "Search.Direction";
	public static final String SEARCH_DOWN = "Search.Direction.Down";
	public static final String SEARCH_UP = "Search.Direction.Up";
	public static final String IGNORE_OPTIONAL_FIELD = "Search.Ignore.Optional";
	public static final String IGNORE_DISABLED_FIELD = "Search.Ignore.Disabled";
	public static final String IGNORE_HIDDEN_FIELD = "Search.Ignore.Hidden";

    // Non Leaf Node Level or Document Level(SearchLookIn)
    public static final String SHOULD_SEARCH_ACTION_MESSAGE = "Search.ActionMessage";
    public static final String SHOULD_SEARCH_ERROR_CODE = "Search.ErrorCode";
    public static final String SHOULD_SEARCH_APPLIES_TO = "Search.AppliesTo";
    public static final String SHOULD_SEARCH_COMMENT = "Search.Comment";
    public static final String SEARCH_SOURCE_MAPPING = "Search.Source";


	/**
	 * Unlike the dotted option keys above, this names a settings section rather than a single
	 * option.
	 */
	public static final String SEARCH_SETTINGS_SECTION = "SEARCH_SETTINGS" ;


	public static final String FIND_DIALOG_TITLE = "Find";
}
