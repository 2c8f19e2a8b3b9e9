/*
 * Defines an invisible pin that accepts hits only in a 6-pixel band along its border and attaches
 * edges to the point where they cross its rectangle. For edges that are not horizontal, the attach
 * point is slid sideways toward the far end, spreading edges along the top or bottom instead of
 * bunching them at the centre.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;

public class SimpleEdgeRectangularPin extends PinView {

	/**
	 * Band width, in pixels, used by contains().
	 */
	static final int in = 6;

	public SimpleEdgeRectangularPin(NodeView node, Object pin) {
		super(node, pin);
	}

	@Override
	public Point getConnectionPoint() {
		Rectangle bounds = getBoundsInternal();
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	@Override
	public void setBounds(Rectangle bounds) {
		super.setBounds(bounds);
		fireViewChanged();
	}

	@Override
	public void paint(Graphics2D g) {
	}

	@Override
	public boolean contains(Point pt) {
		Rectangle bounds = getBoundsInternal();
		if (bounds.contains(pt)) {
			Rectangle innerBounds = new Rectangle(bounds.x + in, bounds.y + in,
				bounds.width - 2 * in, bounds.height - 2 * in);
			// Points deeper than the band, inside the inner rectangle, do not count as hits on the
			// pin.
			if (innerBounds.contains(pt))
				return false;
			else
				return true;
		} else {
			return false;
		}
	}

	@Override
	public Point getConnectionPoint(Point from) {
		Point to = getConnectionPoint();
		Rectangle bounds = getBoundsInternal();

		int rLeft = bounds.x;
		int rRight = bounds.x + bounds.width - 1;
		int rTop = bounds.y;
		int rBottom = bounds.y + bounds.height - 1;

		// A start point already inside the pin is returned unchanged.
		if ((from.x >= rLeft) && (from.x <= rRight) && (from.y >= rTop) && (from.y <= rBottom)) {
			return from;
		}
		int rWidth = rRight - rLeft;
		int rHeight = rBottom - rTop;
		// Example with bounds (0,0,101,21), centre (50,10) and from (150,110): dx=100, dy=100,
		// ofs=101/6≈16.8, so xOfs=16, rWidth shrinks from 100 to 68 and the target x moves to 66.
		if (from.y - to.y != 0) {
			double dx = Math.abs(from.x - to.x);
			double dy = Math.max(Math.abs(from.y - to.y), dx / 5);
			double ofs = ((dx / dy) * bounds.width) / 6;
			int xOfs = (int)Math.min(ofs,Math.min(rWidth / 3, dx));
			rWidth -= xOfs*2;
			to.x += (from.x - to.x > 0) ? xOfs : -xOfs;
		}

		int dx = from.x - to.x; // x offset
		int dy = from.y - to.y;
		double k = (double)dy / (double)dx;
		double yy, xx;
		if (dx == 0) {
			yy = (dy > 0) ? rBottom : rTop;
			xx = to.x;
		} else if (Math.abs(k * rWidth / rHeight) < 1) { // slope is small -> use side
			xx = (dx > 0) ? rRight : rLeft;
			yy = k * (xx - to.x) + to.y;
		} else { // slope is big -> use top or bottom
			yy = (dy > 0) ? rBottom : rTop;
			xx = (yy - to.y) / k + to.x;
		}
		return new Point((int)xx, (int)yy);
	}

}
