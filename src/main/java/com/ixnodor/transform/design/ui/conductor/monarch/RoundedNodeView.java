/*
 * Draws a graph node as a gradient-filled rounded rectangle around a centred text block, with one
 * pin view that wraps the body. layout() sizes the body from its preferred size around the current
 * centre, pads it sideways by X_MARGIN and places the pin 2 pixels outside the padded body on
 * every side. The padded rectangle becomes the node bounds, which paint() fills and outlines
 * before drawing the body and sub-views. Hit-testing follows the rounded outline, so clicks in the
 * corners miss the node.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.swing.GradientUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.SimpleRectangularPin;
import lt.monarch.graph.view.utils.TextBlock;

public class RoundedNodeView extends NodeViewBase implements NodeLooks {

	public static final Font defaultFont = new Font(DEFAULT_FONT_NAME, Font.BOLD, AbstractDirectedNode.getRectangularNodeTextFontSize());
	private static final Insets defaultInsets = new Insets(0,6,0,6); 
	private final static int Y_MARGIN = 0;
	private final static int X_MARGIN = 20;
	/**
	 * Arc width and height, in pixels, shared by contains() and paint() so the clickable shape
	 * matches the drawn one.
	 */
	int radius = 15;

	private final GraphView graphView;
	private Rectangle bodyBounds = new Rectangle();
	/**
	 * Single pin kept by the node; whichever of setInputPin or setOutputPin ran last replaces the
	 * earlier one, and getPins reports only this view.
	 */
	private PinView ioPin = null;
	private Color lineColor = Color.green;
	private Stroke lineStroke;

	public RoundedNodeView(GraphView graphView, Object node) {
		super(node);
		TextBlock textBlock = new TextBlock(node.toString());
		textBlock.setHorizontalAlignment(1);
		textBlock.setFont(RoundedNodeView.defaultFont);
		textBlock.setInsets(defaultInsets);
		textBlock.setMargin(2);
		textBlock.setColor(Color.white);
		setBody(textBlock);
		this.setBackground(new Color(120, 120, 255));
		this.graphView = graphView;
	}

	@Override
	public boolean contains(Point pt) {
		// Cheap rectangle test first; the rounded shape below only removes points in the cut-off
		// corners.
		if (!super.contains(pt))
			return false;
		Rectangle bounds = getBoundsInternal();
		RoundRectangle2D.Float rect = new RoundRectangle2D.Float(
			bounds.x, bounds.y, bounds.width, bounds.height, radius, radius);
		return rect.contains(pt);
	}

	public void setBodyText(String label) {
		// The new block gets margin 8 but none of the constructor's insets, alignment or white
		// colour; paint() still resets its colour from the foreground.
		TextBlock body = new TextBlock(label);
		body.setMargin(8);
		body.setFont(RoundedNodeView.defaultFont);
		setBody(body);
	}

	public void setInputPin(Object pin, String label) {
		SimpleRectangularPin pinView = new SimpleRectangularPin(this, pin);
		addSubView(pinView);
		// Registering the view lets the graph resolve the pin object to this pin view.
		graphView.pinRegistry.setViewFor(pin, pinView);
		ioPin = pinView;
	}

	public void setOutputPin(Object pin, String label) {
		SimpleEdgeRectangularPin pinView = new SimpleEdgeRectangularPin(this, pin);
		addSubView(pinView);
		graphView.pinRegistry.setViewFor(pin, pinView);
		ioPin = pinView;
	}

	@Override
	public PinView[] getPins() {
		return new PinView[]{ioPin};
	}

	public Point getPosition() {
		Rectangle bounds = getBounds();
		// The position is the centre of the bounds; bounds (50,40,100,20) give (100,50).
		return new Point(bounds.x + bounds.width/2, bounds.y + bounds.height/2);
	}

	public void setPosition(Point newPos) {
		super.setPosition(newPos);
		Point oldPos = getPosition();
		int dx = newPos.x - oldPos.x;
		int dy = newPos.y - oldPos.y;
		// The pin, the body and the node bounds are all shifted by the same offset so they stay
		// aligned with each other.
		Rectangle inputPinBounds = ioPin.getBounds();
		inputPinBounds.translate(dx, dy);
		ioPin.setBounds(inputPinBounds);
		bodyBounds.translate(dx, dy);
		body.setBounds(bodyBounds);
		Rectangle bounds = getBounds();
		bounds.translate(dx, dy);
		setBounds(bounds);
		fireViewChanged();
	}

	public void layout(Graphics2D g) {
		// Requires a pin to have been set, since ioPin is dereferenced below.
		Dimension prefBodySize = body.getPreferredSize(g);
		Point center = getPosition();
		// Example: a preferred size of 80x20 centred at (100,50) gives body bounds (60,40,80,20).
		int finalX = center.x - prefBodySize.width/2;
		int finalY = center.y - prefBodySize.height/2;
		// Calculating body bounds preliminary
		bodyBounds = new Rectangle(finalX, finalY, prefBodySize.width, prefBodySize.height);
		body.setBounds(bodyBounds);
		// Calculating full body bounds (including padding)
		Rectangle fullBodyBounds = new Rectangle(bodyBounds);
		// Continuing the example, X_MARGIN 20 widens the body to (50,40,100,20), 10 pixels on each
		// side; Y_MARGIN 0 leaves the height unchanged.
		fullBodyBounds.x -= X_MARGIN/2;
		fullBodyBounds.y -= Y_MARGIN;
		fullBodyBounds.width += X_MARGIN;
		fullBodyBounds.height += 2*Y_MARGIN;
		// Positioning input pin

		Rectangle inputPinBounds = new Rectangle(fullBodyBounds);
		final int pinSize = 4;
		// The pin grows by 2 pixels on every side, giving (48,38,104,24) in the example, so it
		// encloses the whole node.
		inputPinBounds.x -= pinSize/2;
		inputPinBounds.y -= pinSize/2;
		inputPinBounds.width += pinSize;
		inputPinBounds.height += pinSize;
		ioPin.setBounds(inputPinBounds);

		setBounds(new Rectangle(fullBodyBounds));
		invalidate();
	}

	public void paint(Graphics2D g) {
		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle bounds = getBoundsInternal();
		g.setPaint(GradientUtils.getGradientPaint(background));
		// The width and height are reduced by one so the outline's right and bottom edges fall
		// inside the bounds.
		g.fillRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, radius, radius);
		g.setColor(lineColor);
		g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, radius, radius);
		((TextBlock)body).setColor(getForeground());
		body.paint(g);
		super.paintSubViews(g);
		// Antialiasing is switched off again so later drawing with the same Graphics2D is not
		// affected.
		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Stroke getLineStroke() {
		return lineStroke;
	}

	public void setLineStroke(Stroke lineStroke) {
		this.lineStroke = lineStroke;
	}

}
