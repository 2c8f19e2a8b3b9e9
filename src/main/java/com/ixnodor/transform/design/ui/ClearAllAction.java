/*
 * Action behind the Clear All button: it empties the notification manager, saves that state,
 * prunes the owning list panel and closes the window that holds it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class ClearAllAction extends ExtendedAction {
    final NotificationsPanel owner;
    private final NotificationManager notificationManager;

    ClearAllAction(NotificationsPanel owner, String title, Icon icon, char mnemonic, NotificationManager manager) {
        super(title, icon, mnemonic);
        this.owner = owner;
        notificationManager = manager;
    }

    public void actionPerformed(ActionEvent e) {
        // Clear and save must come before updateFromManager, which drops each row whose
        // notification the manager no longer holds; dispose then closes the enclosing window.
        notificationManager.clearAll();
        notificationManager.save();
        owner.updateFromManager();
        owner.dispose();
    }
}
