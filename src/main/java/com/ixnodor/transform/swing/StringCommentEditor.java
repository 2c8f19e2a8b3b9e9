/*
 * Builds an inline editor for a string comment: a styled text pane wrapped in a scroll pane that
 * createEditorComponent hands back. The constructor sets up one document with a plain 10-point
 * main style and a bold style derived from it, and every later call reuses them, replacing the
 * document's text rather than building a new pane. If the first line of an existing comment
 * contains a colon, that line is shown bold as a heading. With no comment, a default heading is
 * inserted in bold and the caret is placed after it. getCellEditorValue returns the pane's plain
 * text.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.text.JTextPaneExt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

class StringCommentEditor extends AbstractCellEditor implements CommentEditor {
	JTextPaneExt textArea;
	DefaultStyledDocument doc;
	Style boldStyle;
	Style mainStyle;

	StringCommentEditor() {
		StyleContext sc = new StyleContext();
		doc = new DefaultStyledDocument(sc);
		// Sets the document's end-of-line property to a single newline, so line breaks the editor
		// kit writes out are plain "\n".
		doc.putProperty("__EndOfLine__", "\n");
		textArea = new JTextPaneExt(doc);
		Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
		mainStyle = sc.addStyle("MainStyle", defaultStyle);
		Font font = UIManager.getFont("TextArea.font");
		StyleConstants.setFontFamily(mainStyle, font.getName());
		StyleConstants.setFontSize(mainStyle, 10);
		// boldStyle inherits from mainStyle, so it keeps the font family and 10-point size and
		// only adds bold.
		boldStyle = sc.addStyle("BoldStyle", mainStyle);
		StyleConstants.setBold(boldStyle, true);
		doc.setLogicalStyle(0, mainStyle);
		textArea.setBackground(new java.awt.Color(255, 255, 225));
	}

	public Object getCellEditorValue() {
		return textArea.getText();
	}

	/**
	 * Refuses to start editing from any event; the editor component comes from
	 * createEditorComponent instead.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return false;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	public JComponent createEditorComponent(boolean editable, Object commentObj) {
		String comment = null;
		if (commentObj != null) {
			comment = commentObj.toString();
		}
		textArea.setEditable(editable);
		textArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Escape without Control ends editing through fireEditingStopped, which notifies
				// the cell editor's listeners.
				if (!e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					fireEditingStopped();
				}
			}
		});
		
		if (comment == null) {
			try {
				String defautComment = AnnotationPane.getDefaultComment();
				doc.remove(0, doc.getLength());
				doc.insertString(0, defautComment, boldStyle);
				int insertAt = doc.getLength();
				textArea.select(insertAt, insertAt);

			} catch (Exception e) {

			}
		} else {

			try {

				doc.remove(0, doc.getLength());
				// Example: "Note: x\nbody" has a colon on its first line, so "Note: x" becomes the
				// bold heading and only "body" is inserted below it in the main style.
				// "hello\nworld" has no colon on line one, so it is inserted whole in the main
				// style.
				int firstLineEnd = comment.indexOf("\n");
				if (firstLineEnd != -1) {
					String firstLine = comment.substring(0, firstLineEnd);
					if (firstLine.indexOf(":") != -1) {
						doc.insertString(0, firstLine.trim() + "\n", boldStyle);
						comment = comment.substring(firstLineEnd + 1);
					}
				}
				int insertAt = doc.getLength();
				doc.insertString(insertAt, comment, mainStyle);
				// Collapses the selection to a caret at the start of the body text, just after any
				// heading.
				textArea.select(insertAt, insertAt);
			} catch (Exception e) {

			}
		}
		JScrollPane commentScroller = new JScrollPane(textArea,
				javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textArea.setMaxHeight(350);
		textArea.setMaxWidth(600);
		// The scroller asks for 400 by 100 pixels and shows a vertical bar only when the text
		// overflows; horizontal scrolling is off.
		Dimension dim = new Dimension(400, 100);
		commentScroller.setPreferredSize(dim);
		commentScroller.setBorder(null);

		return commentScroller;
	}
}
