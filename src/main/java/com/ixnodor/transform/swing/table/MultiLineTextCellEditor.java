package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ActionTextArea;
import com.ixnodor.transform.swing.SwingUtils;

/**
 *	JTable cell editor that allows editing of multiline text.
 */
public class MultiLineTextCellEditor extends TextCellEditor {
    
    public MultiLineTextCellEditor() {
        super(createTextArea());
    }

	/**
	 * Sets whether lines are wrapped, at word boundaries.
	 */
	public void setLineWrap(boolean lineWrap) {
		// The component is always the text area from createTextArea, hence the cast.
		ActionTextArea actionTextArea = (ActionTextArea)getComponent();
		actionTextArea.setWrapStyleWord(lineWrap);
		actionTextArea.setLineWrap(lineWrap);
	}
    
    
   /**
    * Shared with MultiLineTextCellRenderer so edited and rendered cells wrap alike; word wrapping
    * is on by default.
    */
   protected static ActionTextArea createTextArea() {
   	ActionTextArea actionTextArea = new ActionTextArea();
   	SwingUtils.removeBorderNimbus(actionTextArea);
   	actionTextArea.setWrapStyleWord(true);
   	actionTextArea.setLineWrap(true);
   	return actionTextArea;
   }        

}
