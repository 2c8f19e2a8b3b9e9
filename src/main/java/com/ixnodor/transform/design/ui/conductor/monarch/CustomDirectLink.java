/*
 * A straight link between two pin views, drawn in grey. A visibility flag suppresses painting, and
 * the link is hit-tested as a line segment. The start and end points it reports are the link's
 * origin and target points.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.DirectLink;

public class CustomDirectLink extends DirectLink implements LinkViewInfo {
	
	boolean visible = true;
	
	public CustomDirectLink(PinView origin, PinView target) {
		super(origin, target);
	
		Color c = new Color(128,128,128);
		setColor(c);
	}

	public boolean isVisible()
	{
		return visible;
	}
	public void setVisible(boolean visible)
	{
		this.visible = visible;		
	}
	public void paint(Graphics2D g)
	{
		if (visible)
			super.paint(g);
	}
	
	/**
	 * True when the straight segment from origin to target crosses or touches the rectangle.
	 */
	public boolean intersects(Rectangle rectangle) {
		Point originPoint = getOriginPoint();
		Point targetPoint = getTargetPoint();
		return rectangle.intersectsLine(originPoint.getX(),originPoint.getY(),targetPoint.getX(),targetPoint.getY());
	}

	public Point getStartPoint() {
		return getOriginPoint();
	}

	public Point getEndPoint() {
		return getTargetPoint();
	}

	/**
	 * A public wrapper around the inherited invalidateLinkLayout, so that CustomElbowLink can
	 * forward layout invalidation to its delegate.
	 */
	public void invalidateLinkLayout2()
	{
		super.invalidateLinkLayout();
	}
}
