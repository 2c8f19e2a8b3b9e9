package com.ixnodor.transform.design.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A MouseListener attached to a child component that forwards its
 * mouse-clicked events to the owning panel.
 */
class ChildClickForwarder extends MouseAdapter {
    final NotificationPanel owner;
    private final Component component;

    ChildClickForwarder(NotificationPanel owner, Component component) {
        this.owner = owner;
        this.component = component;
    }

    public void mouseClicked(MouseEvent e) {
        MouseEvent callingEvent = e;
        // Converts the point from the child's coordinates to the owner's before dispatching. Only
        // clicks are forwarded, not presses or releases.
        MouseEvent newEvent = SwingUtilities.convertMouseEvent(component, callingEvent, owner);
        owner.dispatchEvent(newEvent);
    }
}
