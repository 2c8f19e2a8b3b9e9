/*
 * Static helpers that answer TextEditComponent's word, column and coordinate questions for any
 * JTextComponent. They walk the document's root element, whose children are the lines. A one-shot
 * key-press redirector is also included.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * The line and word helpers of the {@link TextEditComponent}s that are Swing text components.
 */
public class TextComponentUtils {

	/**
	 * @return the word (letters, digits, '_' and '$') that ends at offset, or "".
	 */
	public static String getWordLeft(JTextComponent cmp, int offset) {
		try {
			int start = offset;
			// Scans back one character at a time until a non-word character or the document start.
			// For "a+foo_1" with offset 7, start stops at 2 and the result is "foo_1".
			while (start > 0) {
				char c = cmp.getDocument().getText(start - 1, 1).charAt(0);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
					break;
				}
				start--;
			}
			return cmp.getDocument().getText(start, offset - start);
		} catch (BadLocationException e) {
			// An invalid offset, such as one past the end, gives the empty string.
			return "";
		}
	}

	/** @return the caret's offset from the start of its line. */
	public static int getCaretColumn(JTextComponent cmp) {
		int caret = cmp.getCaretPosition();
		Element root = cmp.getDocument().getDefaultRootElement();
		Element line = root.getElement(root.getElementIndex(caret));
		// The caret's line is found by its element index, and the column is its distance from that
		// line's start offset.
		return caret - line.getStartOffset();
	}

	/**
	 * @param offset the offset within the line
	 * @return the x of that place in the component, or 0 if the line does not exist.
	 */
	public static int offsetToX(JTextComponent cmp, int line, int offset) {
		Rectangle r = modelToView(cmp, line, offset);
		return r == null ? 0 : r.x;
	}

	/** @return the y of the top of the line in the component, or 0 if it does not exist. */
	public static int lineToY(JTextComponent cmp, int line) {
		Rectangle r = modelToView(cmp, line, 0);
		return r == null ? 0 : r.y;
	}

	private static Rectangle modelToView(JTextComponent cmp, int line, int offset) {
		// Returns null rather than throwing for a missing line, so offsetToX and lineToY can fall
		// back to 0.
		Element root = cmp.getDocument().getDefaultRootElement();
		if (line < 0 || line >= root.getElementCount()) {
			return null;
		}
		Element element = root.getElement(line);
		// The offset is clamped to before the line's newline. Column 50 on a 10-character line
		// maps to the line end, and a negative column is lifted to the line start.
		int position = Math.min(element.getStartOffset() + offset, element.getEndOffset() - 1);
		try {
			return cmp.modelToView(Math.max(position, element.getStartOffset()));
		} catch (BadLocationException e) {
			return null;
		} catch (NullPointerException e) {
			// not laid out yet
			return null;
		}
	}

	/**
	 * Hands the next key press to another listener, once: the listener asks again to get the
	 * press after.
	 */
	public static class KeyGrabListener extends KeyAdapter {
		private KeyListener grabListener;

		public void setGrabListener(KeyListener grabListener) {
			this.grabListener = grabListener;
		}

		/**
		 * The grab is cleared before delegating, so each setGrabListener covers one press only.
		 * Presses with no grab pass by, and this listener does not consume them.
		 */
		public void keyPressed(KeyEvent e) {
			KeyListener listener = grabListener;
			if (listener != null) {
				grabListener = null;
				listener.keyPressed(e);
			}
		}
	}
}
