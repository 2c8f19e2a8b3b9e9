/*
 * Builds HTML in a buffer from tokenized lines, optionally wrapped in html tags and a pre block.
 * Callers call init, then write lines or column ranges, then end. Escaped text is held back while
 * consecutive tokens share the same style object. It is written only when the style changes, a
 * line ends or flush is called, wrapped in italic, bold and font colour tags. The finished markup
 * is read with toString.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.LineImpl;
import com.ixnodor.transform.swing.text.token.Token;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.awt.Color;

public class HTMLAppender {
	StringBuffer buffer = new StringBuffer();
	/**
	 * Style and escaped text of the pending run not yet written to the buffer; lastText is null
	 * when nothing is pending.
	 */
	SyntaxStyle lastStyle;
	String lastText;
	boolean usePreformatted;
	/**
	 * When true, the outer html tags are left out so the result can be embedded in other markup.
	 */
	private boolean fragment;
	public HTMLAppender(boolean fragment) {
		this.fragment = fragment;
	}
	public boolean isUsePreformatted() {
		return usePreformatted;
	}

	public void setUsePreformatted(boolean usePreformatted) {
		this.usePreformatted = usePreformatted;
	}

	public void startHTML() {
		if (!fragment) {
			buffer.append("<html>");
		}
	}
	
	public void endHTML() {
		if (!fragment) {
			buffer.append("</html>");
		}
	}

	public void init() {
		startHTML();
		if (usePreformatted) {
			buffer.append("<pre>");
		}
	}

	public void setFont(String fontFace, int size) {
		buffer.append("<span style=\"font-size: " + size + "pt; font-family: " + fontFace + "\">");
	}
	
	public void endFont() {
		buffer.append("</span>");
	}
	
	public void end() {
		flush();
		if (usePreformatted) {
			buffer.append("</pre>");
		}
		endHTML();
	}
	/**
	 * Writes the whole line, including the line feed at the end.
	 * @param fullLine
	 * @param tokens
	 * @param styles
	 */
	public void writeHTMLSyntaxLine(Line fullLine, Token tokens,
				SyntaxStyle[] styles) {
		writeHTMLSyntaxText(fullLine, tokens, 0, Integer.MAX_VALUE, styles);
	}
	/**
	 * Warning - Line feed is written only when we hit the end of the line. For partial line, line feed shall not be written.
	 * 
	 * @param fullLine
	 * @param tokens
	 * @param startOffset
	 * @param endOffset
	 * @param styles
	 */
	public void writeHTMLSyntaxText(Line fullLine, Token tokens, int startOffset, int endOffset,
			SyntaxStyle[] styles) {
		int offset = 0;
		// A separate line object whose offset and count are moved for each token, so the caller's
		// line keeps its own offset and count.
		LineImpl line = new LineImpl(fullLine.getArray(), fullLine.getOffset(), fullLine.getCount());		
		for (;;) {
			byte id = tokens.id;
			if (id == Token.END) {
				if (endOffset == Integer.MAX_VALUE) {
					writeLineFeed();
				}
				return;
			}
			
			int length = tokens.length;
			line.setCount(length);
			offset = line.getOffset();
			// Only tokens overlapping the range are written, clipped to it. Example: a 5-character
			// token at offset 0 with startOffset 2 becomes offset 2, count 3; with endOffset 4
			// instead, its count becomes 4.
			if (offset + length > startOffset && offset < endOffset) {
				if (offset < startOffset) {
					line.setOffset(startOffset);
					line.setCount(line.getCount() - (startOffset - offset));
				}
				if (offset + length > endOffset) {
					line.setCount(line.getCount() - (offset + length - endOffset));
				}
				writeHTML(line, styles[id]);
			}
			// Advance from the token's unclipped start, so clipping one token never shifts the
			// following ones.
			line.setOffset(offset + length);
			tokens = tokens.next;
		}
	}

	private void writeLineFeed() {
		// Flushing first puts the pending run before the break.
		flush();
		if (usePreformatted) {
			buffer.append("\n");
		} else {
			buffer.append("<br>");
			buffer.append("\n");		
		}
	}
	private void writeHTML(Line line, SyntaxStyle style) {
		String toWrite = new String(line.getArray(), line.getOffset(), line.getCount());
		// Escaping happens here, before flush adds &nbsp; entities, so those entities are not
		// escaped again.
		toWrite = XMLUtils.replaceXMLEntities(toWrite, false);
		// Styles are compared by identity, so two equal but distinct style objects start separate
		// runs.
		if (style == lastStyle) {
			// Just aggregate.
			if (lastText == null) {
				lastText = toWrite;			
			} else {
				lastText = lastText + toWrite;
			}			
		} else {
			flush();
			lastText = toWrite;			
			lastStyle = style;
		}
	}
	/**
	 * Writes the pending run, which was already entity-escaped. Outside pre mode, only the first
	 * space of a run stays literal and later ones become &nbsp;, so HTML does not collapse them.
	 * For example, three spaces become " &nbsp;&nbsp;". Tabs always expand to four positions.
	 */
	void flush() {
		if (lastText != null) {
			writeStyleStart(lastStyle);
			boolean lastWhiteSpace = false;
			for (int i = 0; i < lastText.length(); i++) {
				char c = lastText.charAt(i);
				if (c == ' ') {
					if (lastWhiteSpace) {
						if (usePreformatted) {
							buffer.append(" ");
						} else {
							buffer.append("&nbsp;");
						}
						continue;
					} else {
						lastWhiteSpace = true;
					}
				} else if (c == '\t') {
					if (usePreformatted) {
						buffer.append("    ");	
					} else {
						buffer.append("&nbsp;");
						buffer.append("&nbsp;");
						buffer.append("&nbsp;");
						buffer.append("&nbsp;");
					}
					lastWhiteSpace = true;
					continue;
				} else {
					lastWhiteSpace = false;
				}
				buffer.append(c);
			}
			writeStyleEnd(lastStyle);
			lastText = null;			
		}

	}
	private void writeStyleStart(SyntaxStyle lastStyle) {
		// Plain black text that is neither bold nor italic is written without any tags.
		if (isNormalStyle(lastStyle)) {
			return;
		}
		if (lastStyle.isItalic()) {
			buffer.append("<i>");
		}
		if (lastStyle.isBold()) {
			buffer.append("<b>");
		}
		// Tags open as italic, bold, font and close in reverse order in writeStyleEnd, keeping
		// them properly nested.
		buffer.append("<font color='").append(SwingUtils.toHTMLString(lastStyle.getColor())).append("'>");
		
	}
	private void writeStyleEnd(SyntaxStyle lastStyle) {
		if (isNormalStyle(lastStyle)) {
			return;
		}
		buffer.append("</font>");
		if (lastStyle.isBold()) {
			buffer.append("</b>");
		}
		if (lastStyle.isItalic()) {
			buffer.append("</i>");
		}
		
	}
	private boolean isNormalStyle(SyntaxStyle lastStyle) {
		if (!lastStyle.isBold() && !lastStyle.isItalic() && lastStyle.getColor().equals(Color.black)) {
			return true;
		} else {
			return false;
		}
	}
	public String toString() {
		return buffer.toString();
	}
	public void writeLine(String line) {
		buffer.append(line);
	}
		
}
