package com.ixnodor.transform.design.ui.graph;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class serves as the end point for {@link GraphLink}.
 * The actual data field port is typically in a tree or table.
 */
public abstract class GraphPort {

  /**
   * Implementations may return null when the port has no position; callers check for it.
   */
  public abstract Point getCenter();

  public abstract Rectangle getBounds();

  public abstract GraphViewNode getGraphViewNode();

}
