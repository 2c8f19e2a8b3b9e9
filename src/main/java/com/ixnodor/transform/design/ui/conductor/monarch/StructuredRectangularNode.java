/*
 * A diagram node view that draws a rounded rectangle: a title row (node icon, text, and a min/max
 * button) sits above a body block. It has an optional input pin over the title, an output triangle
 * pin under the body, and an optional exception pin on the right. layout() sizes and places the
 * title, body and pins around the node's current center. paint() then draws from the bounds that
 * layout() stored. setPosition() moves each piece by the same delta, so the layout stays intact.
 * The title block's cached preferred sizes must be computed by getPreferredSize before its
 * setBounds runs.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import com.ixnodor.transform.swing.GradientUtils;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.utils.BodyBlock;
import lt.monarch.graph.view.utils.TextBlock;
import lt.monarch.graph.view.utils.TextBlockWithIcon;

public class StructuredRectangularNode extends AbstractDirectedNode implements PortViewInfo
{
	/**
	 * Title row; it is replaced whole by setTitle and released in dispose.
	 */
	TitleBlock titleBody;
	Icon nodeIcon = null;
	Color subGraphColor = Color.white;
	/**
	 * Button icon shown while the body is expanded; maxIcon is shown while it is collapsed.
	 */
	static final Icon minIcon = ImageUtils.getImage("/images/min.gif", StructuredRectangularNode.class);

	static final Icon maxIcon = ImageUtils.getImage("/images/max.gif", StructuredRectangularNode.class);

	private static final Insets defaultInsets = new Insets(2, 6, 2, 6);

	public static final Stroke dottedStroke = new BasicStroke(1.f, BasicStroke.CAP_SQUARE,
		BasicStroke.JOIN_MITER, 10, new float[]
		{1.f, 2.f}, 2.f);

	/**
	 * Output triangle bounds from the last layout(), derived from the body bounds.
	 */
	protected Rectangle triangleBounds = new Rectangle();

	public StructuredRectangularNode(GraphView graphView, Icon nodeIcon, Object node, Object inputPin,
		Object outputPin, boolean bodyVisible)
	{
		// Delegates with a null exception pin, so the exception width terms elsewhere become zero.
		this(graphView, nodeIcon, node, inputPin, outputPin, null, bodyVisible);
	}

	public StructuredRectangularNode(GraphView graphView, Icon nodeIcon, Object node, Object inputPin,
		Object outputPin, Object exceptionPin, boolean bodyVisible)
	{
		super(graphView, node, inputPin, outputPin, exceptionPin);
		
		this.nodeIcon = nodeIcon;

		// Must run after nodeIcon is set, because the title block captures the icon when it is
		// built.
		setTitle(node.toString(), bodyVisible);

		setBackground(new Color(240, 240, 240));
		setForeground(new Color(192, 192, 192));
	}

	public void setTitle(String title, boolean bodyVisible)
	{
		// Releases the old title before replacing it, so repeated calls do not leave stale blocks
		// attached to the node.
		if (titleBody != null)
			titleBody.dispose();

		title = processLabel(title);
		titleBody = new TitleBlock(title, nodeIcon, bodyVisible);
		// The title is colored with the current foreground; paint() reapplies the foreground each
		// time, so later foreground changes still show.
		titleBody.setColor(getForeground());
		titleBody.setParent(this);
	}

	public void dispose()
	{
		if (titleBody != null)
			titleBody.dispose();
		super.dispose();
	}

	public Rectangle getMinMaxButtonBounds()
	{
		return titleBody.getMinMaxButtonBounds();
	}

	public void zoom(int factor)
	{
		super.zoom(factor);
		if (titleBody != null)
		{
			// Passes the zoomFactor field as it stands after super.zoom, not the raw argument.
			titleBody.zoom(zoomFactor);
		}
	}

	/**
	 * Get node position in graph coords.
	 *
	 * @return Node position in graph coords
	 */
	public Point getPosition()
	{
		Rectangle fullBounds = getBoundsInternal();
		// The exception pin's radius is excluded, so the reported center is the middle of the body
		// area. Example: x=150, width=110, radius=10 gives 150+100/2=200.
		int exceptionRoundWidth = exceptionPinView!=null ? exceptionPinView.getZoomedRadius() : 0;
		return new Point(fullBounds.x + (fullBounds.width - exceptionRoundWidth)/ 2, fullBounds.y + fullBounds.height / 2);
	}

	/**
	 * Sets node's position in grpah coords.
	 *
	 * @param newPos New node position in graph coords.
	 */
	public void setPosition(Point newPos)
	{
		super.setPosition(newPos);
		// The delta is measured against the center that getPosition reports after the superclass
		// call. Each child and the bounds are then shifted by the same dx/dy.
		Point oldPos = getPosition();
		// dx, dy: delta to move by
		int dx = newPos.x - oldPos.x;
		int dy = newPos.y - oldPos.y;

		if (titleBody != null)
		{
			Rectangle titleBounds = titleBody.getBoundsInternal();
			titleBounds.translate(dx, dy);
			titleBody.setBounds(titleBounds);
		}

		if (inputPinView != null)
		{
			Rectangle r = inputPinView.getBounds();
			r.translate(dx, dy);
			inputPinView.setBounds(r);
		}
		if (outputPinView != null)
		{
			Rectangle r = outputPinView.getBounds();
			r.translate(dx, dy);
			outputPinView.setBounds(r);
		}

		Rectangle fullBounds = getBounds();
		fullBounds.translate(dx, dy);
		setBounds(fullBounds);

		if (body != null)
		{
			// bodyBounds is translated in place, so the stored field moves along with the body
			// block.
			bodyBounds.translate(dx, dy);
			body.setBounds(bodyBounds);
		}
		if (exceptionPinView != null)
		{
			Rectangle exBounds = exceptionPinView.getBounds();
			exBounds.translate(dx, dy);
			exceptionPinView.setBounds(exBounds);
		}

		// Listeners are notified once, after every piece has moved.
		fireViewChanged();
	}

	/**
	 * Strips the exception pin width and the output triangle height from the full bounds. Example:
	 * 130x70 with radius 10 and triangle height 6 gives a 120x64 body rectangle; toFullBounds
	 * reverses this.
	 */
	Rectangle toBodyBounds(Rectangle fullBounds)
	{
		outputPinView.getZoomedWidth();
		int outTriangleHeight = outputPinView.getZoomedHeight();
		int exceptionRoundWidth = exceptionPinView!=null ? exceptionPinView.getZoomedRadius() : 0;
		Rectangle bounds = new Rectangle(fullBounds.x, fullBounds.y,
											fullBounds.width - exceptionRoundWidth, fullBounds.height - outTriangleHeight);
		return bounds;
	}

	Rectangle toFullBounds(Rectangle bounds)
	{
		outputPinView.getZoomedWidth();
		int outTriangleHeight = outputPinView.getZoomedHeight();
		int exceptionRoundWidth = exceptionPinView!=null ? exceptionPinView.getZoomedRadius() : 0;
		Rectangle fullbounds = new Rectangle(bounds.x, bounds.y, bounds.width + exceptionRoundWidth,
												bounds.height + outTriangleHeight);
		return fullbounds;
	}

	/**
	 * Performs layout of the node.
	 *
	 * @param g Graphics context to use for drawing
	 */
	public void layout(Graphics2D g)
	{
		outputPinView.getZoomedWidth();
		int outTriangleHeight = outputPinView.getZoomedHeight();
		Point center = getPosition();
		Dimension titleDim = titleBody.getPreferredSize(g);

		Dimension bodyDim = body.getPreferredSize(g);

		// recalculate width/height as maximal body width/height
		int maxW = Math.max(bodyDim.width, titleDim.width);
		// Stacks the title, the body and the triangle vertically; the width is the wider of the
		// title and the body.
		int totalHeight = bodyDim.height + titleDim.height + outTriangleHeight;

		// Centered on the current position. Example: center (200,100), maxW 100, height 60 gives
		// x=150, y=70.
		Rectangle fullBounds = new Rectangle(center.x - maxW / 2, center.y - totalHeight / 2, maxW, totalHeight);
		Rectangle titleBounds = new Rectangle(fullBounds.x, fullBounds.y, fullBounds.width, titleDim.height);
		bodyBounds = new Rectangle(fullBounds.x, fullBounds.y + titleDim.height, fullBounds.width, bodyDim.height);

		// Uses the body rectangle, so the triangle hangs centered below the body's bottom edge.
		triangleBounds = outputPinView.calculateOutputPinBounds(bodyBounds);
		if (inputPinView!=null)
		{
			// The input pin covers the whole title row.
			inputPinView.setBounds(titleBounds);
		}
		if (outputPinView!=null)
		{
			outputPinView.setBounds(triangleBounds);
		}
		if (exceptionPinView!=null)
		{
			// The exception pin is placed against the full bounds before the width is widened
			// below.
			exceptionPinView.setBounds(exceptionPinView.getExceptionRectangle(fullBounds, true));
		}

		titleBody.setBounds(titleBounds);
		body.setBounds(bodyBounds);
		
		int exceptionRoundWidth = exceptionPinView!=null ? exceptionPinView.getZoomedRadius() : 0;
		// Widening only after the children are placed keeps getPosition stable. Example: x=150,
		// width 100+10=110 still yields a center of 150+(110-10)/2=200.
		fullBounds.width += exceptionRoundWidth;
		setBounds(fullBounds);

		invalidate();
	}

	/**
	 * Paints node on the graphics context
	 *
	 * @param g Graphics2D context
	 */
	public void paint(Graphics2D g)
	{
		Stroke oldStroke = g.getStroke();

		Rectangle fullBounds = getBoundsInternal();
		// The background and outline cover the body area only, not the triangle or the exception
		// pin.
		Rectangle bounds = toBodyBounds(fullBounds);

		// A body height of 2 or less is treated as collapsed.
		boolean expanded = this.bodyBounds.height > 2;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Paint gradientPaint = GradientUtils.getGradientPaint(background);
		g.setPaint(gradientPaint);
		g.fillRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, 8, 8);

		titleBody.setColor(getForeground());
		titleBody.paint(g);

		// Anti-aliasing is off while the body and sub-views paint, and turned back on for the
		// outline.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		body.paint(g);
		
		paintSubViews(g);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(lineColor);
		if (lineStroke != null)
			g.setStroke(lineStroke);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, 8, 8);

		// If the bodyBounds is not collapsed
		if (expanded)
		{
			g.setStroke(new BasicStroke(1.f));
			g.setColor(lineColor);
			Rectangle titleBounds = titleBody.getBoundsInternal();
			g.drawLine(titleBounds.x, titleBounds.y + titleBounds.height - 1,
				titleBounds.x + titleBounds.width - 1, titleBounds.y + titleBounds.height - 1);
		}

		// The paint left on g is what is current when paintPinViews runs: subGraphColor when
		// expanded, otherwise the same gradient as the background.
		g.setPaint(expanded ?
			subGraphColor:
			gradientPaint);

		paintPinViews(bounds, g);

		// Only the stroke is restored; the color and the anti-aliasing hint stay as set here.
		g.setStroke(oldStroke);
	}

	public TextBlock setLabel(String text)
	{
		// Replaces the node body with a centered text block that uses the node font and margin 10,
		// and resets the background to white.
		TextBlock body = new TextBlock(text);

		body.setFont(font);
		body.setMargin(10);
		body.setHorizontalAlignment(1);
		body.setVerticalAlignment(1);
		setBody(body);

		setBackground(Color.white);

		return body;
	}

	public void setBounds(Rectangle newBounds)
	{
		super.setBounds(newBounds);
	}

	static Icon loadIcon(String name)
	{
		// Resolved relative to this class; a missing resource yields null rather than an
		// exception.
		URL url = StructuredRectangularNode.class.getResource(name);

		if (url != null)
		{
			return new ImageIcon(url);
		}
		return null;
	}

	public void setBodyVisible(boolean bodyVisible)
	{
		titleBody.setBodyVisible(bodyVisible);
		invalidate();
	}

	public boolean isBodyVisible()
	{
		return titleBody.isBodyVisible();
	}

	public Color getSubGraphColor()
	{
		return subGraphColor;
	}

	public void setSubGraphColor(Color color)
	{
		subGraphColor = color;
	}

	public Rectangle getPortBounds(Object port)
	{
		// Pins are matched by identity against each view's model pin. It returns null when none
		// match.
		if (inputPinView.getModelPin() == port)
		{
			return inputPinView.getBounds();
		}
		else if (outputPinView.getModelPin() == port)
		{
			return outputPinView.getBounds();
		}
		else if (exceptionPinView != null && exceptionPinView.getModelPin() == port)
		{
			return exceptionPinView.getBounds();
		}
		return null;
	}

	/**
	 * Title row layout: the text with the node icon takes the left part, and the min/max button
	 * block sits at the right edge.
	 */
	class TitleBlock implements BodyBlock
	{
		Rectangle bounds = new Rectangle();
		TextBlockWithIcon body;
		MyTextBlockWithIcon minIconBlock;
		Dimension bodyPreferredSize = new Dimension();
		Dimension iconPreferredSize = new Dimension();
		private boolean bodyVisible = true;

		TitleBlock(String title, Icon nodeIcon, boolean bodyVisible)
		{
			body = new TextBlockWithIcon(nodeIcon, title);
			body.setFont(font);
			body.setInsets(defaultInsets);
			body.setHorizontalAlignment(1);
			body.setVerticalAlignment(1);
			body.setIconAlignment(1);
			body.setMargin(10);

			minIconBlock = new MyTextBlockWithIcon(minIcon, "");
			minIconBlock.setGap(0);
			minIconBlock.setInsets(new Insets(0, 2, 0, 4));
			minIconBlock.setHorizontalAlignment(1);
			minIconBlock.setVerticalAlignment(1);
			minIconBlock.setIconAlignment(1);

			setBodyVisible(bodyVisible);
		}

		void setBodyVisible(boolean bodyVisible)
		{
			// Expanded shows minIcon and collapsed shows maxIcon. The text's icon direction and
			// alignment switch with it.
			this.bodyVisible = bodyVisible;
			if (bodyVisible)
			{
				body.setIconDirection(0);
				body.setIconAlignment(2);
				minIconBlock.setIcon(minIcon);
				minIconBlock.setIconAlignment(1);
			}
			else
			{
				body.setIconDirection(1);
				body.setIconAlignment(1);
				minIconBlock.setIcon(maxIcon);
				minIconBlock.setIconAlignment(1);
			}
		}

		public Dimension getPreferredSize(Graphics2D g)
		{
			// These cached sizes are read by setBounds, so this method must run first; before
			// that, the button size is 0x0.
			bodyPreferredSize = body.getPreferredSize(g);
			iconPreferredSize = minIconBlock.getPreferredSize(g);
			Dimension dim = new Dimension(bodyPreferredSize);
			// Example: text 80 wide, button 16 wide. Expanded gives 96; collapsed gives max(80,
			// 56)=80.
			if (bodyVisible)
				dim.width += iconPreferredSize.width;
			else
				dim.width = Math.max(dim.width, iconPreferredSize.width + 40);
			return dim;
		}

		public void paint(Graphics2D g)
		{
			body.paint(g);
			minIconBlock.paint(g);
		}

		public void setColor(Color clr)
		{
			body.setColor(clr);
		}

		public void setBounds(Rectangle bounds)
		{
			this.bounds = bounds;
			// Expanded: the text gets the width minus the button, and the button is right-aligned
			// and vertically centered.
			if (bodyVisible)
			{
				Rectangle bodyBounds = new Rectangle(bounds.x, bounds.y, bounds.width - iconPreferredSize.width, bounds.height);
				body.setBounds(bodyBounds);
				Rectangle iconBounds = new Rectangle(bounds.x + bounds.width - iconPreferredSize.width,
					bounds.y + (bounds.height - iconPreferredSize.height) / 2, iconPreferredSize.width, iconPreferredSize.height);
				minIconBlock.setBounds(iconBounds);
			}
			else
			{
				// Collapsed: the text keeps the full bounds, and the button sits at the top right,
				// 5 pixels down.
				body.setBounds(bounds);
				Rectangle iconBounds = new Rectangle(bounds.x + bounds.width - iconPreferredSize.width,
					bounds.y + 5, iconPreferredSize.width, iconPreferredSize.height);
				minIconBlock.setBounds(iconBounds);
			}
		}

		public Rectangle getBoundsInternal()
		{
			return bounds;
		}

		public void setParent(ViewObject parent)
		{
			body.setParent(parent);
			minIconBlock.setParent(parent);
		}

		public boolean isBodyVisible()
		{
			return bodyVisible;
		}

		TextBlockWithIcon getBodyBlock()
		{
			return body;
		}

		Rectangle getMinMaxButtonBounds()
		{
			if (minIconBlock != null)
			{
				return minIconBlock.getBounds();
			}
			else
			{
				return new Rectangle();
			}
		}

		public void dispose()
		{
			body.dispose();
			minIconBlock.dispose();
		}

		public void zoom(int factor)
		{
			body.zoom(factor);
			minIconBlock.zoom(factor);
		}
	}

	/**
	 * Exposes the superclass's bounds and icon fields. The field itself is returned, so callers
	 * share the live rectangle.
	 */
	static class MyTextBlockWithIcon extends TextBlockWithIcon
	{
		public MyTextBlockWithIcon(Icon icon, String s)
		{
			super(icon, s);
		}

		public Rectangle getBounds()
		{
			return super.bounds;
		}

		void setIcon(Icon icon)
		{
			super.icon = icon;
		}
	}
	
}
