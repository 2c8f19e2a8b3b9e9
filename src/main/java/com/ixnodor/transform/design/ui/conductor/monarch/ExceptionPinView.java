/*
 * A pin view for a node's exception output, drawn as a small ring at the middle of the node's
 * right edge. paint draws nothing, so the marker appears only when paintPin is called.
 * getExceptionRectangle can inflate the pin square by INFLATE_RADIUS, and paintPin shrinks its
 * bounds by the same amount, so the drawn circle keeps the zoomed size while the pin's bounds stay
 * larger.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public class ExceptionPinView extends SimpleShapePinView {

	public static final int EXCEPTION_RADIUS = 4;
	public static final int INFLATE_RADIUS = 6;

	public ExceptionPinView(NodeView node, Object pin) {
		super(node, pin);
	}

	public void paint(Graphics2D g) {
	}

	private static final Color exceptionColor = new Color(0xFF8080);
	private static final Stroke exceptionStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 2f, 2f }, 2f);

	/**
	 * Fills the shrunken bounds with the exception color, then a white disc 1 px inside it, which
	 * leaves a 1 px ring.
	 */
	public void paintPin(Graphics2D g) {
		Color color = Color.white;
		g.setColor(exceptionColor);
		Rectangle outerRect = new Rectangle(getBounds());
		outerRect.grow(-INFLATE_RADIUS, -INFLATE_RADIUS);
		g.fillOval(outerRect.x, outerRect.y, outerRect.width, outerRect.height);
		g.setColor(color);
		g.fillOval(outerRect.x + 1, outerRect.y + 1, outerRect.width - 2, outerRect.height - 2);
		// Antialiasing is left switched off after drawing.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * For example, with radius 4 and bounds (0,0,100,40): rightX = 99 and yTop = 16, giving
	 * (95,16,8,8). Inflated, that becomes (89,10,20,20).
	 */
	Rectangle getExceptionRectangle(Rectangle bounds, boolean inflate) {
		int radius = getZoomedRadius();
		int rightX = bounds.x + bounds.width - 1;
		int yTop = bounds.y + bounds.height / 2 - radius;
		Rectangle rectangle = new Rectangle(rightX - radius, yTop, radius * 2, radius * 2);
		if (inflate) {
			rectangle.grow(INFLATE_RADIUS, INFLATE_RADIUS);
		}
		return rectangle;
	}

	int getZoomedRadius() {
		return ZoomingUtilities.zoom(EXCEPTION_RADIUS, zoomFactor);
	}
}
