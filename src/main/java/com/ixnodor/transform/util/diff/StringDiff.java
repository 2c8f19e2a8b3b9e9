/*
 * Turns both values into text, runs DiffEngine over their characters with plain equality, then
 * walks the report span by span. Each span's characters are copied from the first or second text
 * through appendEscaped, and appendDeleted and appendAdded add the red and green wrappers.
 */
package com.ixnodor.transform.util.diff;

/**
 * Shows how one value differs from another as HTML: the characters of the first value that are
 * gone are struck out in red, those of the second that are new are underlined in green.
 */
public class StringDiff {

	/**
	 * Null when both values are null. A null value counts as empty text.
	 */
	public static String diff(Object value1, Object value2) {
		if (value1 == null && value2 == null)
			return null;
		// Any object works because only its toString text is compared; with one side null, the
		// other side's text is compared against an empty string.
		String text1 = value1 == null ? "" : value1.toString();
		String text2 = value2 == null ? "" : value2.toString();
		DiffEngine engine = new DiffEngine();
		engine.processDiff(new CharData(text1), new CharData(text2), new EqualsElementComparator());
		StringBuilder html = new StringBuilder();
		for (Object object : engine.DiffReport()) {
			DiffResultSpan span = (DiffResultSpan) object;
			// Source offsets index text1 and destination offsets index text2; appendEscaped reads
			// length characters from the offset in whichever text it is given.
			int source = span.getSourceIndex();
			int dest = span.getDestIndex();
			int length = span.getLength();
			switch (span.getStatus()) {
			case DiffResultSpan.NoChange:
				// Unchanged characters are equal in both texts, so copying them from text2 gives
				// the same output as copying them from text1.
				appendEscaped(html, text2, dest, length);
				break;
			case DiffResultSpan.Replace:
				// A replaced span is written as the old characters struck out, followed by the new
				// ones underlined, using one length for both. For example, a Replace span at
				// source 1 and destination 1 with length 1, for "cat" and "cut", writes a
				// struck-out "a" and then an underlined "u".
				appendDeleted(html, text1, source, length);
				appendAdded(html, text2, dest, length);
				break;
			case DiffResultSpan.DeleteSource:
				appendDeleted(html, text1, source, length);
				break;
			case DiffResultSpan.AddDestination:
				appendAdded(html, text2, dest, length);
				break;
			}
		}
		return html.toString();
	}

	private static void appendDeleted(StringBuilder html, String text, int start, int length) {
		html.append("<s style='color:red'>");
		appendEscaped(html, text, start, length);
		html.append("</s>");
	}

	private static void appendAdded(StringBuilder html, String text, int start, int length) {
		html.append("<u style='color:green'>");
		appendEscaped(html, text, start, length);
		html.append("</u>");
	}

	/**
	 * Copies the characters from start up to start+length-1, escaping less-than, greater-than and
	 * ampersand and turning each line feed into a line break element so multi-line text keeps its
	 * lines; every other character, a carriage return included, is copied unchanged.
	 */
	private static void appendEscaped(StringBuilder html, String text, int start, int length) {
		for (int i = start; i < start + length; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			case '&':
				html.append("&amp;");
				break;
			case '\n':
				html.append("<br>");
				break;
			default:
				html.append(c);
			}
		}
	}
}
