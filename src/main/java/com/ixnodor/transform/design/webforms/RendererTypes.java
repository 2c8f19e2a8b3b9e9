/*
 * Holds renderer names, radio labels and values, and date patterns as constants, and maps a
 * designer data type to the renderer names allowed for it. getPermissibleRenderers picks entries
 * out of rendererTypes by index, so reordering that array changes every answer it gives.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;

/**
 * This class provides a list of different renderer types
 */
public class RendererTypes {
    /**
     * getPermissibleRenderers reads indexes 0 to 3: 0 is TextField, 1 TextArea, 2 Choice and 3
     * Label. CheckBox, ComboBox and Custom are not in this array, so that method never returns
     * them.
     */
    public static final String[] rendererTypes = new String[]{"TextField", "TextArea", "Choice", "Label"};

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

    public static final String[] dateFormats = new String[]{"yyyyMMdd", "MM/dd/yyyy", "dd-MMM-yy", "yyMMMdd", "MMM dd, yyyy"};

    /**
     * Types are tested in order with equals on fieldType, so fieldType must not be null. Date and
     * time types are caught by isDateOrTimeType only after the specific numeric checks. A type
     * that matches no branch gets the rendererTypes array itself rather than a new array, so
     * writing into that result alters it for every caller.
     */
    public static String[] getPermissibleRenderers(DesignerType fieldType)
    {
        String [] permissibleRenderers = rendererTypes;
        if (fieldType.equals(DataTypeConstants.DESIGNER_STRING_TYPE))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[1], rendererTypes[2], rendererTypes[3]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE))
        {
            // A boolean field is offered only Choice, as a one-element array.
            permissibleRenderers = new String[]{rendererTypes[2]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_INT_TYPE))
        {
            // Numeric, date/time and char types all get TextField, Choice and Label, leaving out
            // TextArea.
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE) ||
        	 	 fieldType.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)||
        	     fieldType.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_LONG_TYPE))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        }
        else if (DataTypeConstants.isDateOrTimeType(fieldType))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_CHAR_TYPE))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[2], rendererTypes[3]};
        }
        else if (fieldType.equals(DataTypeConstants.DESIGNER_BINARY_TYPE))
        {
            permissibleRenderers = new String[]{rendererTypes[0], rendererTypes[1], rendererTypes[2], rendererTypes[3]};
        }
        return permissibleRenderers;
    }
}
