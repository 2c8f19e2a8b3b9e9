/*
 * Button action for one notification row that does no work of its own and passes each action event
 * straight to the close listener given at construction.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

class ClearAction extends ExtendedAction {
    final NotificationPanel owner;
    private final ActionListener closeListener;

    ClearAction(NotificationPanel owner, String title, Icon icon, Icon icon1, Icon icon2, ActionListener closeListener) {
        super(title, icon, icon1, icon2);
        this.owner = owner;
        this.closeListener = closeListener;
    }

    public void actionPerformed(ActionEvent e) {
        // The same event object is handed on, and a null listener passed to the constructor makes
        // this throw NullPointerException on the first click.
        closeListener.actionPerformed(e);
    }
}
