/*
 * Draws a straight link between the centers of two graph ports, with a white, black-outlined
 * circle at each end. Both ports are asked for their centers on every paint, so the link follows
 * them. Nothing is painted while either end has no center, and contains never reports a hit.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class GraphDataFieldLink extends GraphLink {
    
    
    private GraphPort srcPort, destPort;
    /**
     * The circle radius is shared by every instance; getBounds pads the rectangle by this radius
     * plus one.
     */
    private static int radius = 4;
    
    protected GraphDataFieldLink(MapGraphPanel parent, GraphPort srcPort, GraphPort destPort) {
        super(parent);
        this.srcPort = srcPort;
        this.destPort = destPort;
    }
    
    
    @Override
    public Rectangle getBounds() {
        Point srcPt = srcPort.getCenter();
        Point destPt = destPort.getCenter();
        // A missing end is replaced by the other one, and by (0,0) when both are missing. The
        // bounds span both ends in any direction and include the circles drawn at each end.
        if (srcPt == null && destPt == null) {
            srcPt = new Point(0, 0);
            
        }
        if (srcPt == null) {
            srcPt = destPt;
        }
        if (destPt == null) {
            destPt = srcPt;
        }
        Rectangle bounds = new Rectangle(srcPt);
        bounds.add(destPt);
        bounds.grow(radius + 1, radius + 1);
        return bounds;
    }

    @Override
    public void paintComponent(Graphics g) {
        Point srcPt = srcPort.getCenter();
        Point destPt = destPort.getCenter();
        draw(g, srcPt, destPt);
        
    }
    

      /**
       * Returns the drawn line, or null with nothing drawn when either end is missing. The end
       * circles are painted after the line, so they cover its ends.
       */
      Line2D.Double draw(Graphics g, Point srcPt, Point destPt) {
      
        if (srcPt == null || destPt == null) return null;
         int startX = srcPt.x;
         int startY = srcPt.y;
         int endX = destPt.x;
         int endY = destPt.y;

        g.setColor(getColor());
        Line2D.Double line = new Line2D.Double(startX, startY, endX, endY); 
        g.drawLine(startX, startY, endX, endY);
        drawPort(g, startX, startY);
        drawPort(g, endX, endY);
        return  line;
    }
      
     /**
      * Leaves the graphics color black, so a caller that needs another color must set it again.
      */
     static void drawPort(Graphics g, int x, int y) {
             g.setColor(Color.white);
             g.fillOval(x - radius, y - radius, 2 * radius, 2 * radius);
             g.setColor(Color.black);
             g.drawOval(x - radius, y - radius, 2 * radius, 2 * radius);
    }

    @Override
    public String toString() {
        return "GraphLink{" + "srcPort=" + srcPort + ", destPort=" + destPort + '}';
    }

    @Override
    public boolean contains(Point pc) {
        return false;
    }

    @Override
    public GraphPort getSourcePort() {
        return srcPort;
    }
    
    
    

}
