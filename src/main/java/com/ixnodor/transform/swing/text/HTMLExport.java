/*
 * Turns a range of lines from a line source into HTML through an HTMLAppender, using the token
 * marker's styles when a marker is set. Options for preformatted output and a wrapping font span
 * are copied onto each new appender. The range runs from a start line and column to an end line
 * and column, and interior lines are written whole. Any exception during export is printed, and
 * the markup is still closed and returned.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.text.marker.FormulaTokenMarker;
import com.ixnodor.transform.swing.text.marker.TokenMarker;
import com.ixnodor.transform.swing.text.token.Line;
import com.ixnodor.transform.swing.text.token.LineIterator;
import com.ixnodor.transform.swing.text.token.StringLine;
import com.ixnodor.transform.swing.text.token.Token;
import com.ixnodor.transform.util.IOUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class HTMLExport {
	private LineIterator textArea;
	private TokenMarker tokenMarker;
	boolean usePreformatted;
	private String fontName;
	private int fontSize;
	
	public HTMLExport(LineIterator textArea, TokenMarker tokenMarker) {
		this.textArea = textArea;
		this.tokenMarker = tokenMarker;
	}
	
	public void setFont(String fontName, int fontSize) {
		this.fontName = fontName;
		this.fontSize = fontSize;
	}

	public boolean isUsePreformatted() {
		return usePreformatted;
	}

	public void setUsePreformatted(boolean usePreformatted) {
		this.usePreformatted = usePreformatted;
	}

	public String writeHTMLAsString(int startLine,
									int endLine,
									boolean fragment) {
		return writeHTMLLines(startLine, endLine, fragment).toString();
	}
	public HTMLAppender writeHTMLLines(int startLine,
							int endLine,
							boolean fragment) {
		return writeHTMLLines(startLine, 0, endLine, Integer.MAX_VALUE, fragment);
	}
	public HTMLAppender writeHTMLLines(int startLine,
								int startColumn,
								int endLine,
								int endColumn,
								boolean fragment) {
		HTMLAppender appender = new HTMLAppender(fragment);
		appender.setUsePreformatted(usePreformatted);
		appender.init();
		if (fontName != null) {
			appender.setFont(fontName, fontSize);
		}
		try {
			for (int line = startLine; line <= endLine; line++) {
				if (line == startLine) {
					if (line == endLine) {
						toHTMLSyntaxLine(tokenMarker, line, startColumn, endColumn, appender);
					} else {
						toHTMLSyntaxLine(tokenMarker, line, startColumn, Integer.MAX_VALUE, appender);
					}
				} else if (line == endLine) {
					toHTMLSyntaxLine(tokenMarker, line, 0, endColumn, appender);
				} else {
					toHTMLSyntaxLine(tokenMarker, line, 0, Integer.MAX_VALUE, appender);
				}
			}
			// Without this, the last pending run would be written by end, after the closing font
			// span.
			appender.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fontName != null) {
			appender.endFont();
		}
		appender.end();
		return appender;	
	}

	protected void toHTMLSyntaxLine(TokenMarker tokenMarker, int line,
			int startColumn, int endColumn, HTMLAppender appender) {
		String lineText = textArea.getLineText(line);
		if (tokenMarker != null) {
			Line stringLine = new StringLine(lineText);
			// Each line is marked on its own, passing its index to the marker.
			Token currentLineTokens = tokenMarker.markTokens(stringLine, line);
			SyntaxStyle[] styles = tokenMarker.getSyntaxStyles();
			appender.writeHTMLSyntaxText(stringLine, currentLineTokens, startColumn, endColumn, styles);
			return;
		} else {
			// Without a marker the text is appended unchanged, with no escaping, no column
			// clipping and no line break.
			appender.writeLine(lineText);
			return;
		}
			
	}	

	public static void cmtmain(String[] args) throws IOException {
		List lines = IOUtil.readLines("c://test.txt");
		FormulaTokenMarker tokenMarker = new FormulaTokenMarker();
		
		// The marker is given the full line count before any line is marked.
		tokenMarker.insertLines(0, lines.size());
		class ListLineIterator implements LineIterator {
			List lines;
			public ListLineIterator(List lines) {
				this.lines = lines;
			}
			public String getLineText(int startLine) {
				return (String) lines.get(startLine);
			}
		}
		HTMLExport exp = new HTMLExport(new ListLineIterator(lines), tokenMarker);
		String str = exp.writeHTMLAsString(0, lines.size() - 1, false);
		FileWriter writer = new FileWriter("c://test.html");
		writer.write(str);
		writer.close();
	}
	
	
}
