/*
 * Splits a text into TextLine objects once, in the constructor, and then serves them by index
 * through IDiffList, so diff code can compare texts line by line. The text can be read from a file
 * or given directly. The content and the line list never change afterwards; only the file name can
 * be set later.
 */
package com.ixnodor.transform.util.diff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A text as a list of TextLine. Lines end at '\n'; a '\r' before it stays in the line, so line
 * ending differences can be seen (DiffOptions can mask them).
 */
public class TextFile implements IDiffList {

	private String fileName;
	private final String content;
	private final List<TextLine> lines = new ArrayList<TextLine>();

	/**
	 * Reads the file with the platform's default encoding.
	 */
	public TextFile(String fileName) throws IOException {
		this(new String(Files.readAllBytes(new File(fileName).toPath())), true);
		// The file name is set only after the content constructor returns, because the this(...)
		// call has to come first.
		this.fileName = fileName;
	}

	/**
	 * @param content the text itself
	 * @param isContent always true: the string is the text, not a file name
	 */
	public TextFile(String content, boolean isContent) {
		// A null text is treated as empty, which yields zero lines.
		this.content = content == null ? "" : content;
		int start = 0;
		int length = this.content.length();
		// A line feed at the very end adds no empty last line: "a\nb\n" gives two lines, "a" and
		// "b", while "a\n\nb" gives three lines with an empty middle one.
		while (start < length) {
			int end = this.content.indexOf('\n', start);
			if (end == -1)
				end = length;
			lines.add(new TextLine(this.content.substring(start, end)));
			start = end + 1;
		}
	}

	public String getContent() {
		return content;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int size() {
		return lines.size();
	}

	public Object get(int index) {
		return lines.get(index);
	}
}
