/*
 * Restyles the basic tabbed pane with flat tabs. installDefaults shrinks the paddings, the tab
 * painting methods draw a flat background plus a frame or separator, and paintContentBorder draws
 * only a single line between the tab area and the content. lineColor supplies one colour for every
 * line and is overridden nowhere in this code, so a subclass may change all lines at once.
 */
package com.ixnodor.transform.swing.tab;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Flat tabs: the selected tab has the background of the content and a thin frame, the others
 * are separated by a short line; no content border is drawn.
 */
public class PlainTabbedPaneUI extends BasicTabbedPaneUI {

	/**
	 * Falls back to gray when the look and feel defines no controlShadow.
	 */
	protected Color lineColor() {
		Color color = UIManager.getColor("controlShadow");
		return color != null ? color : Color.gray;
	}

	protected void installDefaults() {
		super.installDefaults();
		// Tabs get 2 pixels above and below the text and 8 at the sides.
		tabInsets = new Insets(2, 8, 2, 8);
		// Zero so the selected tab is not drawn larger than the others.
		selectedTabPadInsets = new Insets(0, 0, 0, 0);
		// One pixel at the top leaves room for the line that paintContentBorder draws under the
		// tab area.
		contentBorderInsets = new Insets(1, 0, 0, 0);
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		// Unselected tabs get a darker shade of the pane's background.
		g.setColor(isSelected ? tabPane.getBackground() : tabPane.getBackground().darker());
		g.fillRect(x, y, w, h);
	}

	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		g.setColor(lineColor());
		if (isSelected) {
			g.drawRect(x, y, w - 1, h - 1);
		} else {
			// Separator on the tab's right edge, kept 3 pixels off each end: with h 20 it runs
			// from y + 3 to y + 16.
			g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 4);
		}
	}

	/**
	 * Draws only for tabs on top or bottom; with tabs at the left or right no content border
	 * appears at all.
	 */
	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
		int width = tabPane.getWidth();
		int height = tabPane.getHeight();
		Insets insets = tabPane.getInsets();
		int y = insets.top;
		if (tabPlacement == TOP) {
			y += calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
		} else if (tabPlacement == BOTTOM) {
			// For tabs at the bottom the line lies one pixel above the tab area.
			y = height - insets.bottom - calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight) - 1;
		} else {
			return;
		}
		g.setColor(lineColor());
		g.drawLine(insets.left, y, width - insets.right - 1, y);
	}

	/**
	 * Left empty so no focus rectangle is drawn on the tabs.
	 */
	protected void paintFocusIndicator(Graphics g, int tabPlacement, java.awt.Rectangle[] rects, int tabIndex,
			java.awt.Rectangle iconRect, java.awt.Rectangle textRect, boolean isSelected) {
	}
}
