/*
 * Paints a JEditTextArea's text through a JTextArea whose UI builds a SyntaxView. Each line is
 * split into tokens by the area's TokenMarker and drawn in per-token SyntaxStyles. Beneath the
 * text, LineHighlighter fills the caret line, outlines the matching bracket and runs the custom
 * Highlight chain for each line in the clip. Extra line spacing enters only through the overridden
 * font metrics, so the view's layout and lineTop agree on line height. Painting relies on the
 * owning area for pixel/line mapping. Lines above the clip are marked first, then each drawn line
 * is reported back through lineMarked.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.text.marker.TokenMarker;
import com.ixnodor.transform.swing.text.token.Token;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * The part of a {@link JEditTextArea} that shows and edits the text: each line is drawn in the
 * styles of the tokens the area's {@link TokenMarker} finds in it, on top of the caret line's
 * highlight and the custom {@link Highlight}s.
 */
public class TextAreaPainter extends JTextArea {

	/**
	 * Paints extra marks on the lines, e.g. errors or search hits. Highlights form a chain: each
	 * paints its own marks, then hands on to the next one.
	 */
	public interface Highlight {
		/** Called when the highlight is added to a text area, before the previous head. */
		void init(JEditTextArea textArea, Highlight next);

		/**
		 * @param y the value of {@link JEditTextArea#lineToY(int)} for the line
		 */
		void paintHighlight(Graphics gfx, int line, int y);

		/** @return the tool tip for the mouse position, or null. */
		String getToolTipText(MouseEvent evt);
	}

	/**
	 * Asked during painting for the token marker, the bracket position and pixel/line conversions.
	 */
	protected final JEditTextArea textArea;

	/**
	 * Indexed by token id. When null, the token marker's own styles are used.
	 */
	private SyntaxStyle[] styles;
	/**
	 * Head of the highlight chain. Each added highlight becomes the head and holds the former head
	 * as its next link.
	 */
	private Highlight highlights;
	private boolean lineHighlight = true;
	private Color lineHighlightColor = new Color(0xE0E0FF);
	private boolean bracketHighlight = true;
	private Color bracketHighlightColor = Color.black;
	private boolean eolMarkers;
	private Color eolMarkerColor = new Color(0x009999);
	private boolean invalidLinesPainted;
	private Color invalidLineColor = new Color(0x808080);
	private boolean showCRLF;
	/**
	 * Extra pixels per line, applied only through the getFontMetrics overrides.
	 */
	private int interLineSpacing;
	private final SyntaxUtilities.SpecialCharPainter specialCharPainter = new SyntaxUtilities.SpecialCharPainter();

	public TextAreaPainter(JEditTextArea textArea, TextAreaDefaults defaults) {
		// JTextArea bases its preferred size on these rows and columns.
		super(defaults.rows, defaults.cols);
		this.textArea = textArea;
		setEditable(defaults.editable);
		setDragEnabled(defaults.dragDrop);
		// The replaced highlighter paints the caret line, bracket and custom highlights before the
		// standard highlights.
		setHighlighter(new LineHighlighter());
	}

	public void updateUI() {
		// Every UI install, including look-and-feel changes, gets a BasicTextAreaUI whose root
		// view is a SyntaxView; without this, text would be drawn unstyled.
		setUI(new BasicTextAreaUI() {
			public View create(Element elem) {
				return new SyntaxView(elem);
			}
		});
	}

	public JEditTextArea getTextArea() {
		return textArea;
	}

	public SyntaxStyle[] getStyles() {
		return styles;
	}

	public void setStyles(SyntaxStyle[] styles) {
		this.styles = styles;
		repaint();
	}

	/**
	 * Adds a highlight in front of the chain.
	 */
	public void addCustomHighlight(Highlight highlight) {
		// init runs before the head changes, so the new highlight receives the previous head, or
		// null for the first one, as its next.
		highlight.init(textArea, highlights);
		highlights = highlight;
		// registers with the tool tip manager, so the highlights are asked for tool tips
		setToolTipText("");
	}

	public String getToolTipText(MouseEvent evt) {
		// Only the head is asked; passing the request down the chain is left to each highlight.
		return highlights != null ? highlights.getToolTipText(evt) : super.getToolTipText(evt);
	}

	public boolean isLineHighlightEnabled() {
		return lineHighlight;
	}

	public void setLineHighlightEnabled(boolean lineHighlight) {
		this.lineHighlight = lineHighlight;
		repaint();
	}

	public Color getLineHighlightColor() {
		return lineHighlightColor;
	}

	public void setLineHighlightColor(Color lineHighlightColor) {
		this.lineHighlightColor = lineHighlightColor;
		repaint();
	}

	public boolean isBracketHighlightEnabled() {
		return bracketHighlight;
	}

	public void setBracketHighlightEnabled(boolean bracketHighlight) {
		this.bracketHighlight = bracketHighlight;
		repaint();
	}

	public boolean getEOLMarkersPainted() {
		return eolMarkers;
	}

	public void setEOLMarkersPainted(boolean eolMarkers) {
		this.eolMarkers = eolMarkers;
		repaint();
	}

	public boolean getInvalidLinesPainted() {
		return invalidLinesPainted;
	}

	/** Whether the rows below the last line show a '~'. */
	public void setInvalidLinesPainted(boolean invalidLinesPainted) {
		this.invalidLinesPainted = invalidLinesPainted;
		repaint();
	}

	public boolean isShowCRLF() {
		return showCRLF;
	}

	/** Whether line ends and special characters are shown. */
	public void setShowCRLF(boolean showCRLF) {
		this.showCRLF = showCRLF;
		repaint();
	}

	public SyntaxUtilities.SpecialCharPainter getSpecialCharPainter() {
		return specialCharPainter;
	}

	public int getInterLineSpacing() {
		return interLineSpacing;
	}

	/** Adds pixels between the lines. */
	public void setInterLineSpacing(int interLineSpacing) {
		this.interLineSpacing = interLineSpacing;
		// the view takes the new line height from getFontMetrics
		setFont(getFont());
		// revalidate lets an enclosing scroll pane pick up the changed preferred height.
		revalidate();
		repaint();
	}

	/**
	 * @return the metrics of the font, with the line height including the spacing.
	 */
	public FontMetrics2 getFontMetrics() {
		// This always wraps the metrics in FontMetrics2, whatever the spacing.
		// getFontMetrics(Font) returns the plain metrics when the spacing is 0.
		return new FontMetrics2(super.getFontMetrics(getFont()), interLineSpacing);
	}

	public FontMetrics getFontMetrics(Font font) {
		FontMetrics fm = super.getFontMetrics(font);
		// PlainView takes its metrics from this method. A 15 px line with spacing 3 is therefore
		// laid out as 18 px.
		return interLineSpacing == 0 ? fm : new SpacedFontMetrics(fm, interLineSpacing);
	}

	/** The height of a line, spacing included. */
	public int getLineHeight() {
		return getFontMetrics().getHeight();
	}

	/** Repaints the lines first to last. */
	public void invalidateLineRange(int firstLine, int lastLine) {
		Element root = getDocument().getDefaultRootElement();
		int count = root.getElementCount();
		// A root with no lines has nothing to map, so nothing is repainted.
		if (count == 0) {
			return;
		}
		// Both ends are clamped to 0..count-1, and lastLine is raised to at least firstLine. With
		// 10 lines, (-3, 50) becomes (0, 9) and (7, 2) becomes (7, 7).
		firstLine = Math.max(0, Math.min(firstLine, count - 1));
		lastLine = Math.max(firstLine, Math.min(lastLine, count - 1));
		try {
			Rectangle r1 = modelToView(root.getElement(firstLine).getStartOffset());
			Rectangle r2 = modelToView(root.getElement(lastLine).getStartOffset());
			// modelToView can return null before the view is laid out, so the whole component is
			// repainted instead.
			if (r1 == null || r2 == null) {
				repaint();
				return;
			}
			// Covers the full width, from the top of the first line to the bottom of the last.
			repaint(0, r1.y, getWidth(), r2.y + r2.height - r1.y);
		} catch (BadLocationException e) {
			repaint();
		}
	}

	public void invalidateLine(int line) {
		invalidateLineRange(line, line);
	}

	/**
	 * Returns the pixel top of a line. Lines past the end are extrapolated below the last line, so
	 * rows under the text can be addressed.
	 */
	int lineTop(int line) {
		Element root = getDocument().getDefaultRootElement();
		if (line >= root.getElementCount()) {
			int count = root.getElementCount();
			return lineTop(count - 1) + (line - count + 1) * getLineHeight();
		}
		try {
			Rectangle r = modelToView(root.getElement(Math.max(line, 0)).getStartOffset());
			if (r != null) {
				return r.y;
			}
		} catch (BadLocationException e) {
			// falls through
		}
		// Fallback when the view cannot map the offset: a fixed-height estimate below the top
		// inset.
		return getInsets().top + line * getLineHeight();
	}

	/** Paints the caret line, the matching bracket and the custom highlights below the text. */
	class LineHighlighter extends DefaultHighlighter {
		public void paint(Graphics g) {
			Rectangle clip = g.getClipBounds();
			if (clip == null) {
				clip = getVisibleRect();
			}
			Element root = getDocument().getDefaultRootElement();
			// Only lines touched by the clip get highlights, which keeps partial repaints cheap.
			int first = textArea.yToLine(clip.y);
			int last = textArea.yToLine(clip.y + clip.height);
			int caretLine = root.getElementIndex(getCaretPosition());
			// The fill needs an editable area, an empty selection and a caret line inside the
			// repainted range. It spans the full width at one line height.
			if (lineHighlight && isEditable() && getSelectionStart() == getSelectionEnd()
					&& caretLine >= first && caretLine <= last) {
				g.setColor(lineHighlightColor);
				g.fillRect(0, lineTop(caretLine), getWidth(), getLineHeight());
			}
			if (bracketHighlight) {
				paintBracket(g);
			}
			if (highlights != null) {
				// Also bounded by the line count, since the clip can reach below the last line.
				for (int line = first; line <= last && line < root.getElementCount(); line++) {
					highlights.paintHighlight(g, line, textArea.lineToY(line));
				}
			}
			// Standard highlights, such as the selection, are painted last, on top of these fills.
			super.paint(g);
		}

		private void paintBracket(Graphics g) {
			int bracket = textArea.getBracketPosition();
			if (bracket < 0) {
				return;
			}
			try {
				Rectangle r = modelToView(bracket);
				// The bracket's width comes from the next offset's x. If that offset lands on
				// another row, no box is drawn. The width is at least 1.
				Rectangle r2 = modelToView(bracket + 1);
				if (r != null && r2 != null && r2.y == r.y) {
					g.setColor(bracketHighlightColor);
					g.drawRect(r.x, r.y, Math.max(r2.x - r.x - 1, 1), r.height - 1);
				}
			} catch (BadLocationException e) {
				// no bracket to show
			}
		}
	}

	/** Draws each line in the styles of its tokens. */
	class SyntaxView extends PlainView {
		/**
		 * A shared buffer for one line's text: drawLine fills it and paintSpecialChars then
		 * iterates it, so both must work on the same line in that order.
		 */
		private final Segment segment = new Segment();

		SyntaxView(Element elem) {
			super(elem);
		}

		public void paint(Graphics g, Shape a) {
			TokenMarker marker = textArea.getTokenMarker();
			if (marker != null) {
				// the lines above the first one shown must be marked, for the state they end in
				Rectangle clip = g.getClipBounds();
				int first = clip == null ? 0 : textArea.yToLine(clip.y);
				// The first line comes from the clip top, so even a repaint starting mid-document
				// has every earlier line marked.
				textArea.markLinesBefore(first);
			}
			super.paint(g, a);
			if (invalidLinesPainted) {
				paintInvalidLines(g);
			}
		}

		private void paintInvalidLines(Graphics g) {
			Rectangle clip = g.getClipBounds();
			if (clip == null) {
				return;
			}
			Element root = getDocument().getDefaultRootElement();
			int height = getLineHeight();
			FontMetrics fm = TextAreaPainter.super.getFontMetrics(getFont());
			g.setColor(invalidLineColor);
			// Starts at the top of the row just below the last line and steps one line height
			// until past the clip. Adding the ascent puts each '~' on its row's baseline.
			for (int y = lineTop(root.getElementCount()); y < clip.y + clip.height; y += height) {
				g.drawString("~", getInsets().left, y + fm.getAscent());
			}
		}

		protected void drawLine(int lineIndex, Graphics2D g, float x, float y) {
			TokenMarker marker = textArea.getTokenMarker();
			Element line = getElement().getElement(lineIndex);
			int start = line.getStartOffset();
			// The end offset includes the newline, hence -1. The min guards the last line, whose
			// end offset runs past the document length.
			int end = Math.min(line.getEndOffset() - 1, getDocument().getLength());
			try {
				getDocument().getText(start, end - start, segment);
			} catch (BadLocationException e) {
				return;
			}
			// The painter's own styles win, then the marker's. With no marker or no styles, the
			// line is drawn in one colour.
			SyntaxStyle[] lineStyles = styles != null ? styles : marker != null ? marker.getSyntaxStyles() : null;
			if (marker == null || lineStyles == null) {
				g.setColor(isEnabled() ? getForeground() : getDisabledTextColor());
				g.setFont(getFont());
				x = Utilities.drawTabbedText(segment, x, y, g, this, start);
			} else {
				// The loop treats the result as a linked list ending at null or at a token with id
				// END.
				Token token = marker.markTokens(SegmentLine.create(segment), lineIndex);
				// The area learns of each marked line. When the marker asks, it also learns that
				// the following line needs marking.
				textArea.lineMarked(lineIndex);
				if (marker.isNextLineRequested()) {
					textArea.nextLineRequested(lineIndex);
				}
				Font font = getFont();
				int offset = 0;
				char[] array = segment.array;
				int segmentOffset = segment.offset;
				while (token != null && token.id != Token.END) {
					// Token lengths are clipped to what is left of the line. For a 12-character
					// line with tokens of 5, 5 and 5, the parts drawn are 5, 5 and 2. A token past
					// the end stops the loop.
					int length = Math.min(token.length, segment.count - offset);
					if (length <= 0) {
						break;
					}
					// Negative ids, ids beyond the array and null entries all fall back to the
					// base font and foreground.
					SyntaxStyle style = token.id >= 0 && token.id < lineStyles.length ? lineStyles[token.id] : null;
					if (style == null) {
						g.setFont(font);
						g.setColor(getForeground());
					} else {
						style.setGraphicsFlags(g, font);
					}
					Segment part = new Segment(array, segmentOffset + offset, length);
					// drawTabbedText returns the x after the part, so tokens are laid left to
					// right. start + offset is the part's document offset, used for tab expansion.
					x = Utilities.drawTabbedText(part, x, y, g, this, start + offset);
					offset += length;
					token = token.next;
				}
				// Restores the base font, since setGraphicsFlags left the last token's styled font
				// on the graphics.
				g.setFont(font);
			}
			if (showCRLF || eolMarkers) {
				// x is now the end of the drawn text, which is where the line-end mark goes.
				paintSpecialChars(g, start, (int) x, (int) y);
			}
		}

		private void paintSpecialChars(Graphics2D g, int start, int x, int y) {
			FontMetrics fm = TextAreaPainter.super.getFontMetrics(getFont());
			if (showCRLF) {
				for (char c = segment.first(); c != CharacterIterator.DONE; c = segment.next()) {
					if (specialCharPainter.isSpecial(c)) {
						// The segment index minus its begin index is the character's place in the
						// line; adding start gives its document offset.
						int offset = start + segment.getIndex() - segment.getBeginIndex();
						try {
							Rectangle r1 = TextAreaPainter.this.modelToView(offset);
							Rectangle r2 = TextAreaPainter.this.modelToView(offset + 1);
							// The box spans from this character's x to the next one's, and is
							// never narrower than 4 px.
							specialCharPainter.paintSpecialChar(g, fm, r1.x, y, Math.max(r2.x - r1.x, 4));
						} catch (BadLocationException e) {
							// nothing to mark
						}
					}
				}
				specialCharPainter.paintLineEnd(g, fm, x, y);
			} else {
				// Without showCRLF, the EOL option draws a coloured dot instead of the pilcrow.
				g.setColor(eolMarkerColor);
				g.drawString(".", x, y);
			}
		}
	}

	/** Font metrics whose line height includes the spacing between lines. */
	static class SpacedFontMetrics extends FontMetrics {
		private final FontMetrics fm;
		private final int spacing;

		SpacedFontMetrics(FontMetrics fm, int spacing) {
			super(fm.getFont());
			this.fm = fm;
			this.spacing = spacing;
		}

		public int getHeight() {
			return fm.getHeight() + spacing;
		}

		public int getLeading() {
			return fm.getLeading() + spacing;
		}

		public int getAscent() {
			return fm.getAscent();
		}

		public int getDescent() {
			return fm.getDescent();
		}

		public int getMaxAscent() {
			return fm.getMaxAscent();
		}

		public int getMaxDescent() {
			return fm.getMaxDescent();
		}

		public int getMaxAdvance() {
			return fm.getMaxAdvance();
		}

		public int charWidth(char ch) {
			return fm.charWidth(ch);
		}

		public int charWidth(int codePoint) {
			return fm.charWidth(codePoint);
		}

		public int charsWidth(char[] data, int off, int len) {
			return fm.charsWidth(data, off, len);
		}

		public int stringWidth(String str) {
			return fm.stringWidth(str);
		}

		public int[] getWidths() {
			return fm.getWidths();
		}

		public FontRenderContext getFontRenderContext() {
			return fm.getFontRenderContext();
		}

		public LineMetrics getLineMetrics(String str, Graphics context) {
			return fm.getLineMetrics(str, context);
		}

		public Rectangle2D getStringBounds(String str, Graphics context) {
			return fm.getStringBounds(str, context);
		}

		public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, Graphics context) {
			return fm.getStringBounds(chars, beginIndex, limit, context);
		}
	}
}
