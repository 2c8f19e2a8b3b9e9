/*
 * Base of graph nodes. It holds the node's rectangle as four ints, a preferred size and an
 * optional background, and leaves finding the port at a point to subclasses.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A node of the mapping graph, such as the gutter beside a field table: an area of the graph
 * panel, painted by the panel, that has ports where links end.
 */
public abstract class GraphViewNode extends GraphViewBase {
  protected int x;
  protected int y;
  protected int width;
  protected int height;
  private Dimension preferredSize = new Dimension(0, 0);
  private Color background;

  protected GraphViewNode(MapGraphPanel graphPanel) {
    super(graphPanel);
  }

  /**
   * @return the port at the point, or null when there is none
   */
  public abstract GraphPort getPort(Point point);

  public Rectangle getBounds() {
    // Returns a new Rectangle on each call, so changing it does not move the node; setBounds
    // copies the four values back in.
    return new Rectangle(x, y, width, height);
  }

  public void setBounds(Rectangle bounds) {
    x = bounds.x;
    y = bounds.y;
    width = bounds.width;
    height = bounds.height;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public Dimension getPreferredSize() {
    // Returns the stored Dimension itself, which starts at 0 by 0, so changing it in place changes
    // the node's preferred size.
    return preferredSize;
  }

  public void setPreferredSize(Dimension preferredSize) {
    this.preferredSize = preferredSize;
  }

  public Color getBackground() {
    // With no background of its own, or after setBackground(null), the node follows the panel's
    // current background.
    return background != null ? background : graphPanel.getBackground();
  }

  public void setBackground(Color background) {
    this.background = background;
  }
}
