/*
 * Invisible rectangular pin whose connection point is its centre. An edge arriving from the left
 * of that centre gets angle 180 and any other edge gets 0. Each bounds change notifies listeners,
 * and hit-testing uses the whole rectangle.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;

public class SimpleShapePinView extends PinView {
	int exitAngle = 90;

	public SimpleShapePinView(NodeView node, Object pin) {
		super(node, pin);
	}

	@Override
        public Point getConnectionPoint() {
		Rectangle bounds = getBoundsInternal();
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public int getConnectionAngle(Point from) {
		Point to = getConnectionPoint();
		int dx = to.x - from.x;

		// Example: centre (100,50) and from (40,50) give dx=60, so 180; a start point directly
		// above or below, where dx=0, gets 0.
		if (dx > 0)
			return 180;
		return 0;
	}

	@Override
        public void setBounds(Rectangle bounds) {
		super.setBounds(bounds);
		// Listeners are notified so attached edges can follow the new connection point.
		fireViewChanged();
	}

	@Override
        public void paint(Graphics2D g) {
	}

	@Override
        public void layout(Graphics2D g) {
		invalidate();
	}

	@Override
        public boolean contains(Point pt) {
		Rectangle bounds = getBoundsInternal();
		return bounds.contains(pt);

	}

}
