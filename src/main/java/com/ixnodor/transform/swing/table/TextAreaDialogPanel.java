/*
 * Dialog panel holding one word-wrapping text area inside a scroll pane, so long cell values can
 * be edited through setText and getText; save and checkValid accept any text.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.DialogPanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * A DialogPanel containing one textaera. Can be used to edit long string values in cells editors.
 */

class TextAreaDialogPanel extends DialogPanel {

	/**
	 * The 9 rows by 50 columns set the area's preferred size, and the scroll pane handles anything
	 * longer.
	 */
	JTextArea textArea = new JTextArea(9, 50);

	TextAreaDialogPanel()
	{
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 0, 10));
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
	}

	public void setText(String text){
		textArea.setText(text);
	}

	public String getText(){
		return textArea.getText();
	}

	public boolean save() {
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}
}
