/*
 * Names the renderer kinds a web-form field can use and decides which of them suit a field's
 * designer data type. getPermissibleRenderers picks from the four entries of rendererTypes by
 * index, so reordering that array changes every answer it gives.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;

public class RendererTypes {
    /**
     * Only these four names are offered by getPermissibleRenderers; CheckBox, ComboBox, Custom and
     * the choice-renderer variants below are never returned by it.
     */
    public static final String[] rendererTypes = {"TextField", "TextArea", "Choice", "Label"};
    public static final String TEXT_FIELD_RENDERER = "TextField";
    public static final String TEXT_AREA_RENDERER = "TextArea";
    public static final String CHECKBOX_RENDERER = "CheckBox";
    public static final String CHOICE_RENDERER = "Choice";
    public static final String COMBO_BOX_RENDERER = "ComboBox";
    public static final String LABEL_RENDERER = "Label";
    public static final String CUSTOM_RENDERER = "Custom";
    public static final String COMBO_CHOICE_RENDERER = "ComboChoiceRenderer";
    public static final String LIST_CHOICE_RENDERER = "ListChoiceRenderer";
    public static final String RADIO_CHOICE_RENDERER = "RadioChoiceRenderer";
    public static final String CHECK_BOX_CHOICE_RENDERER = "CheckBoxChoiceRenderer";
    public static final String RADIO_TRUE_LABEL = "Yes";
    public static final String RADIO_FALSE_LABEL = "No";
    public static final String RADIO_TRUE_VALUE = "true";
    public static final String RADIO_FALSE_VALUE = "false";
    public static final String[] dateFormats = {"yyyyMMdd", "MM/dd/yyyy", "dd-MMM-yy", "yyMMMdd", "MMM dd, yyyy"};


    /**
     * Tests the type against each constant in turn with equals, so a null dataType throws
     * NullPointerException. Indexes 0 to 3 are TextField, TextArea, Choice and Label: strings and
     * binary get all four, booleans only Choice, and the numeric, date/time and char types get
     * TextField, Choice and Label without TextArea.
     */
    public static String[] getPermissibleRenderers(DesignerType dataType) {
        String[] permissibleRenderers = rendererTypes;
        if (dataType.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[1], rendererTypes[2], rendererTypes[3]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[2]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE) ||
                dataType.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE) ||
                dataType.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        } else if (DataTypeConstants.isDateOrTimeType(dataType)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        } else if (dataType.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[1], rendererTypes[2], rendererTypes[3]};
        }
        // A type matched by no branch gets the static rendererTypes array itself rather than a
        // fresh copy.
        return permissibleRenderers;
    }
}
