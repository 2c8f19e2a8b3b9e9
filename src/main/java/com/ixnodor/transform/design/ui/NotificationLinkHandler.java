/*
 * Mouse handler on a notification row. On a click, if the notification has a link, it looks up the
 * application subsystem named by the notification and lets that subsystem handle the selection. It
 * then closes the window that contains the row. Nothing happens when the link is null or the
 * subsystem lookup returns null.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ApplicationManager;
import com.ixnodor.transform.design.app.ApplicationSubsystem;
import com.ixnodor.transform.design.app.Notification;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class NotificationLinkHandler extends MouseAdapter {
    final NotificationPanel owner;
    private final Notification notification;

    NotificationLinkHandler(NotificationPanel owner, Notification notification) {
        this.owner = owner;
        this.notification = notification;
    }

    public void mouseClicked(MouseEvent e) {
        // Only null is tested here, while the panel shows a hand cursor only for a non-empty link,
        // so an empty link is still handled on click.
        if (notification.getLink() != null) {
            String subsystem = notification.getSubsystem();
            ApplicationManager manager = ApplicationManager.getInstance();
            ApplicationSubsystem sys = manager.getApplicationSubsystem(subsystem);
            if (sys != null) {
                sys.onHandleNotificationSelected(owner.application, notification);
                // Lazily resolve and cache the Window class
                Class c = NotificationPanel.windowClass;
                // The cache is the static field on NotificationPanel, and a failed lookup of this
                // core AWT class is rethrown as an error rather than ignored.
                if (c == null) {
                    try {
                        c = Class.forName("java.awt.Window");
                    } catch (ClassNotFoundException x) {
                        throw new NoClassDefFoundError(x.getMessage());
                    }
                    NotificationPanel.windowClass = c;
                }
                // getAncestorOfClass looks only at the row's parents, not the row itself, so a row
                // not yet inside a window yields null and nothing is disposed.
                Window parent = (Window) SwingUtilities.getAncestorOfClass(c, owner);
                if (parent != null) {
                    parent.dispose();
                }
            }
        }
    }
}
