/*
 * Defines a graph port fixed at one point inside a RowGutter. Its hit area is the gutter's full
 * width and 10 pixels tall, centred on the port's y.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ui.graph.GraphPort;
import com.ixnodor.transform.design.ui.graph.GraphViewNode;
import com.ixnodor.transform.design.ui.graph.RowGutter;

import java.awt.Point;
import java.awt.Rectangle;

public class SimpleGraphPort  extends GraphPort{

    RowGutter rowGutter;
    /**
     * Copied from the Point at construction, so later changes to that Point do not move the port.
     */
    int x,y;//center
    
    public SimpleGraphPort(Point point, RowGutter rowGutter) {
        this.rowGutter = rowGutter;
        x = point.x;
        y = point.y;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }

    public Point getCenter() {
        return new Point(x,y);
    }

    /**
     * Gutter bounds are read on each call. For example, y = 50 gives a rectangle starting at y 45
     * with height 10, at the gutter's x and width.
     */
    public Rectangle getBounds() {
        Rectangle bounds = rowGutter.getBounds();
        int rowHeight = 10;
        return new Rectangle(bounds.x, y - (rowHeight/2) ,bounds.width,rowHeight );
    }

    public GraphViewNode getGraphViewNode() {
        return rowGutter;
    }
    
    public String toString() {
        return getCenter().toString();
    }

}
