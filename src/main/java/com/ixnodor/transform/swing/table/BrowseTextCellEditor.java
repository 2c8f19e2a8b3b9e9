/*
 * Table cell editor built on a JCombinedField around a wrapping ActionTextArea. The browse action
 * opens a text-area dialog on the current text and writes the result back, and the delegate moves
 * values between the cell and the field as text.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ActionTextArea;

import javax.swing.JComponent;

public class BrowseTextCellEditor extends CustomCellEditor {
    public BrowseTextCellEditor() {
        super(BrowseTextCellEditor.create());

        final JCombinedField combinedField = (JCombinedField) super.getComponent();
        combinedField.setBrowseHandler( new BrowseHandler() {
            public void onBrowse(JCombinedField combinedField) {
                String ret = onEditValue(combinedField.getText());
                combinedField.setText(ret);
            }
        });

        setDelegate(new EditorDelegate(this) {
            public void setValue(Object value) {
                // Null cell values show as an empty field; the edited value always comes back as a
                // String.
                combinedField.setText((value != null) ? value.toString() : "");
            }

            public Object getCellEditorValue() {
                return combinedField.getText();
            }
        });

        combinedField.addActionListener(delegate);
    }

    /**
     * Returns the dialog's text when it is confirmed and the original text otherwise, so a cancel
     * leaves the field as it was.
     */
    protected String onEditValue(String text) {
        final TextAreaDialogPanel textAreaDialogPanel = new TextAreaDialogPanel();
        textAreaDialogPanel.setText(text);
        if (textAreaDialogPanel.showDialog(super.getComponent(), "Edit")) {
            return textAreaDialogPanel.getText();
        }
        return text;
    }

    /**
     * The casts assume the component made by create, whose text field is an ActionTextArea.
     */
    public void setLineWrap(boolean bl) {
        JCombinedField combinedField = (JCombinedField) getComponent();
        ActionTextArea actionTextArea = (ActionTextArea) combinedField.getTextField(); 
        actionTextArea.setWrapStyleWord(bl);
        actionTextArea.setLineWrap(bl);
    }


    protected static ActionTextArea createTextArea(){
        ActionTextArea actionTextArea = new ActionTextArea();
        actionTextArea.setWrapStyleWord(true);
        actionTextArea.setLineWrap(true);
        return actionTextArea;
    }

    public static JComponent create() {
        return new JCombinedField(createTextArea());
    }
}
