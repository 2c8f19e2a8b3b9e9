/*
 * An elbow link that keeps a CustomDirectLink between the same pins in step, by forwarding
 * connectors, stroke, color, bounds, layout, invalidation, parent, visibility and disposal to it.
 * When painting it draws the straight delegate instead of the elbow for short or nearly aligned
 * endpoints. Hit-testing uses the elbow's segments, and the endpoints come from the pins'
 * connection points.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.monarch.graph.view.LinkConnector;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.looks.ElbowLink;

public class CustomElbowLink extends ElbowLink implements LinkViewInfo {

	/**
	 * Pixel difference on either axis below which the endpoints count as nearly aligned.
	 */
	private static final int TOL = 20;
	boolean visible = true;
	CustomDirectLink delegate;
	public CustomElbowLink(PinView origin, PinView target) {
		super(origin, target);

		// Created before the color is set, because the overridden setColor forwards to the
		// delegate.
		delegate = new CustomDirectLink(origin,target);
		Color c = new Color(128,128,128);
		setColor(c);
	}

	public void setStartConnector(LinkConnector c) {
		super.setStartConnector(c);
		delegate.setStartConnector(c);
	}

	public void setEndConnector(LinkConnector c) {
		super.setEndConnector(c);
		delegate.setEndConnector(c);
	}

	public void setStroke(Stroke stroke) {
		super.setStroke(stroke);
		delegate.setStroke(stroke);
	}

	public void setColor(Color color) {
		super.setColor(color);
		delegate.setColor(color);
	}

	public void dispose() {
		super.dispose();
		delegate.dispose();
	}

	public void invalidate() {
		super.invalidate();
		delegate.invalidate();
	}
	protected void invalidateLinkLayout()
	{
		super.invalidateLinkLayout();
		delegate.invalidateLinkLayout2();
	}

	public void setBounds(Rectangle newBounds) {
		super.setBounds(newBounds);
		delegate.setBounds(newBounds);
	}

	public boolean isVisible()
	{
		return visible;
	}
	public void setVisible(boolean visible)
	{
		this.visible = visible;
		delegate.setVisible(visible);
	}

	
	public void layout(Graphics2D g) {
		super.layout(g);
		delegate.layout(g);
	}

	public void setParent(ViewObject parent) {
		super.setParent(parent);
		delegate.setParent(parent);
	}

	public void paint(Graphics2D g) {
		Point startPoint = getStartPoint();
		Point endPoint = getEndPoint();
		int xdiff = Math.abs(startPoint.x - endPoint.x);
		int ydiff = Math.abs(startPoint.y - endPoint.y);
		// short or nearly straight links are drawn as direct lines
		if ( (xdiff < TOL || ydiff < TOL) && xdiff <= 100 && ydiff <= 100) {
			delegate.paint(g);
		} else	
		{
			if (visible)
				super.paint(g);
		}

	}
	
	/**
	 * Only the rectangle's center point is tested; any non-negative segment index from
	 * getSegmentAt counts as a hit.
	 */
	public boolean intersects(Rectangle rectangle)
	{
		int segmentAt = getSegmentAt(new Point((int) rectangle.getCenterX(),(int) rectangle.getCenterY()));
		if (segmentAt >=0) return true;
		return false;
	}
	
	
	public boolean intersects(Point pt)
	{
		int segmentAt = getSegmentAt(pt);
		if (segmentAt >=0) return true;
		return false;
	}
	public Point getStartPoint()
	{
		return getOriginPin().getConnectionPoint();
	}
	
	public Point getEndPoint()
	{
		return getTargetPin().getConnectionPoint();		
	}	

}
