package com.ixnodor.transform.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * <p> Helper class to print java code pretty and readable</p>
 * 
 * <p>Needs a Java file as input and that formats the code with block
 * indentation. It converts non ascii characters to unicode escapes
 * using a zero padded hex value.</p>
 */
public class JavaPrettyPrinter extends BufferedWriter {

	private final String filename;
	private int column = 0;

	/**
	 * Creates a new instance of JavaPrettyPrinter
	 */
	public JavaPrettyPrinter(Writer out) {
		this(out, "");
	}

	/**
	 * Creates a new instance of JavaPrettyPrinter
	 */
	public JavaPrettyPrinter(Writer out, String filename) {
		super(out);
		this.filename = filename;
	}

	private void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	/**
	 * Get the current line number of the page
	 * 
	 * @return
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public void write(int c) throws IOException {
		write0(c);
		previousChar = c;
	}

	public void write0(int c) throws IOException {
		synchronized (this.lock) {
			// A preceding '\r' defers the line reset to this character; if this one is '\n', the
			// CRLF pair counts as a single line and nothing else is done.
			if (skipLF) {
				skipLF = false;
				lineNumber++;
				newLine = true;
				column = 0;
				inString = false;
				if (c == '\n') {
					superWrite(c);
					return;
				}
			}

			// Past column 950, a paren or comma outside a string starts a new line with four
			// spaces; newLine stays set, so the usual indentation is also added and the column
			// count restarts at zero.
			if (column > (MAX_COLS_PER_LINE - 50)
					&& (c == '(' || c == ')' || c == ',') && !inString) {
				superWrite('\r');
				superWrite('\n');
				lineNumber++;
				super.write("    ");
				newLine = true;
				column = 0;
			}

			switch (c) {
			case '\n':
				lineNumber++;
				column = 0;
				newLine = true;
				inString = false;
				column = 0;
				superWrite(c);
				return;
			case '\r':
				skipLF = true;
				superWrite(c);
				return;
			case '"':
				// An escaped quote inside a string, such as the second character of a
				// backslash-quote pair, does not end the string.
				if (!inString || previousChar != '\\')
					inString = !inString;
				break;
			}

			// Decrementing before indenting puts a closing brace at its opener's level, while '{'
			// raises the level only after it is written.
			if (c == '}') {
				indent--;
			}
			if (newLine) {
				if (Character.isWhitespace((char) c)) {
					return;
				}
				int indentLength = (indent * INDENT_SIZE);
				// The width wraps at 100 spaces: depth 2 gives 8, while depth 25 gives 0.
				indentLength = indentLength % 100;
				for (int i = 0; i < indentLength; i++) {
					superWrite(' ');
					column++;
				}
				newLine = false;
			}

			if (c == '{') {
				indent++;
			}

			column++;
			superWrite(c);
		}
	}

	private void superWrite(int c) throws IOException {
		if (c > 0x7F) {
			// For example, char 233 gives hex e9, which is padded to 00e9.
			String toWrite = "\\u" + padZero(Integer.toString(c, 16), 4);
            for (int i = 0; i < toWrite.length(); i++)
                super.write((int)toWrite.charAt(i));
		} else {
			super.write(c);
		}
	}

	private static String padZero(String str, int maxLength) {
		StringBuffer toRet = new StringBuffer(str);
		while (toRet.length() < maxLength) {
			toRet.insert(0, '0');
		}
		return toRet.toString();
	}

	public void write(char[] cbuf) throws IOException {
		write(cbuf, 0, cbuf.length);
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(cbuf[i]);
		}
	}

	public void write(String str) throws IOException {
		write(str, 0, str.length());
	}

	public void write(String str, int off, int len) throws IOException {
		synchronized (lock) {
			char cbuf[] = new char[len];
			str.getChars(off, off + len, cbuf, 0);
			write(cbuf, 0, len);
		}
	}

	public static void cmtmain(String[] args) throws Exception {
		String fileName = args[0];

		try (BufferedReader reader = new BufferedReader(new FileReader(
				fileName))) {
			try (PrintWriter writer = new PrintWriter(new JavaPrettyPrinter(
					new FileWriter("Prety" + fileName)));) {
				String line;
				while ((line = reader.readLine()) != null) {
					writer.println(line);
				}
				writer.flush();
			}
		}
	}

	public String getFilename() {
		return filename;
	}

	private int lineNumber = 0;

	int INDENT_SIZE = 4;

	int MAX_COLS_PER_LINE = 1000;

	private boolean skipLF;

	int indent = 0;

	private boolean newLine = true;
	boolean inString = false;

	private int previousChar;
}
