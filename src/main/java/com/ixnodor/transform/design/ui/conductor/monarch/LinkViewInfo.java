/*
 * Geometry of a drawn link: a rectangle hit test and its two endpoints.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Point;
import java.awt.Rectangle;

public interface LinkViewInfo {
    public boolean intersects(Rectangle r);

    public Point getStartPoint();

    public Point getEndPoint();
}
