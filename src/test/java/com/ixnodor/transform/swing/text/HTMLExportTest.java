/*
 * Checks that HTMLExport turns token-marked lines into preformatted HTML. Each token is wrapped in
 * the font colour of its kind, with bold or italic where its style has them, and markup characters
 * are escaped. exportPreformatted feeds the lines from an array through a LineIterator.
 */
package com.ixnodor.transform.swing.text;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.swing.text.marker.FormulaTokenMarker;
import com.ixnodor.transform.swing.text.marker.TokenMarker;
import com.ixnodor.transform.swing.text.marker.XMLTokenMarker2;
import com.ixnodor.transform.swing.text.token.LineIterator;

import org.junit.Test;

public class HTMLExportTest {

	@Test
	public void formulaIsExportedWithItsSyntaxColours() {
		final String[] lines = { "/* total", "   of lines */ return \"a\" + self;" };
		String html = exportPreformatted(new FormulaTokenMarker(), lines);
		// the comment goes on in the second line; "return" is a keyword, the string a literal
		assertEquals("<pre><i><font color='#000000'>/* total</font></i>\n"
				+ "<i><font color='#000000'>   of lines */</font></i> <b><font color='#7F0055'>return</font></b> "
				+ "<font color='#650099'>\"a\"</font> + <b><font color='#650099'>self</font></b>;\n</pre>", html);
	}

	@Test
	public void xmlLineEndingInATagsOpeningBracketIsExportedWhole() {
		// The second line ends in a bare < that opens no tag. It must be escaped as &lt; and
		// written out with the rest of the line, not dropped.
		final String[] lines = { "<a>", "b <" };
		assertEquals("<pre>&lt;<b><font color='#000080'>a</font></b><b><font color='#000000'>&gt;</font></b>\n"
				+ "b &lt;\n</pre>", exportPreformatted(new XMLTokenMarker2(), lines));
	}

	/**
	 * insertLines tells the marker how many lines exist before the export asks it for tokens. The
	 * end line passed to writeHTMLAsString is inclusive, hence lines.length - 1.
	 */
	private static String exportPreformatted(TokenMarker marker, final String[] lines) {
		marker.insertLines(0, lines.length);
		HTMLExport export = new HTMLExport(new LineIterator() {
			public String getLineText(int i) {
				return lines[i];
			}
		}, marker);
		export.setUsePreformatted(true);
		return export.writeHTMLAsString(0, lines.length - 1, true);
	}
}
