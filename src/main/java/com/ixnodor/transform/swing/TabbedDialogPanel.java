/*
 * A dialog panel whose save and checkValid always succeed. fireStateChanged notifies the
 * registered state listeners in order, and a helper shows validation failures in an error dialog.
 */
package com.ixnodor.transform.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

class TabbedDialogPanel extends DialogPanel {
    List panels = new ArrayList();

    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }

    public void addStateChangeListener(StateChangeListener listener) {
        listeners.add(listener);
    }

    protected void fireStateChanged() {
        // Walks the inherited listener list by index in registration order. Each entry must be a
        // StateChangeListener or the cast throws.
        for (int i = 0; i < listeners.size(); i++) {
            StateChangeListener l = (StateChangeListener) listeners.get(i);
            l.stateChanged();
        }
    }

    protected void showValidationMessage(String message) {
        DetailMessagePane.showMessageDialog(this, message, "Validation Error",
                JOptionPane.ERROR_MESSAGE);
    }

    public static interface StateChangeListener {
        public void stateChanged();
    }
}
