/*
 * Shows every notification held by a NotificationManager as a vertical stack of NotificationPanel
 * rows. The rows sit in a scroll pane with a zero-size vertical scrollbar, under a dark strip with
 * a Clear All button. Each row's Clear button removes its notification from the manager and saves.
 * It then drops rows whose notification is gone, repacks the enclosing window and closes it when
 * no rows remain. taskPanels mirrors the rows in basePanel and is what sizing and pruning iterate
 * over.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class NotificationsPanel extends DialogPanel {
    /**
     * Holds NotificationPanel objects in the same order as basePanel's children; rows must be
     * added to or removed from both together.
     */
    List taskPanels = new ArrayList();
    private NotificationManager notificationManager;
    JPanel borderPanel;
    JPanel basePanel;

    private IApplication application;

    public NotificationsPanel(IApplication application, NotificationManager manager) {
        this.application = application;
        this.notificationManager = manager;
        setLayout(new BorderLayout());
        setBackground(Color.black);

        basePanel = new JPanel();
        basePanel.setBackground(Color.black);
        basePanel.setOpaque(false);

        // basePanel is placed at the north of a BorderLayout holder, so rows keep their preferred
        // heights instead of stretching to fill the viewport.
        JScrollPane pane = wrapInScrollPane(basePanel);

        pane.setBackground(Color.black);
        pane.getViewport().setBackground(Color.black);
        pane.getViewport().setOpaque(false);

        // The vertical BoxLayout must be set before populate adds the rows.
        basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.Y_AXIS));
        populate();


        setBackground(Color.black);
        add(pane);
        this.borderPanel = new JPanel();
        borderPanel.setPreferredSize(new Dimension(100, 20));
        borderPanel.setOpaque(true);
        JPanel actionToolBar = new JPanel();
        actionToolBar.setBorder(new EmptyBorder(0, 0, 0, 8));
        actionToolBar.setOpaque(false);
        actionToolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        borderPanel.add(actionToolBar);
        ExtendedAction action = new ClearAllAction(this, "Clear All", SwingUtils.getImage("/images/delete.gif", this), (char) 0, manager);

        AbstractButton clearAll = action.createButton();
        clearAll.setBorder(new EmptyBorder(0, 0, 0, 0));
        clearAll.setMargin(new Insets(0, 0, 0, 0));
        clearAll.setBackground(Color.WHITE);
        clearAll.setOpaque(true);
        actionToolBar.add(clearAll);
        borderPanel.setLayout(new BorderLayout());
        // The toolbar was added under the default FlowLayout. Re-adding it after switching to
        // BorderLayout registers it with the new layout, in CENTER.
        borderPanel.add(actionToolBar);
        borderPanel.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, Color.lightGray));
        borderPanel.setBackground(Color.DARK_GRAY);
        add(borderPanel, BorderLayout.NORTH);
    }

    static Class windowClass;

    /**
     * The lookup starts at this panel itself; since the panel is not a Window, this closes the
     * nearest enclosing window, if any.
     */
    final void dispose() {
        Class c = windowClass;
        if (c == null) {
            try {
                c = Class.forName("java.awt.Window");
            } catch (ClassNotFoundException x) {
                throw new NoClassDefFoundError(x.getMessage());
            }
            windowClass = c;
        }
        Window parent = (Window) SwingUtils.getAncestorOfClassInclusive(c, this);
        if (parent != null) {
            parent.dispose();
        }
    }

    /**
     * The vertical scrollbar gets zero preferred and maximum size so it takes no room, with a
     * 15-pixel unit increment. Horizontal scrolling is turned off so rows must fit the width.
     */
    private static JScrollPane wrapInScrollPane(JPanel activitiesPanel) {
        JPanel preferredPanel = new JPanel(new BorderLayout());
        JScrollPane scroller = new JScrollPane(preferredPanel);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollBar scrollbar = scroller.getVerticalScrollBar();
        scrollbar.setUnitIncrement(15);
        scrollbar.setPreferredSize(new Dimension(0, 0));
        scrollbar.setMaximumSize(new Dimension(0, 0));

        scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
        preferredPanel.add(activitiesPanel, BorderLayout.NORTH);
        return scroller;
    }

    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        int totalHeight = 0;
        for (int i = 0; i < taskPanels.size(); i++) {
            NotificationPanel panel = (NotificationPanel) taskPanels.get(i);
            totalHeight += panel.getPreferredSize().height;
        }
        int width = (int) Math.max(pref.getWidth(), 450.0);

        totalHeight = 0;
        // Each row is resized to the final width before its preferred height is read, because
        // SmartLabel wraps at the owner's current width.
        for (int i = 0; i < taskPanels.size(); i++) {
            NotificationPanel panel = (NotificationPanel) taskPanels.get(i);
            panel.setSize(width, panel.getPreferredSize().height);
            totalHeight += panel.getPreferredSize().height;
        }
        // The result is the summed row heights plus the toolbar: rows of 80 and 120 with a
        // 20-pixel toolbar give 450 x 220 when the base width is under 450.
        totalHeight += borderPanel.getPreferredSize().height;
        Dimension dim = new Dimension(width, Math.max(totalHeight, 0));
        return dim;
    }

    void populate() {
        List notifications = notificationManager.getNotificationList();
        // With no notifications, a placeholder row is shown without a close listener, so it has no
        // Clear button. It is also not in the manager, so the next updateFromManager removes it.
        if (notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                Notification task = (Notification) notifications.get(i);
                addTask(task);
            }
        } else {
            Notification task = new Notification("No Notifications", "No new notifications are available");
            NotificationPanel atp = new NotificationPanel(application, task);
            basePanel.add(atp);
            taskPanels.add(atp);
        }
    }

    // Update the task list to reflect what's in the notification manager

    void updateFromManager() {
        Iterator iter = taskPanels.iterator();
        while (iter.hasNext()) {
            NotificationPanel ntp = (NotificationPanel) iter.next();
            Notification task = ntp.getNotification();
            if (!containsNotification(task)) {
                iter.remove();
                basePanel.remove(ntp);
            }
        }
        // Re-lays out the list after rows are removed; the window size changes only through repack
        // or dispose.
        invalidate();
        validate();
    }

    private boolean containsNotification(Notification toFind) {
        List notifications = notificationManager.getNotificationList();
        for (int i = 0; i < notifications.size(); i++) {
            Notification task = (Notification) notifications.get(i);
            // Matching is by identity, so an equal but distinct Notification object counts as
            // missing and its row is dropped.
            if (toFind == task) {
                return true;
            }
        }
        return false;
    }

    private void addTask(final Notification notification) {
        NotificationPanel ntp = new NotificationPanel(application, notification);
        basePanel.add(ntp);
        taskPanels.add(ntp);
        ntp.setCloseListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The steps run in order: remove and save, prune rows that no longer match the
                // manager, and shrink the window. When the last row is gone, the window is closed.
                notificationManager.remove(notification);
                notificationManager.save();
                updateFromManager();
                repack();
                if (taskPanels.size() == 0) {
                    dispose();
                }
            }
        });
    }

    // Force window (if it exists) to get me to repack

    private void repack() {
        Class c = windowClass;
        if (c == null) {
            try {
                c = Class.forName("java.awt.Window");
            } catch (ClassNotFoundException x) {
                throw new NoClassDefFoundError(x.getMessage());
            }
            windowClass = c;
        }
        // pack resizes the window to this panel's new preferred size, which shrinks after rows are
        // removed.
        Window parent = (Window) SwingUtils.getAncestorOfClassInclusive(c, this);
        if (parent != null) {
            parent.pack();
        }
    }

    /**
     * Nothing is saved here; this always returns true.
     */
    public boolean save() {
        return true;
    }

    /**
     * No validation is done; this always returns true.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }

}
