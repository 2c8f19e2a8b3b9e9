/*
 * Base for things drawn on a graph panel. Each one reports the rectangle it occupies and paints
 * itself, and repaint asks the panel to redraw only that rectangle.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Represents UI which displays mapping information.
 */
public abstract class GraphViewBase {
  protected MapGraphPanel graphPanel;
  
  protected GraphViewBase(MapGraphPanel graphPanel) {
    this.graphPanel = graphPanel;
  }

  public MapGraphPanel getGraphPanel() {
    return graphPanel;
  }

  protected void repaint() {
    graphPanel.repaint(getBounds());
  }

  public abstract Rectangle getBounds();

  public abstract void paintComponent(Graphics g);
  
}
