/*
 * An output pin drawn as a downward-pointing triangle under a node body. Its base size is 6 high
 * and 12 wide, scaled by the zoom factor. Its own paint(Graphics2D) draws nothing; the owning node
 * computes its bounds with calculateOutputPinBounds and may draw it through paint(Rectangle,
 * Color, Graphics2D).
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public class TriangularPinView extends PinView
{
	private static final int PIN_SIZE = 6;
	int outTriangleHeight = PIN_SIZE;
	int outTriangleWidth = outTriangleHeight * 2;
	static int HEIGHT_ADJUST = 4;
	static int WIDTH_ADJUST = 4;
	private int exitAngle;

	/**
	 * Creates new TriangularPinView.
	 *
	 * @param node NodeView which owns this PinView.
	 * @param pin model pin shown by this view
	 */
	public TriangularPinView(NodeView node, Object pin)
	{
		super(node, pin);
	}

	/**
	 * Get connection point of this PinView: the horizontal center of the pin bounds, just below its bottom edge.
	 *
	 * @return Connection point
	 */

	public Point getConnectionPoint()
	{
		Rectangle r = getBoundsInternal();
		// Sits 2 pixels below the pin's bottom edge.
		return new Point(r.x + r.width / 2, (r.y + r.height + 2));
	}

	public void setBounds(Rectangle bounds)
	{
		super.setBounds(bounds);
		fireViewChanged();
	}

	public Rectangle getHotBounds()
	{
		return getBounds();
	}

	public void layout(Graphics2D g)
	{
		invalidate();
	}

	public void paint(Graphics2D g)
	{
	}

	public boolean contains(Point pt)
	{
		// Hit-tests the downward triangle spanning the top edge of the bounds to its bottom
		// center.
		Rectangle r = getBoundsInternal();
		int[] x = new int[]
		{r.x, r.x + r.width / 2, r.x + r.width};
		int[] y = new int[]
		{r.y, r.y + r.height, r.y};
		Polygon poly = new Polygon(x, y, 3);
		return poly.contains(pt);
	}
	

	public int getConnectionAngle(Point from)
	{
		// Returns exitAngle regardless of where the connection comes from.
		return exitAngle;
	}

	public int getZoomedWidth()
	{
		return ZoomingUtilities.zoom(outTriangleWidth, zoomFactor);
	}

	public int getZoomedHeight()
	{
		return ZoomingUtilities.zoom(outTriangleHeight, zoomFactor);
	}

	Rectangle calculateOutputPinBounds(Rectangle bounds)
	{
		int outTriangleWidth = getZoomedWidth();
		int outTriangleHeight = getZoomedHeight();

		// Example: body x=0, y=0, width 101, height 50, with zoomed width 12 and height 6.
		// bottomY=49 and startPoint=44, giving a rectangle (42, 45, 16, 10) that is padded by the
		// adjust constants.
		int bottomY = bounds.y + bounds.height - 1;
		int startPoint = bounds.x + (bounds.width - 1 - outTriangleWidth) / 2;
		int endPoint = bounds.x + (bounds.width - 1 + outTriangleWidth) / 2;
		int i=(startPoint+endPoint)/2;

		return new Rectangle(startPoint-WIDTH_ADJUST/2, bottomY-HEIGHT_ADJUST, outTriangleWidth+WIDTH_ADJUST, outTriangleHeight+HEIGHT_ADJUST);
	}

	void paint(Rectangle bounds, Color lineColor, Graphics2D g)
	{
		int outTriangleWidth = getZoomedWidth();
		int outTriangleHeight = getZoomedHeight();

		int bottomY = bounds.y + bounds.height - 1;
		int startPoint = bounds.x + (bounds.width - 1 - outTriangleWidth) / 2;
		int endPoint = bounds.x + (bounds.width - 1 + outTriangleWidth) / 2;
		int centerPoint = (startPoint + endPoint) / 2;

		int[] xprojection = new int[]
		{startPoint, centerPoint, endPoint};
		int[] yprojection = new int[]
		{bottomY, bottomY + outTriangleHeight, bottomY};

		// The fill sits one row higher and slightly wider than the outline, so it overlaps the
		// body's bottom edge. Example: (43,48), (50,55), (58,48).
		int yprojection2[]={yprojection[0]-1, yprojection[1], yprojection[0]-1};

		int[] xprojection2 = new int[]
		{startPoint-1, centerPoint, endPoint+2};
		g.fillPolygon(xprojection2, yprojection2, xprojection2.length);

		g.setColor(lineColor);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The polyline draws only the two slanted edges, (44,49)-(50,55)-(56,49), leaving the base
		// open onto the body.
		g.drawPolyline(xprojection, yprojection, xprojection.length);

	}	
}
