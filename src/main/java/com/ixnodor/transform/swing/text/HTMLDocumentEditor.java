/*
 * Builds a panel that edits HTML in a JTextPane, with a fixed tool bar of formatting buttons above
 * it. Each button wraps one of StyledEditorKit's style actions and fires it with the text pane as
 * the event source, so the style lands on this pane's selection. It then gives focus back to the
 * pane.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

/**
 * An editor of HTML text: a text pane with a tool bar of formatting actions (bold, italic,
 * underline and alignment) above it.
 */
public class HTMLDocumentEditor extends JPanel {

	protected JTextPane textPane = new JTextPane();
	protected JScrollPane htmlScrollPane;
	protected ActionToolBar toolBar = new ActionToolBar();

	public HTMLDocumentEditor() {
		super(new BorderLayout());
		// The HTML kit is installed first, so the pane's document is an HTML document before the
		// scroll pane and the actions are set up.
		textPane.setEditorKit(new HTMLEditorKit());
		htmlScrollPane = new JScrollPane(textPane);
		toolBar.setFloatable(false);
		initToolBar();
		add(toolBar, BorderLayout.NORTH);
		add(htmlScrollPane, BorderLayout.CENTER);
	}

	public JTextPane getTextPane() {
		return textPane;
	}

	/** Puts the formatting actions on the tool bar. */
	protected void initToolBar() {
		// The bar is cleared first, so a subclass override or a second call rebuilds it instead of
		// adding duplicate buttons.
		toolBar.removeAllToolBarActions();
		toolBar.addToolBarAction(wrap("Bold", "/images/bold.gif", new StyledEditorKit.BoldAction()));
		toolBar.addToolBarAction(wrap("Italic", "/images/italic.gif", new StyledEditorKit.ItalicAction()));
		toolBar.addToolBarAction(wrap("Underline", "/images/underline.gif", new StyledEditorKit.UnderlineAction()));
		toolBar.addSeparator();
		toolBar.addToolBarAction(wrap("Align Left", "/images/align_left.gif",
				new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT)));
		toolBar.addToolBarAction(wrap("Align Center", "/images/align_center.gif",
				new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER)));
		toolBar.addToolBarAction(wrap("Align Right", "/images/align_right.gif",
				new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT)));
	}

	/** An action of the tool bar that applies the editor kit's action to the text pane. */
	private Action wrap(String name, String icon, final Action action) {
		return new ExtendedAction(name, icon) {
			public void actionPerformed(ActionEvent e) {
				// Swing's text actions act on the event's source when that is a text component,
				// and otherwise on the focused one. Naming the pane as the source keeps the style
				// on this pane even though the tool bar button was clicked. Focus then returns to
				// the pane so typing can go on.
				action.actionPerformed(new ActionEvent(textPane, ActionEvent.ACTION_PERFORMED, name));
				textPane.requestFocus();
			}
		};
	}
}
