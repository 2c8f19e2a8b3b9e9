/*
 * Makes a comparison copy of a text. mask splits it into lines, and maskLine chooses which
 * characters to drop, writes the rest and records each one's original column. Until mask runs, the
 * masked text is the original and columns map to themselves. Running mask again rebuilds both from
 * the original text.
 */
package com.ixnodor.transform.util.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A text with the parts that a comparison ignores taken out, line by line: the '\r' of line
 * endings, the matches of the mask expressions (or the whole line, for an expression that forces
 * the line unchanged), whitespace as DiffOptions says, and character case. Lines are never
 * removed, so line numbers stay the same; for each masked line the column of each remaining
 * character in the original line is kept, so positions in the masked text can be mapped back.
 */
public class MaskedText {

	private final String text;
	private String maskedText;
	private final List<int[]> columnMaps = new ArrayList<int[]>();

	public MaskedText(String text) {
		this.text = text == null ? "" : text;
		this.maskedText = this.text;
	}

	public void mask(DiffOptions diffOptions) {
		List<MaskExpression> expressions = new ArrayList<MaskExpression>();
		List<Pattern> patterns = new ArrayList<Pattern>();
		for (Object object : diffOptions.getMaskExpressionList()) {
			MaskExpression expression = (MaskExpression) object;
			// Patterns and expressions are added together, so patterns.get(i) belongs to
			// expressions.get(i).
			if (!expression.isEnabled() || expression.getRegex() == null || expression.getRegex().length() == 0)
				continue;
			try {
				patterns.add(Pattern.compile(expression.getRegex()));
				expressions.add(expression);
			} catch (PatternSyntaxException e) {
				// an expression that is no valid regular expression masks nothing
			}
		}

		// Index i of columnMaps is line i, counted from 0.
		columnMaps.clear();
		StringBuilder result = new StringBuilder(text.length());
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			String line = text.substring(start, end == -1 ? text.length() : end);
			maskLine(line, diffOptions, expressions, patterns, result);
			// A text that ends in '\n' gives a final empty line, so the count of line breaks is
			// kept.
			if (end == -1)
				break;
			result.append('\n');
			start = end + 1;
		}
		maskedText = result.toString();
	}

	private void maskLine(String line, DiffOptions options, List<MaskExpression> expressions, List<Pattern> patterns,
			StringBuilder result) {
		boolean[] removed = new boolean[line.length()];
		if (options.isIgnoreLineEnding() && line.endsWith("\r"))
			removed[line.length() - 1] = true;
		for (int i = 0; i < patterns.size(); i++) {
			Matcher matcher = patterns.get(i).matcher(line);
			while (matcher.find()) {
				// One match of a force-unchanged expression removes every character, which leaves
				// an empty masked line.
				if (expressions.get(i).isForceLineUnChanged()) {
					for (int j = 0; j < removed.length; j++)
						removed[j] = true;
					break;
				}
				for (int j = matcher.start(); j < matcher.end(); j++)
					removed[j] = true;
			}
		}
		int first = 0;
		// first and last are the outermost characters that are neither removed nor whitespace, so
		// whitespace beside a masked match counts as leading or trailing.
		while (first < line.length() && (removed[first] || Character.isWhitespace(line.charAt(first))))
			first++;
		int last = line.length() - 1;
		while (last >= 0 && (removed[last] || Character.isWhitespace(line.charAt(last))))
			last--;
		boolean atStart = options.isIgnoreWhiteSpaceAtStart() || options.isIgnoreWhiteSpaceAtStartEnd();
		boolean atEnd = options.isIgnoreWhiteSpaceAtEnd() || options.isIgnoreWhiteSpaceAtStartEnd();

		int[] columns = new int[line.length()];
		int count = 0;
		for (int j = 0; j < line.length(); j++) {
			char c = line.charAt(j);
			if (removed[j])
				continue;
			// ignoreWhiteSpace drops all whitespace; otherwise only whitespace before first or
			// after last is dropped, as the start and end options ask.
			if (Character.isWhitespace(c)
					&& (options.isIgnoreWhiteSpace() || (atStart && j < first) || (atEnd && j > last)))
				continue;
			result.append(options.isIgnoreCharacterCase() ? Character.toLowerCase(c) : c);
			columns[count++] = j;
		}
		// The line "  aB ", with ignoreWhiteSpaceAtStartEnd and ignoreCharacterCase, masks to "ab"
		// with the map [2, 3, 5].
		int[] map = new int[count + 1];
		System.arraycopy(columns, 0, map, 0, count);
		// the end of the masked line maps to the end of the original line
		map[count] = line.length();
		columnMaps.add(map);
	}

	public String getMaskedText() {
		return maskedText;
	}

	/**
	 * Masking keeps every line, so a line keeps its number.
	 */
	public int mapNewLineToOld(int newLine) {
		return newLine;
	}

	/**
	 * The column in the original line of the character at newColumn of the masked line.
	 */
	public int mapNewColumnToOld(int newLine, int newColumn) {
		// Lines or columns outside what mask recorded come back unchanged, and a column past the
		// end of the masked line maps to the end of the original line.
		if (newLine < 0 || newLine >= columnMaps.size() || newColumn < 0)
			return newColumn;
		int[] map = columnMaps.get(newLine);
		return map[Math.min(newColumn, map.length - 1)];
	}
}
