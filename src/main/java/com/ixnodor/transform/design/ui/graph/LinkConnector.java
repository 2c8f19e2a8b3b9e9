package com.ixnodor.transform.design.ui.graph;

import java.awt.Graphics2D;
import java.awt.Point;

/** An interface that describes a end of link.
 */
public interface LinkConnector {

  /** Draws the connector.
   * @param g the {@link Graphics2D} that draws the connector
   * @param start graphics coordinate of start point  of link/connector.
   * @param end graphics coordinate of end point of link/connector.
   * @param zoomFactor the zoom factor of the UI.
   */
  public void drawConnector(Graphics2D g, Point start, Point end, int zoomFactor);
}
