/*
 * Checks that typing into the decimal field's format text box reports the field as modified
 * through its editor, with no window shown.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The decimal field options of the ASCII fixed editor, driven without showing a window.
 */
public class DecimalFieldOptionsPanelTest {

    private boolean modified;

    @Test
    public void editingTheFormatMarksTheFieldModified() {
        // The override records the notification in the test's flag instead of passing it on.
        ASCIIFixedFieldsFormatUI editor = new ASCIIFixedFieldsFormatUI() {
            @Override
            public void fireDesignElementModified() {
                modified = true;
            }
        };
        DecimalFieldOptionsPanel panel = new DecimalFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField,
                FieldOptionHelper.decimalPointOptionsForField, true, editor);
        editor.enableModifications(true);
        panel.formatTextField.setText("#0.00");
        assertTrue(modified);
    }
}
