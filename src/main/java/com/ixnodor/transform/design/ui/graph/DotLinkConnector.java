/*
 * Marks a link end with a cyan dot ringed in the current color, centered on end; start is ignored.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class DotLinkConnector implements LinkConnector {

  public DotLinkConnector() {
  }
  
  public void drawConnector(Graphics2D g, Point start, Point end, int zoomFactor) {
      int radius = ZoomingUtilities.zoom(4, zoomFactor);
      Color color = Color.cyan;
      if (g.hitClip(end.x - radius, end.y - radius, radius * 2, radius * 2)) {
        Color c = g.getColor();
        //ovals are drawn half outside the link 
        g.fillOval(end.x - radius, end.y - radius, radius*2, radius*2);
        g.setColor(color);
        g.fillOval(end.x - (radius-1), end.y - (radius-1), (radius-1)*2, (radius-1)*2);
        g.setColor(c);
      } 

  }
}
