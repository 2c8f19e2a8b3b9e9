/*
 * A node view drawn as a rounded rectangle holding an icon-and-text label. Its input pin covers
 * the body, its output pin sits below, and an optional exception pin sits on the right edge.
 * layout sizes the body from the label, centers it on the current position and places the pins. It
 * then sets the view's full bounds to the body plus the output pin height and the exception
 * radius; paint takes those extras off again through toBodyBounds. setPosition moves the body,
 * pins and full bounds by one shared delta, and getPortBounds maps a model pin, compared by
 * identity, to its pin view's bounds.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.swing.GradientUtils;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.utils.TextBlock;
import lt.monarch.graph.view.utils.TextBlockWithIcon;

public class DirectedRectangularNode extends AbstractDirectedNode implements PortViewInfo {
	public DirectedRectangularNode(GraphView graphView, Object node, Object inputPin, Object outputPin) {
		this(graphView, node, inputPin, outputPin, null);
	}

	public DirectedRectangularNode(GraphView graphView, Object node, Object inputPin, Object outputPin, Object exceptionPin) {
		super(graphView, node, inputPin, outputPin, exceptionPin);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if (body instanceof TextBlock) {
			TextBlock textBlock = (TextBlock) body;
			textBlock.setColor(getForeground());
		}
	}

	/**
	 * The center of the body rectangle, which layout also uses as the anchor when it re-sizes the
	 * body.
	 */
	public Point getPosition() {
		return new Point(bodyBounds.x + bodyBounds.width / 2, bodyBounds.y + bodyBounds.height / 2);
	}

	public Point getTopPosition() {
		return new Point(bodyBounds.x, bodyBounds.y);
	}

	public Rectangle getPortBounds(Object port) {
		if (inputPinView.getModelPin() == port) {
			return inputPinView.getBounds();
		}
		if (outputPinView.getModelPin() == port) {
			return outputPinView.getBounds();
		}
		if (exceptionPinView != null && exceptionPinView.getModelPin() == port) {
			return exceptionPinView.getBounds();
		}
		return null;
	}

	public void setPosition(Point newPos) {
		super.setPosition(newPos);
		Point oldPos = getPosition();
		// The delta runs from the body center to the requested point. For example, a center of
		// (60,40) and a new point of (80,40) give dx=20, dy=0, which is applied to the pins, the
		// full bounds and the body.
		int dx = newPos.x - oldPos.x;
		int dy = newPos.y - oldPos.y;
		Rectangle inputBounds = inputPinView.getBounds();
		inputBounds.translate(dx, dy);
		inputPinView.setBounds(inputBounds);
		Rectangle outputBounds = outputPinView.getBounds();
		outputBounds.translate(dx, dy);
		outputPinView.setBounds(outputBounds);
		Rectangle bounds = getBounds();
		bounds.translate(dx, dy);
		setBounds(bounds);
		bodyBounds.translate(dx, dy);
		body.setBounds(bodyBounds);
		if (exceptionPinView != null) {
			Rectangle exBounds = exceptionPinView.getBounds();
			exBounds.translate(dx, dy);
			exceptionPinView.setBounds(exBounds);
		}

		// Listeners are notified once, after every part has moved.
		fireViewChanged();
	}

	/**
	 * Inverse of toFullBounds. For example, full bounds of 120x58 with an output pin height of 8
	 * and an exception radius of 4 give a body of 116x50 at the same corner; without an exception
	 * pin only the height shrinks.
	 */
	protected Rectangle toBodyBounds(Rectangle fullBounds) {
		outputPinView.getZoomedWidth();
		int outTriangleHeight = outputPinView.getZoomedHeight();
		int exceptionRoundWidth = (exceptionPinView != null) ? exceptionPinView.getZoomedRadius() : 0;

		Rectangle bounds = new Rectangle(fullBounds.x, fullBounds.y, fullBounds.width - exceptionRoundWidth, fullBounds.height
				- outTriangleHeight);
		return bounds;
	}

	/**
	 * Adds the output pin's zoomed height below the body and, when there is an exception pin, its
	 * zoomed radius to the right.
	 */
	Rectangle toFullBounds(Rectangle bounds) {
		outputPinView.getZoomedWidth();
		int outTriangleHeight = outputPinView.getZoomedHeight();
		int exceptionRoundWidth = (exceptionPinView != null) ? exceptionPinView.getZoomedRadius() : 0;

		Rectangle fullbounds = new Rectangle(bounds.x, bounds.y, bounds.width + exceptionRoundWidth, bounds.height
				+ outTriangleHeight);
		return fullbounds;
	}

	public void layout(Graphics2D g) {
		Point center = getPosition();

		Dimension dim = body.getPreferredSize(g);
		int minW = dim.width;
		int minH = dim.height;
		// The body takes exactly the label's preferred size, centered on the current position.
		bodyBounds = new Rectangle(center.x - minW / 2, center.y - minH / 2, minW, minH);
		Rectangle bounds = new Rectangle(bodyBounds);

		outputPinView.setBounds(outputPinView.calculateOutputPinBounds(bounds));

		// The input pin's bounds are the whole body rectangle.
		inputPinView.setBounds(bodyBounds);
		if (exceptionPinView != null) {
			// The exception pin gets the inflated square centered on the body's right edge.
			exceptionPinView.setBounds(exceptionPinView.getExceptionRectangle(bodyBounds, true));
		}

		body.setBounds(bodyBounds);
		setBounds(toFullBounds(bounds));

		// Marks the view for repaint at its new size.
		invalidate();
	}

	public void paint(Graphics2D g) {
		Stroke oldStroke = g.getStroke();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, SwingUtils.getTextAntiAlias());
		Rectangle fullBounds = this.getBoundsInternal();
		Rectangle bounds = toBodyBounds(fullBounds);

		Paint gradientPaint = GradientUtils.getGradientPaint(background);
		g.setPaint(gradientPaint);
		// Width and height are reduced by 1 so that the matching outline drawn later stays inside
		// the bounds; the corner arcs are 8 px.
		g.fillRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, 8, 8);

		// paint body
		body.paint(g);

		// paint subviews
		paintSubViews(g);

		// paint outer lines
		g.setColor(lineColor);
		g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, 8, 8);

		// The pins are painted with the same gradient paint as the body fill.
		g.setPaint(gradientPaint);
		paintPinViews(bounds, g);
		g.setStroke(oldStroke);
	}

	/**
	 * Fills a 3 px shadow strip in shadowColor along the right side, starting 3 px below the top,
	 * and along the bottom, from 3 px right of the left edge to startPoint.
	 */
	private void drawShadow(int startPoint, int endPoint, int rightX, int bottomY, Rectangle bounds, Graphics2D g) {
		// right
		int shadowx[] = { endPoint, rightX, rightX, rightX + 3, rightX + 3, endPoint - 3 };
		int shadowy[] = { bottomY, bottomY, bounds.y + 3, bounds.y + 3, bottomY + 3, bottomY + 3 };
		g.setColor(shadowColor);
		g.fillPolygon(shadowx, shadowy, shadowx.length);

		// bottom
		int shadowx2[] = { bounds.x + 3, startPoint, startPoint + 3, bounds.x + 3 };
		int shadowy2[] = { bottomY, bottomY, bottomY + 3, bottomY + 3 };
		g.fillPolygon(shadowx2, shadowy2, shadowx2.length);
	}

	public TextBlock setLabel(String text) {
		return setLabel(text, null);
	}

	/**
	 * The icon is passed through unchanged and may be null. The label is processed first, given a
	 * gap of 3 and a margin of 10, colored with the current foreground, and installed as the body
	 * with shadow turned off.
	 */
	public TextBlock setLabel(String label, Icon icon) {
		label = processLabel(label);
		TextBlock body = null;
		TextBlockWithIcon iconBody = new TextBlockWithIcon(icon, label);
		iconBody.setIconDirection(1);
		iconBody.setIconAlignment(1);
		iconBody.setGap(3);
		body = iconBody;

		body.setFont(font);
		body.setMargin(10);
		body.setHorizontalAlignment(1);
		body.setVerticalAlignment(1);
		body.setColor(getForeground());
		setShadowEnabled(false);
		setBody(body);
		return body;
	}

	public void setBounds(Rectangle newBounds) {
		super.setBounds(newBounds);
	}

	public void dispose() {
		super.dispose();
	}
}
