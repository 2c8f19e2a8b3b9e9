/*
 * Builds titled separators: a bold label, a gap, and a JSeparator that fills the rest of a one-row
 * TableLayout.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Builds the titled separators that divide the groups of a dialog panel: the title followed by a
 * line that fills the rest of the row.
 */
public class SeparatorUtil {

	public JPanel createSeparator(String title) {
		JPanel panel = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, title == null || title.length() == 0 ? 0 : 5, TableLayout.FILL },
				{ TableLayout.PREFERRED } }));
		panel.setOpaque(false);
		JLabel label = new JLabel(title == null ? "" : title);
		// The title colour of titled borders is used when the look and feel defines one.
		Color color = UIManager.getColor("TitledBorder.titleColor");
		if (color != null) {
			label.setForeground(color);
		}
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		panel.add(label, "0, 0");
		// "f, c" fills the cell horizontally and centres the line vertically on the label's row.
		panel.add(new JSeparator(), "2, 0, f, c");
		return panel;
	}
}
