/*
 * Base of the links drawn on the mapping graph panel. Subclasses supply the hit test and the
 * source port. By default a link cannot be re-ended, detached or removed, and its text is its
 * toString. Color, stroke and connectors start from shared defaults and can be replaced per link,
 * and the selection flag is plain state with no side effect.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * A link of the mapping graph, from a source port to a destination, drawn with a connector at
 * each end. It can be selected, highlighted by a changed stroke, and detached to be moved. The
 * graph panel repaints after changing them.
 */
public abstract class GraphLink extends GraphViewBase {
  /** Distance in pixels within which a point is on a link. */
  static final int HIT_DISTANCE = 4;

  static final Stroke defaultStroke = new BasicStroke(1.0f);
  static final Stroke selectionStoke = new BasicStroke(2.0f);
  /**
   * These connector instances are shared by every link that keeps the defaults, so
   * setStartConnector and setEndConnector replace the reference rather than altering them.
   */
  static final LinkConnector defaultStart = new DotLinkConnector();
  static final LinkConnector defaultEnd = new ArrowLinkConnector();

  protected Color color = Color.gray;
  protected Color selectionColor = Color.blue;
  protected Stroke stroke = defaultStroke;
  protected LinkConnector startConnector = defaultStart;
  protected LinkConnector endConnector = defaultEnd;
  protected boolean selected;

  protected GraphLink(MapGraphPanel graphPanel) {
    super(graphPanel);
  }

  /**
   * @return true when the point is on the link
   */
  public abstract boolean contains(Point pc);

  /**
   * @return the port the link starts from, or null
   */
  public abstract GraphPort getSourcePort();

  /**
   * @return true when the point is on the shape, within HIT_DISTANCE of it
   */
  protected boolean contains(Point pc, Shape shape) {
    // A line is hit within HIT_DISTANCE of the segment, ends included: for the segment
    // (0,0)-(10,0) the point (5,4) is on it and (5,5) is not.
    if (shape instanceof Line2D) {
      return ((Line2D) shape).ptSegDist(pc) <= HIT_DISTANCE;
    }
    // Any other shape is hit if it crosses the 8 by 8 square centred on the point, so for (10,10)
    // the square runs from (6,6) to (14,14) and corner points up to about 5.7 pixels away count.
    return shape.intersects(new Rectangle(pc.x - HIT_DISTANCE, pc.y - HIT_DISTANCE, 2 * HIT_DISTANCE,
        2 * HIT_DISTANCE));
  }

  /**
   * Moves the destination of the link to the port.
   * @return true when the link now ends there
   */
  public boolean updateDestinationPort(GraphPort port) {
    // By default the destination cannot change, so callers get false and the link stays as it is.
    return false;
  }

  /**
   * Removes what the link stands for; a link standing for nothing has nothing to remove.
   */
  public void remove() {
  }

  /**
   * @return the text shown for the link, such as its mapping
   */
  public String toLinkText() {
    return toString();
  }

  /**
   * @return true when the link can be picked up at the point to be moved
   */
  public boolean isDetachablePoint(Point pt) {
    // By default no point of a link lets it be picked up.
    return false;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public Stroke getStroke() {
    return stroke;
  }

  public void setStroke(Stroke stroke) {
    this.stroke = stroke;
  }

  public void setStartConnector(LinkConnector startConnector) {
    this.startConnector = startConnector;
  }

  public void setEndConnector(LinkConnector endConnector) {
    this.endConnector = endConnector;
  }
}
