/*
 * Refuses edits inside read-only blocks of a text component's document by installing a
 * DocumentFilter, and marks each block with a highlight. Blocks keep Document Positions, so their
 * offsets follow edits made before them, and after every accepted edit the highlights are rebuilt
 * from the new offsets. The filter consults canInsert and canRemove only while guardEnabled is
 * true, and it starts false, so blocks are merely shown until setGuardEnabled(true) is called.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Makes blocks of a text read-only: while the guard is enabled, no text can be inserted inside
 * a guarded block or removed from one. A block from start to end refuses insertions at the
 * offsets after start and before end, so a block starting at -1 refuses insertions at 0. The
 * blocks move with the text edited around them, and are shown with a background colour.
 */
public class DocumentGuard {

	private final JTextComponent textComponent;
	/**
	 * Blocks in the order they were added; getUnguardedTextAfter takes an index into this list.
	 */
	private final List blocks = new ArrayList();
	/**
	 * Tags the highlighter returned, kept so updateHighlights can remove the previous set.
	 */
	private final List highlightTags = new ArrayList();
	private boolean guardEnabled;
	private Color color = new Color(0xEEEEEE);

	/**
	 * Guards the painter of a JEditTextArea, and otherwise the component's JComponent, which must
	 * then be a JTextComponent. Only an AbstractDocument gets the filter, replacing any it had;
	 * with another document the blocks are shown but not enforced.
	 */
	public DocumentGuard(TextEditComponent component) {
		if (component instanceof JEditTextArea) {
			textComponent = ((JEditTextArea) component).getPainter();
		} else {
			textComponent = (JTextComponent) component.getJComponent();
		}
		Document doc = textComponent.getDocument();
		if (doc instanceof AbstractDocument) {
			((AbstractDocument) doc).setDocumentFilter(new GuardFilter());
		}
	}

	public void setColor(Color color) {
		this.color = color;
		updateHighlights();
	}

	public boolean isGuardEnabled() {
		return guardEnabled;
	}

	public void setGuardEnabled(boolean guardEnabled) {
		this.guardEnabled = guardEnabled;
	}

	/** Adds a read-only block; blocks are numbered in the order they are added. */
	public void addGuardedBlock(int start, int end) throws BadLocationException {
		Document doc = textComponent.getDocument();
		// A negative start is stored as null, which getStart reports as -1, so insertion at offset
		// 0 is refused too.
		Position startPosition = start < 0 ? null : doc.createPosition(start);
		int length = doc.getLength();
		// the last character of the block is followed, so text typed right after it stays out
		int last = Math.min(end, length) - 1;
		Position lastPosition = doc.createPosition(Math.max(last, 0));
		// pastEnd restores the end that the clamped position can't hold: with length 10 and end
		// 12, last is 9 and pastEnd 2, so getEnd gives 9 + 1 + 2 = 12; end 0 gives last -1,
		// position 0 and pastEnd -1, so getEnd is 0.
		blocks.add(new Block(startPosition, lastPosition, Math.max(end - length, 0) + Math.min(last, 0)));
		updateHighlights();
	}

	/** Removes all the blocks. */
	public void clear() {
		blocks.clear();
		updateHighlights();
	}

	/**
	 * @return the editable text after the block, up to the next block or the end of the text.
	 */
	public String getUnguardedTextAfter(int blockIndex) {
		Document doc = textComponent.getDocument();
		// Clamped because a block's end can lie past the end of the text.
		int start = Math.min(((Block) blocks.get(blockIndex)).getEnd(), doc.getLength());
		// A next block with a null start reports -1, which the next line clamps to start, giving
		// an empty string.
		int end = blockIndex + 1 < blocks.size() ? ((Block) blocks.get(blockIndex + 1)).getStart() : doc.getLength();
		end = Math.max(start, Math.min(end, doc.getLength()));
		try {
			return doc.getText(start, end - start);
		} catch (BadLocationException e) {
			return "";
		}
	}

	boolean canInsert(int offset) {
		for (int i = 0; i < blocks.size(); i++) {
			Block block = (Block) blocks.get(i);
			// Strict bounds let text go in right at a block's start or end: block 2 to 5 refuses
			// offsets 3 and 4 only.
			if (offset > block.getStart() && offset < block.getEnd()) {
				return false;
			}
		}
		return true;
	}

	boolean canRemove(int offset, int length) {
		for (int i = 0; i < blocks.size(); i++) {
			Block block = (Block) blocks.get(i);
			// Refuses a removed range [offset, offset + length) that overlaps [start, end), a
			// negative start counting as 0; removing one character at 5 beside block 2 to 5 is
			// allowed.
			if (offset < block.getEnd() && offset + length > Math.max(block.getStart(), 0)) {
				return false;
			}
		}
		return true;
	}

	private void updateHighlights() {
		javax.swing.text.Highlighter highlighter = textComponent.getHighlighter();
		if (highlighter == null) {
			return;
		}
		// Old tags go first, so each block keeps a single highlight.
		for (int i = 0; i < highlightTags.size(); i++) {
			highlighter.removeHighlight(highlightTags.get(i));
		}
		highlightTags.clear();
		DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(color);
		int length = textComponent.getDocument().getLength();
		for (int i = 0; i < blocks.size(); i++) {
			Block block = (Block) blocks.get(i);
			try {
				// Clamped to the text, as start can be -1 and end can lie past the end.
				highlightTags.add(highlighter.addHighlight(Math.max(block.getStart(), 0),
						Math.min(block.getEnd(), length), painter));
			} catch (BadLocationException e) {
				// the block is outside the text
			}
		}
	}

	/** A guarded block; a null start means one before the start of the text. */
	static class Block {
		private final Position start;
		/** The position of the last character of the block. */
		private final Position end;
		/** How far the block reaches past the end of the text. */
		private final int pastEnd;

		Block(Position start, Position end, int pastEnd) {
			this.start = start;
			this.end = end;
			this.pastEnd = pastEnd;
		}

		int getStart() {
			return start == null ? -1 : start.getOffset();
		}

		int getEnd() {
			// One past the last character's position, plus any stretch beyond the text stored when
			// the block was added.
			return end.getOffset() + 1 + pastEnd;
		}
	}

	class GuardFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			if (!guardEnabled || canInsert(offset)) {
				super.insertString(fb, offset, string, attr);
				// Positions have moved with the edit, so the highlights are rebuilt from them.
				updateHighlights();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			if (!guardEnabled || canRemove(offset, length)) {
				super.remove(fb, offset, length);
				updateHighlights();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			// A replacement must pass both tests, its insertion checked at the start of the
			// removed range.
			if (!guardEnabled || (canRemove(offset, length) && canInsert(offset))) {
				super.replace(fb, offset, length, text, attrs);
				updateHighlights();
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
