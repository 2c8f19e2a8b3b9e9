package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Rectangle;

/**
 * An instance of this interface can be referenced from other views to get bounds of port views
 * associated with node view that supports this interface.
 */
public interface PortViewInfo {

    /**
     * @param port model port
     * @return bounds of port view associated with given model port
     */
    public Rectangle getPortBounds(Object port);
}
