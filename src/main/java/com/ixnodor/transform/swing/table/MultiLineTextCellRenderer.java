package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ActionTextArea;

/**
 *	JTable cell renderer that allows a multiline text .
 */
public class MultiLineTextCellRenderer extends AbstractIconComponentCellRenderer {
    
    ActionTextArea actionTextArea;
    
    public MultiLineTextCellRenderer() {
    	// Same setup as the editor, so rendered text lays out as it does while editing.
    	actionTextArea = MultiLineTextCellEditor.createTextArea();
    	setComponent(actionTextArea);
    }
	/**
	 * Sets whether lines are wrapped, at word boundaries.
	 */
	public void setLineWrap(boolean lineWrap) {
		actionTextArea.setWrapStyleWord(lineWrap);
		actionTextArea.setLineWrap(lineWrap);
   }
    
    
    
    protected void setValue(Object value) {
    	// A null value shows as an empty cell.
    	actionTextArea.setText(value == null ? "" : value.toString());  // NOI18N
    	// Puts the caret at the start with no selection, so the cell shows no highlighted text.
    	actionTextArea.select(0,0);
    }

}
