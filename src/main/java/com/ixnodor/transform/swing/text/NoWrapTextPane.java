/*
 * Stops a styled text pane from wrapping long lines. The viewport width is matched only while the
 * text fits, so longer text stays at full width and scrolls sideways.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Component;

import javax.swing.JTextPane;
import javax.swing.plaf.TextUI;
import javax.swing.text.StyledDocument;

/**
 * A text pane that does not wrap long lines: it is as wide as its longest line, and a scroll
 * pane around it scrolls sideways.
 */
public class NoWrapTextPane extends JTextPane {

	public NoWrapTextPane() {
		super();
	}

	public NoWrapTextPane(StyledDocument doc) {
		super(doc);
	}

	/** Fills the viewport only when the text is narrower than it. */
	public boolean getScrollableTracksViewportWidth() {
		Component parent = getParent();
		TextUI ui = getUI();
		// With no parent, the pane tracks the width. Otherwise a preferred width of 900 px in a
		// 600 px parent returns false, and the pane keeps its 900 px.
		return parent == null || ui.getPreferredSize(this).width <= parent.getSize().width;
	}
}
