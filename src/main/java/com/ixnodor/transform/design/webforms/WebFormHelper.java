/*
 * Shared constants for web form generation: span choices, label position codes with their display
 * strings, default style names paired with CSS bodies, subfield indent codes, radio layout codes
 * and choice renderer names. The int codes are indices into the string arrays. labelPositions and
 * indentSubFieldsOptions are indexed by the code directly, with 0 meaning "Auto". The default
 * arrays leave "Auto" out, so a code is used there minus 1, as WebFormOptions.diff does.
 */
package com.ixnodor.transform.design.webforms;

public interface WebFormHelper
{
    /** The span values that can be chosen for span of a field or a section*/
    String[] SPAN_VALUES = new String[] { "1", "2", "3", "4", "5", };

    /**
     * The span values that can be chosen for span of a lists
     */
    String[] LIST_SPAN_VALUES = new String[] { "2", "3", "4", "5", };

    /** The label positions. */
    int AUTO_LABEL_POSITION = 0;

    /**
     * Code 1 is index 1 of labelPositions and index 0 of defaultLabelPositions, which has no
     * "Auto" entry.
     */
    int LEFT_OF_TEXT_LEFT_ALIGNMENT = 1;

    /**
     * Code 2 is "Left Of Text (Right Align)" in both arrays, at index 2 and index 1 respectively.
     */
    int LEFT_OF_TEXT_RIGHT_ALIGNMENT = 2;

    /**
     * Code 3 is the last entry of both labelPositions and defaultLabelPositions.
     */
    int ON_TOP_OF_TEXT = 3;

    /** The possible label positions. */
    String[] labelPositions = new String[] { "Auto", "Left Of Text (Left Align)", "Left Of Text (Right Align)",
        "On Top Of Text", };

    /** The possible default label positions. */
    String[] defaultLabelPositions = new String[] {

    "Left Of Text (Left Align)", "Left Of Text (Right Align)", "On Top Of Text", };

    /**
     * The style names below are listed in defaultStyles in the same order as the CSS bodies in
     * defaultStyleCustomText, so entry i of one belongs to entry i of the other; for example
     * DEF_SECTION_STYLE sits at index 4 and pairs with the bold 12px text body.
     */
    String DEF_LABEL_STYLE = "DefaultLabelStyle";

    String DEF_LABEL_COLUMN_STYLE = "DefaultLabelColumnStyle";

    String DEF_RENDERER_STYLE = "DefaultRendererStyle";

    String DEF_RENDERER_COLUMN_STYLE = "DefaultRendererColumnStyle";

    String DEF_SECTION_STYLE = "DefaultSectionStyle";

    String DEF_SECTION_COLUMN_STYLE = "DefaultSectionColumnStyle";

    String DEF_PAGE_TITLE_STYLE = "PageTitleStyle";

    String DEF_FORM_TITLE_STYLE = "FormTitleStyle";

    String DEF_FORM_TABLE_STYLE = "FormTableStyle";

    /**
     * Not one of defaultStyles; it has the same text as the "Auto" entries of labelPositions and
     * indentSubFieldsOptions.
     */
    String AUTO_STYLE = "Auto";

    /** The default style names. */
    String defaultStyles[] = new String[] { DEF_LABEL_STYLE, DEF_LABEL_COLUMN_STYLE, DEF_RENDERER_STYLE, DEF_RENDERER_COLUMN_STYLE,
        DEF_SECTION_STYLE, DEF_SECTION_COLUMN_STYLE, DEF_PAGE_TITLE_STYLE, DEF_FORM_TITLE_STYLE, DEF_FORM_TABLE_STYLE };

    /**
     * The default custom text for each of the default styles.
     */
    String defaultStyleCustomText[] = new String[] {

    "    font-family: Tahoma, Verdana, Arial, sans-serif;\n" + //
        "    padding-left: 6px;\n" + //
        "    font-weight: normal;\n" + //
        "    font-size: 12px;\n" + //
        "    margin:0px;",

    "    padding-left: 6px;\n" + //
        "    padding-right: 4px;\n" + //
        "    border: #a6b3c6 1px solid;\n",

    "    font-family: Tahoma, Verdana, Arial, sans-serif;\n" + //
        "    font-size: 12px;\n" + //
        "    margin-top: 3px;\n" + //
        "    margin-bottom: 3px;\n" + //
        "    background-color: #E7EFFC;\n" + //
        "    border: 1px solid #7F9DB9;\n" + //
        "    font-weight: normal;\n",

    "    padding-left: 6px;\n" + //
        "    padding-right: 4px;\n" + //
        "    padding-top: 2px;\n" + //
        "    padding-bottom: 2px;\n" + //
        "    border: #a6b3c6 1px solid;\n",

    "    font-family: Tahoma, Verdana, Arial, sans-serif;\n" + //
        "    padding-left: 6px;\n" + //
        "    font-weight: bold;\n" + //
        "    font-size: 12px;\n" + //
        "    margin:0px;",

    "    background-color: #ECE9D8;\n" + //
        "    padding: 4px;\n" + //
        "    border: #a6b3c6 1px solid;\n",

    "    font-family: Tahoma, Verdana, Arial, sans-serif;\n" + //
        "    font-weight: bold;\n" + //
        "    font-size: 12px;\n" + //
        "    color: black;\n" + //
        "    background-color: #ECE9D8;\n" + //
        "    padding: 4px;\n" + //
        "    border: #a6b3c6 1px solid;\n" + //
        "    margin:0px;",

    "    font-family: Tahoma, Verdana, Arial, sans-serif;\n" + //
        "    font-size: 12px;\n" + //
        "    font-weight: bold;\n" + //
        "    background-color: #FFFFFF;\n" + //
        "    padding-left: 6px;\n" + //
        "    padding-right: 4px;\n" + //
        "    border: #a6b3c6 1px solid;\n" + //
        "    margin:0px;",

    "    border-collapse: collapse;\n" + //
        "    border: 1px solid #A6B3C6;"

    };

    /**
     * Indent codes index indentSubFieldsOptions directly, so 0 is "Auto", 1 is "Yes" and 2 is
     * "No".
     */
    int AUTO_INDENT_SUBFIELDS = 0;

    int INDENT_SUBFIELDS = 1;

    int DO_NOT_INDENT_SUBFIELDS = 2;

    /** Boolean choices for the indent subfields property */
    String[] indentSubFieldsOptions = new String[] { "Auto", "Yes", "No", };

    /**
     * Has no "Auto" entry and is read at code minus 1, so only codes 1 and 2 can be looked up
     * here: 1 gives "Yes" and 2 gives "No".
     */
    String[] defaultIndentSubFieldsOptions = new String[] { "Yes", "No", };

    /** The list of radio layout options. */
    String[] radioLayoutOptions = new String[] { "Horizontal", "Vertical", };

    /**
     * Layout codes are indices into radioLayoutOptions: 0 is "Horizontal" and 1 is "Vertical".
     */
    int HORIZONTAL_LAYOUT = 0;

    int VERTICAL_LAYOUT = 1;

    /**
     * Display names of the choice renderers; no int codes are defined for them here.
     */
    String[] choiceRendererTypes = new String[] { "Combo Box", "List", "Radio Button", "Check Box" };

}
