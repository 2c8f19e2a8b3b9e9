/*
 * Layout manager that gives every visible component the preferred size of the largest one and
 * places them in a single row or column with a fixed gap. Hidden components take neither space nor
 * a gap. Sizes are recomputed from the container's children on every call, so adding or removing
 * components needs no bookkeeping here. The spare room along the main axis goes before, around or
 * after the group according to the alignment.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingConstants;

/**
 * Lays out its components, typically buttons, in a row or a column, each at the size of the
 * largest one, with a fixed gap between them. The alignment places the group in the container:
 * SwingConstants.LEFT/TOP, CENTER, or RIGHT/BOTTOM.
 */
public class EqualsLayout implements LayoutManager, SwingConstants {

	private final int orientation;
	private final int alignment;
	private final int gap;

	public EqualsLayout() {
		this(5);
	}

	public EqualsLayout(int gap) {
		this(HORIZONTAL, RIGHT, gap);
	}

	/**
	 * @param orientation SwingConstants.HORIZONTAL for a row, VERTICAL for a column
	 * @param alignment where the group sits along that axis
	 * @param gap pixels between two components
	 */
	public EqualsLayout(int orientation, int alignment, int gap) {
		this.orientation = orientation;
		this.alignment = alignment;
		this.gap = gap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension maxSize(Container parent) {
		int w = 0;
		int h = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
		}
		return new Dimension(w, h);
	}

	private int visibleCount(Container parent) {
		int n = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			if (parent.getComponent(i).isVisible()) {
				n++;
			}
		}
		return n;
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Dimension max = maxSize(parent);
			int n = visibleCount(parent);
			Insets insets = parent.getInsets();
			// E.g. three visible buttons 60, 80 and 70 wide and 25 high, with gap 5 and no insets:
			// 3 × 80 + 2 × 5 = 250 by 25.
			int gaps = n > 1 ? (n - 1) * gap : 0;
			if (orientation == HORIZONTAL) {
				return new Dimension(insets.left + insets.right + n * max.width + gaps,
						insets.top + insets.bottom + max.height);
			}
			return new Dimension(insets.left + insets.right + max.width,
					insets.top + insets.bottom + n * max.height + gaps);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so the components are never squeezed below the size of the
		// largest.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Dimension max = maxSize(parent);
			Dimension pref = preferredLayoutSize(parent);
			Insets insets = parent.getInsets();
			// The preferred size already holds the insets, so free is only the extra room; the
			// 250-wide row above in a 300-wide panel leaves 50.
			int free = orientation == HORIZONTAL ? parent.getWidth() - pref.width
					: parent.getHeight() - pref.height;
			int offset;
			switch (alignment) {
			case LEFT:
			case TOP:
			case LEADING:
				offset = 0;
				break;
			case CENTER:
				offset = free / 2;
				break;
			// Every other value, e.g. RIGHT, BOTTOM or TRAILING, puts all the extra room first:
			// offset 50 in that example, against 25 for CENTER.
			default:
				offset = free;
			}
			// A container smaller than preferred gives a negative free; clamping keeps the group
			// at the leading inset so it overflows at the far end.
			offset = Math.max(0, offset);
			int x = insets.left + (orientation == HORIZONTAL ? offset : 0);
			int y = insets.top + (orientation == HORIZONTAL ? 0 : offset);
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible()) {
					continue;
				}
				c.setBounds(x, y, max.width, max.height);
				if (orientation == HORIZONTAL) {
					x += max.width + gap;
				} else {
					y += max.height + gap;
				}
			}
		}
	}
}
