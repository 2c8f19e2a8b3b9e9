/*
 * One editor interface for callers that must treat a plain Swing text component and a
 * JEditTextArea alike. It covers text and selection access, conversion between offsets and lines,
 * pixel positions of lines and columns, one-shot key grabbing and an undo history.
 */
package com.ixnodor.transform.swing.text;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A text editor as the formula and code panels use it, whether it is a Swing text component or
 * a syntax-colouring {@link JEditTextArea}. Lines and columns count from 0.
 */
public interface TextEditComponent {

	/** The component to add to a container. */
	JComponent getJComponent();

	Document getDocument();

	String getText();

	/** @return length characters from offset. */
	String getText(int offset, int length) throws BadLocationException;

	void setText(String text);

	boolean isEditable();

	void setEditable(boolean editable);

	void requestFocus();

	void addKeyListener(KeyListener listener);

	/** Called when Enter is pressed, where the editor supports it. */
	void addActionListener(ActionListener listener);

	int getCaretPosition();

	void setCaretPosition(int position);

	/**
	 * The anchor end of the selection, opposite the caret.
	 */
	int getMarkPosition();

	int getSelectionStart();

	int getSelectionEnd();

	String getSelectedText();

	void select(int start, int end);

	void selectAll();

	void replaceSelection(String text);

	int getLineCount();

	/**
	 * The wrapper accepts offsets from 0 through the document length and throws for any other.
	 */
	int getLineOfOffset(int offset) throws BadLocationException;

	int getLineStartOffset(int line) throws BadLocationException;

	/**
	 * The end offset lies past the line's newline; getLineText leaves the newline out.
	 */
	int getLineEndOffset(int line) throws BadLocationException;

	/**
	 * The wrapper returns "" for a line that does not exist.
	 */
	String getLineText(int line);

	/** @return the word that ends at the offset. */
	String getWordLeft(int offset);

	int getCaretLine();

	int getCaretColumn();

	/** @return the x of the offset within the line, in the component. */
	int offsetToX(int line, int offset);

	/** @return the y of the line, in the component. */
	int lineToY(int line);

	/** Hands the next key press to the listener before the editor handles it. */
	void grabNextKeyStroke(KeyListener grabListener);

	void undo();

	void redo();

	/**
	 * True while there is at least one edit to undo.
	 */
	boolean hasUndoableEdits();

	void discardAllEdits();
}
