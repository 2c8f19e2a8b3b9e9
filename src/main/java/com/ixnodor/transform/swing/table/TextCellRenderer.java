/*
 * Renders a cell as an opaque, top-left aligned JLabel without a focus border, showing the value's
 * toString text or an empty string for null.
 */
package com.ixnodor.transform.swing.table;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The default cell renderer for table columns.
 */

public class TextCellRenderer extends AbstractComponentCellRenderer {
	public TextCellRenderer(){
		super(createTextComponent());
	}
	
	public TextCellRenderer(JLabel label){
		super(label);
		initTextComponent(label);
	}

	private static JLabel createTextComponent(){
		JLabel textField = new JLabel();
		initTextComponent(textField);
		return textField;
	}
	
	/**
	 * Opaque is needed for the label to paint its background. Top alignment keeps text at the top
	 * of rows made taller than one line.
	 */
	private static void initTextComponent(JLabel label){
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setOpaque(true);
		label.setBorder(noFocusBorder);
	}	
	
	protected void setValue(Object value) {
		JLabel textField = (JLabel)getDelegate();
		// Null is shown as empty text instead of "null".
		textField.setText((value == null) ? "" : value.toString()); 
	   }

}
