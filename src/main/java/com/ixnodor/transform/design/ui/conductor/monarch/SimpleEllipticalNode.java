/*
 * Node view that draws an oval sized from the body's preferred size, with one rectangular pin
 * created for the node object itself. layout() does nothing, so bounds come only from whatever
 * sets them elsewhere.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.SimpleRectangularPin;

public class SimpleEllipticalNode extends NodeViewBase {

	protected final SimpleRectangularPin pin;

	public SimpleEllipticalNode(GraphView view, Object node) {
		super(node);
		pin = new SimpleRectangularPin(this, node);
	}

	@Override
        public PinView[] getPins() {
		return new PinView[]{pin};
	}

	@Override
        public Point getPosition() {
		// The position is the centre of the bounds, so bounds (0,0,40,20) give (20,10).
		Rectangle bounds = getBoundsInternal();
		Point pt = new Point();
		// as the position is the center point of the node
		pt.x = bounds.x + bounds.width / 2;
		pt.y = bounds.y + bounds.height / 2;
		return pt;
	}

	@Override
        public void layout(Graphics2D g) {
	}

	@Override
        public void paint(Graphics2D g) {
		Point pt = getPosition();
		Dimension dim = body.getPreferredSize(g);
		// The oval's top-left corner is placed at the centre point returned by getPosition().
		g.drawOval(pt.x, pt.y, (int)dim.getWidth(), (int)dim.getHeight());

	}

}
