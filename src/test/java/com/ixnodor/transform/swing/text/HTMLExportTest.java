package com.ixnodor.transform.swing.text;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.swing.text.marker.FormulaTokenMarker;
import com.ixnodor.transform.swing.text.marker.XMLTokenMarker2;
import com.ixnodor.transform.swing.text.token.LineIterator;

import org.junit.Test;

public class HTMLExportTest {

	@Test
	public void formulaIsExportedWithItsSyntaxColours() {
		final String[] lines = { "/* total", "   of lines */ return \"a\" + self;" };
		FormulaTokenMarker marker = new FormulaTokenMarker();
		marker.insertLines(0, lines.length);
		HTMLExport export = new HTMLExport(new LineIterator() {
			public String getLineText(int i) {
				return lines[i];
			}
		}, marker);
		export.setUsePreformatted(true);
		String html = export.writeHTMLAsString(0, 1, true);
		// the comment goes on in the second line; "return" is a keyword, the string a literal
		assertEquals("<pre><i><font color='#000000'>/* total</font></i>\n"
				+ "<i><font color='#000000'>   of lines */</font></i> <b><font color='#7F0055'>return</font></b> "
				+ "<font color='#650099'>\"a\"</font> + <b><font color='#650099'>self</font></b>;\n</pre>", html);
	}

	@Test
	public void xmlLineEndingInATagsOpeningBracketIsExportedWhole() {
		final String[] lines = { "<a>", "b <" };
		XMLTokenMarker2 marker = new XMLTokenMarker2();
		marker.insertLines(0, lines.length);
		HTMLExport export = new HTMLExport(new LineIterator() {
			public String getLineText(int i) {
				return lines[i];
			}
		}, marker);
		export.setUsePreformatted(true);
		assertEquals("<pre>&lt;<b><font color='#000080'>a</font></b><b><font color='#000000'>&gt;</font></b>\n"
				+ "b &lt;\n</pre>", export.writeHTMLAsString(0, 1, true));
	}
}
