/*
 * Shows a cell value as read-only HTML in an editor pane placed in the icon-component renderer. A
 * null value shows as empty text, and select(0, 0) puts the caret at the start so no text shows as
 * selected.
 */
package com.ixnodor.transform.swing.table;

import javax.swing.JEditorPane;

public class HTMLTextCellRenderer extends AbstractIconComponentCellRenderer {

    JEditorPane editorPane = createEditorPane();
    public HTMLTextCellRenderer(){
        super();
        setComponent(editorPane);
    }
    protected static JEditorPane createEditorPane(){
        JEditorPane editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        return editorPane;
    }

    protected void setValue(Object value){
        editorPane.setText(value == null ? "" : value.toString());
        editorPane.select(0, 0);
    }
}
