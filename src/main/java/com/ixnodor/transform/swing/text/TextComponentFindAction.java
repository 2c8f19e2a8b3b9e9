/*
 * Searches the whole document text of a text component for the search string and selects the first
 * match in the requested direction. When nothing lies that way, it wraps around to the other end.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.FindAction;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Incremental search in a text component: selects the next place of the search string.
 */
public class TextComponentFindAction extends FindAction {

	protected boolean changed(JComponent comp, String searchString, Position.Bias bias) {
		JTextComponent text = (JTextComponent) comp;
		String content;
		try {
			content = text.getDocument().getText(0, text.getDocument().getLength());
		} catch (BadLocationException e) {
			return false;
		}
		String search = searchString;
		if (ignoreCase) {
			content = content.toUpperCase();
			search = search.toUpperCase();
		}
		int index;
		if (bias == Position.Bias.Backward) {
			// Starting one before the selection start skips the currently selected match.
			index = content.lastIndexOf(search, text.getSelectionStart() - 1);
			if (index < 0) {
				index = content.lastIndexOf(search);
			}
		} else {
			// With a null bias, the search re-checks from the selection start, so a longer search
			// string keeps its current match if that still fits. Forward starts one further on.
			int from = bias == null ? text.getSelectionStart() : text.getSelectionStart() + 1;
			index = content.indexOf(search, from);
			if (index < 0) {
				index = content.indexOf(search);
			}
		}
		if (index < 0) {
			return false;
		}
		text.select(index, index + search.length());
		return true;
	}
}
