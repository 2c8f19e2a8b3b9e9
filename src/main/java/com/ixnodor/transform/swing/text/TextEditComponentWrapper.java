/*
 * Adapts a JTextComponent to TextEditComponent, passing most calls straight through and answering
 * line queries from the document's root element. An UndoManager listens on the document present at
 * construction, so only edits made afterwards are recorded. Key grabbing attaches one
 * KeyGrabListener the first time it is asked and afterwards only changes its target.
 */
package com.ixnodor.transform.swing.text;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Presents any Swing text component as a {@link TextEditComponent}; the edits made after
 * wrapping can be undone.
 */
public class TextEditComponentWrapper implements TextEditComponent {

	private final JTextComponent cmp;
	/**
	 * Collects each undoable edit the document reports; undo and redo step through this history.
	 */
	private final UndoManager undoManager = new UndoManager();
	private TextComponentUtils.KeyGrabListener keyGrabListener;

	public TextEditComponentWrapper(JTextComponent cmp) {
		this.cmp = cmp;
		// setText also goes through the document, so replacing all the text is recorded as
		// undoable edits too.
		cmp.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				undoManager.addEdit(e.getEdit());
			}
		});
	}

	public JComponent getJComponent() {
		return cmp;
	}

	public Document getDocument() {
		return cmp.getDocument();
	}

	public String getText() {
		return cmp.getText();
	}

	public String getText(int offset, int length) throws BadLocationException {
		return cmp.getText(offset, length);
	}

	public void setText(String text) {
		cmp.setText(text);
	}

	public boolean isEditable() {
		return cmp.isEditable();
	}

	public void setEditable(boolean editable) {
		cmp.setEditable(editable);
	}

	public void requestFocus() {
		cmp.requestFocus();
	}

	public void addKeyListener(KeyListener listener) {
		cmp.addKeyListener(listener);
	}

	/** Only text fields fire actions; for other components this does nothing. */
	public void addActionListener(ActionListener listener) {
		if (cmp instanceof javax.swing.JTextField) {
			((javax.swing.JTextField) cmp).addActionListener(listener);
		}
	}

	public int getCaretPosition() {
		return cmp.getCaretPosition();
	}

	public void setCaretPosition(int position) {
		cmp.setCaretPosition(position);
	}

	public int getMarkPosition() {
		// The selection's anchor; it equals the caret position when nothing is selected.
		return cmp.getCaret().getMark();
	}

	public int getSelectionStart() {
		return cmp.getSelectionStart();
	}

	public int getSelectionEnd() {
		return cmp.getSelectionEnd();
	}

	public String getSelectedText() {
		return cmp.getSelectedText();
	}

	public void select(int start, int end) {
		cmp.select(start, end);
	}

	public void selectAll() {
		cmp.selectAll();
	}

	public void replaceSelection(String text) {
		cmp.replaceSelection(text);
	}

	private Element root() {
		return cmp.getDocument().getDefaultRootElement();
	}

	public int getLineCount() {
		return root().getElementCount();
	}

	public int getLineOfOffset(int offset) throws BadLocationException {
		if (offset < 0 || offset > cmp.getDocument().getLength()) {
			throw new BadLocationException("No such offset", offset);
		}
		return root().getElementIndex(offset);
	}

	public int getLineStartOffset(int line) throws BadLocationException {
		if (line < 0 || line >= getLineCount()) {
			throw new BadLocationException("No such line", line);
		}
		return root().getElement(line).getStartOffset();
	}

	public int getLineEndOffset(int line) throws BadLocationException {
		if (line < 0 || line >= getLineCount()) {
			throw new BadLocationException("No such line", line);
		}
		// The end lies one past the line's newline; for the last line it is beyond the document
		// length.
		return root().getElement(line).getEndOffset();
	}

	public String getLineText(int line) {
		try {
			int start = getLineStartOffset(line);
			int end = Math.min(getLineEndOffset(line) - 1, cmp.getDocument().getLength());
			return cmp.getDocument().getText(start, end - start);
		} catch (BadLocationException e) {
			// Out-of-range lines give the empty string instead of an exception.
			return "";
		}
	}

	public String getWordLeft(int offset) {
		return TextComponentUtils.getWordLeft(cmp, offset);
	}

	public int getCaretLine() {
		return root().getElementIndex(cmp.getCaretPosition());
	}

	public int getCaretColumn() {
		return TextComponentUtils.getCaretColumn(cmp);
	}

	public int offsetToX(int line, int offset) {
		return TextComponentUtils.offsetToX(cmp, line, offset);
	}

	public int lineToY(int line) {
		return TextComponentUtils.lineToY(cmp, line);
	}

	public void grabNextKeyStroke(KeyListener grabListener) {
		// Created and attached once, so repeated grabs never stack listeners.
		if (keyGrabListener == null) {
			keyGrabListener = new TextComponentUtils.KeyGrabListener();
			cmp.addKeyListener(keyGrabListener);
		}
		// A new grab before the previous one fires replaces it.
		keyGrabListener.setGrabListener(grabListener);
	}

	public void undo() {
		try {
			undoManager.undo();
		} catch (CannotUndoException e) {
			// With nothing to undo, this beeps instead of passing the exception on.
			cmp.getToolkit().beep();
		}
	}

	public void redo() {
		try {
			undoManager.redo();
		} catch (CannotRedoException e) {
			cmp.getToolkit().beep();
		}
	}

	public boolean hasUndoableEdits() {
		return undoManager.canUndo();
	}

	public void discardAllEdits() {
		// Afterwards hasUndoableEdits returns false until the next edit.
		undoManager.discardAllEdits();
	}
}
