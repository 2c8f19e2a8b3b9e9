/*
 * Wraps a Swing Action as an Extension: name and display name come from its NAME and
 * SHORT_DESCRIPTION values, enabled state is delegated, and run fires actionPerformed with this
 * wrapper as the event source.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.Extension;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ExtensionAction implements Extension {
    Action action;

    public ExtensionAction(Action action) {
        this.action = action;
    }
    
    public Object getName() {
        return action.getValue(Action.NAME);
    }

    public Object getDisplayName() {
        return action.getValue(Action.SHORT_DESCRIPTION);
    }

    public boolean isEnabled() {
        return action.isEnabled();
    }

    public void run() {
        action.actionPerformed(new ActionEvent(this, 100, "execute"));
    }
}
