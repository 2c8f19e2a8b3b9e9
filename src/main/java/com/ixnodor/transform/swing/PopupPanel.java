/*
 * Wraps a component in a JPopupMenu with a ShadowedBorder and shows it at a point over a parent
 * component, keeping a displayed flag in step. When the popup hides, the optional listener passed
 * to show is called and the flag is cleared; hide closes the popup made by the latest show.
 */
package com.ixnodor.transform.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup panel which contains a component and is visible over the component.  A listener can also be added 
 * explicitly so that the listener is called when the popup component is closed.
 */
public class PopupPanel 
{
    /**
     * Control the displayed status
     */
    boolean displayed = false;

    public PopupPanel() {
        super();
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void show(final java.awt.Component cmp, java.awt.Component parent,
                     java.awt.Point pt) {
        show(cmp, parent, pt, null);
    }

    /**
     * Each call builds a new popup and replaces popupContainer; listener may be null, and pt is in
     * the parent's coordinates.
     */
    public void show(final java.awt.Component cmp, java.awt.Component parent,
                     java.awt.Point pt, final ActionListener listener) {
        displayed = true;
        popupContainer = new JPopupMenu();
        popupContainer.setBorder(new ShadowedBorder());

        popupContainer.add(cmp);
        popupContainer.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    if (listener != null) {
                        // The event's source and command are both empty strings.
                        listener.actionPerformed(new ActionEvent("",
                                1002, ""));
                    }
                    displayed = false;
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        // If the parent is not visible, nothing is shown.
        if (parent.isVisible()) {
            popupContainer.show(parent, pt.x, pt.y);
        }
    }

    /**
     * Before any show, this only resets the flag.
     */
    public void hide() {
        if (popupContainer != null) {
            popupContainer.setVisible(false);
        }
        displayed = false;
    }


    /**
     * Null until the first call to show.
     */
    javax.swing.JPopupMenu popupContainer;
}
