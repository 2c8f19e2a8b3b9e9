/*
 * Builds and parses the flat form field names that encode a field's path. Top-level names get the
 * form prefix, nested names extend their section element's name with a dot, and element names
 * append an index in brackets. isFormFieldName tells these names apart from the form's control
 * parameters, and getFieldIdFromFormFieldName turns a name back into a FieldId by stripping the
 * prefix. A null form name acts as an empty prefix throughout.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.runtime.FieldId;

/**
 * Names of the HTML form fields of a web form. A field's form name is the form's prefix followed
 * by its path in the message: "Order" then "Lines[1].Amount" with prefix "p_" gives
 * "p_Order" and "p_Lines[1].Amount". Hidden names of the form (ending in "$seccount", or the
 * "webform_" fields) are no field names.
 */
public class FieldNameSynthesizer {
    private static final char SEPARATOR = '.';
    private static final String CONTROL_FIELD_PREFIX = "webform_";

    private FieldNameSynthesizer() {
    }

    /**
     * The form name of field within the section element parentName (a name made by
     * getFormSectionElementName), or at top level when parentName is empty.
     */
    public static String getFormFieldName(String formName, String parentName, DataField field) {
        if (parentName == null || parentName.length() == 0) {
            // Only the top level adds the prefix. The parent name already carries it, so a nested
            // name such as "p_Lines[1].Amount" holds the prefix once.
            return prefix(formName) + field.getMangledName();
        }
        return parentName + SEPARATOR + field.getMangledName();
    }

    /**
     * The name of element index of the section whose form name is sectionFieldName.
     */
    public static String getFormSectionElementName(String formName, String sectionFieldName, int index) {
        // Index 2 of section "p_Lines" gives "p_Lines[2]", the prefix coming from the section
        // name.
        return sectionFieldName + '[' + index + ']';
    }

    public static boolean isFormFieldName(String formName, String name) {
        String prefix = prefix(formName);
        // A name that lacks the prefix, or is only the prefix, is no field name: with prefix "p_",
        // both "p_" and "q_Amount" are rejected.
        if (name == null || !name.startsWith(prefix) || name.length() == prefix.length()) {
            return false;
        }
        String rest = name.substring(prefix.length());
        // Any '$' rules a name out, so "p_Lines$seccount" is a control value, and "p_webform_page"
        // is one too because of its control prefix.
        return rest.indexOf('$') == -1 && !rest.startsWith(CONTROL_FIELD_PREFIX);
    }

    /**
     * The path of a form field name in the message, its prefix left out.
     */
    public static FieldId getFieldIdFromFormFieldName(String formName, String formFieldName) {
        String prefix = prefix(formName);
        // A name without the prefix is used whole, so with prefix "p_" both "Amount" and
        // "p_Amount" give the same FieldId.
        if (formFieldName.startsWith(prefix)) {
            formFieldName = formFieldName.substring(prefix.length());
        }
        return new FieldId(formFieldName);
    }

    private static String prefix(String formName) {
        return formName == null ? "" : formName;
    }
}
