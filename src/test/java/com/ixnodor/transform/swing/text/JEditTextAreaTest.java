/*
 * Exercises whole-word find with wrap-around in JEditTextArea, edit blocking through DocumentGuard
 * on a JPlainTextArea, and the drag flag of a sized JPlainTextArea reaching its painter.
 */
package com.ixnodor.transform.swing.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.text.BadLocationException;

import org.junit.Test;

public class JEditTextAreaTest {

	@Test
	public void findSelectsWholeWordsAndWrapsAround() {
		JEditTextArea area = new JEditTextArea();
		area.setText("total = sub + subtotal;\nreturn sub;");
		FindInfo info = new FindInfo("sub");
		info.setMatchWord(true);
		area.setCaretPosition(10);
		assertTrue(area.find(info));
		assertEquals(31, area.getSelectionStart());
		assertEquals(1, area.getSelectionStartLine());
		assertTrue(area.find(info));
		assertEquals(8, area.getSelectionStart());
		info.setSearchText("nothing");
		assertFalse(area.find(info));
	}

	@Test
	public void guardedSignatureAndBraceCannotBeEdited() throws BadLocationException {
		JPlainTextArea area = new JPlainTextArea();
		DocumentGuard guard = new DocumentGuard(area);
		String text = "void f() {\n\tbody();\n}";
		area.setText(text);
		guard.setGuardEnabled(true);
		// The two blocks cover the signature up to its newline at 10 and the closing brace at 20,
		// which leaves offset 11 editable.
		guard.addGuardedBlock(-1, 11);
		guard.addGuardedBlock(text.length() - 1, text.length() + 1);

		area.getDocument().insertString(0, "x", null);
		area.getDocument().insertString(5, "x", null);
		area.getDocument().remove(text.length() - 1, 1);
		assertEquals(text, area.getText());

		area.getDocument().insertString(11, "\tmore();\n", null);
		assertEquals("void f() {\n\tmore();\n\tbody();\n}", area.getText());
		assertEquals("\tmore();\n\tbody();\n", guard.getUnguardedTextAfter(0));
	}

	@Test
	public void dragDropFlagReachesTheTextOfASizedPlainArea() {
		assertTrue(new JPlainTextArea(5, 40, true).getPainter().getDragEnabled());
		assertFalse(new JPlainTextArea(5, 40, false).getPainter().getDragEnabled());
	}
}
