/*
 * Draws a filled, notched arrowhead at the end point of a link, pointing from start toward end.
 * The shape is built at the origin, then shifted, rotated and moved onto end, and it is filled
 * only when it meets the clip.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ArrowLinkConnector implements LinkConnector {


  public ArrowLinkConnector() {
  }
  
  

  public void drawConnector(Graphics2D g, Point start, Point end, int zoomFactor) {
        int l = (int) Math.sqrt((start.x -  end.x)*(start.x -  end.x) + (start.y -  end.y)*(start.y -  end.y));
        // The head is 3/5 of the link length, capped by the zoomed value of 10, so a 10-pixel link
        // gets a head no longer than 6.
        int length  = Math.min(l*3/5, ZoomingUtilities.zoom(10, zoomFactor));
        float l1 = length*1;
        float l2 = length*1.3f;
        float w = length*.5f;
        GeneralPath polygon = new GeneralPath();
        polygon.moveTo(0,0);
        polygon.lineTo(l2, w);
        polygon.lineTo(l1, 0);
        polygon.lineTo(l2, - w);
        polygon.closePath();
        AffineTransform at = new AffineTransform();
        double angle;
        if (end.x - start.x == 0) {
            angle = Math.PI/2;
            if (end.y < start.y) {
                angle += Math.PI;
            }
            
        } else {
            angle = Math.atan((double)(start.y - end.y)/(start.x - end.x));
            if (end.x < start.x) {
                angle += Math.PI;
            }
        }
        // The tip starts at (-4,0), so the rotation by angle plus pi puts it 4 pixels past end,
        // along the direction from start.
        at.setToTranslation(-4, 0);
        polygon.transform(at);
        
        at.setToRotation(angle + Math.PI);
        polygon.transform(at);
        
        at.setToTranslation(end.x, end.y);
        polygon.transform(at);
        
        Rectangle pBounds = polygon.getBounds();
        if (g.hitClip(pBounds.x, pBounds.y, pBounds.width, pBounds.height)) {
            g.fill(polygon);
        }
        
    }
    
}
