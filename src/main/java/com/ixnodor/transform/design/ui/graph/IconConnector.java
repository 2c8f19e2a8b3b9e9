/*
 * Draws a link end as an icon centered on the end point; the start point and zoom factor are
 * ignored.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Icon;

public class IconConnector implements LinkConnector {

  Icon icon;

  public IconConnector(Icon icon) {
    this.icon = icon;
  }

  public void drawConnector(Graphics2D g, Point start, Point end, int zoomFactor) {
    icon.paintIcon(null, g, end.x - icon.getIconWidth() / 2, end.y - icon.getIconHeight() / 2);

  }
}
