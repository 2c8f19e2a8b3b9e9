/*
 * Graph node whose draw method paints nothing.
 */
package com.ixnodor.transform.swing.layout;

import java.awt.Graphics2D;

public class GraphNode {
    public void draw(Graphics2D g2d) {
    }
}
