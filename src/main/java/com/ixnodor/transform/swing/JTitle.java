/*
 * Implements a label shown as a bold heading, underlined by a one-pixel bottom line in the shared
 * border colour.
 */
package com.ixnodor.transform.swing;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * The bold title line above a panel, underlined by a thin line.
 */
public class JTitle extends JLabel {

	public JTitle(String title) {
		super(title);
		setFont(getFont().deriveFont(Font.BOLD));
		// The line is the outer border and the 3/4-pixel padding the inner one, so the padding
		// sits above the underline.
		setBorder(new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()),
				new EmptyBorder(3, 4, 3, 4)));
	}

	public String getTitle() {
		return getText();
	}

	public void setTitle(String title) {
		setText(title);
	}
}
