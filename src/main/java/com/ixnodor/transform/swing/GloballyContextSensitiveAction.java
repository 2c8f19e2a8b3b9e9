/*
 * A window-wide action that does nothing itself: each time it runs it finds the component the user
 * last worked in and delegates to that component's own action for the same key.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A menu action of a window that acts on whatever has the focus in it: it runs the action the
 * focused component (the permanent focus owner, which a menu click leaves in place), or its
 * nearest parent that has one, keeps under the action key in its action map, e.g. "copy" or
 * "paste". Without such an action it beeps.
 */
public class GloballyContextSensitiveAction extends ExtendedAction {

	private final Window window;
	private final String actionKey;

	public GloballyContextSensitiveAction(Window window, String actionKey, String name, String icon) {
		super(name, icon);
		this.window = window;
		this.actionKey = actionKey;
	}

	/** @return the action of the focused component for the key, or null. */
	Action getTargetAction(Component focused) {
		for (Component c = focused; c != null; c = c.getParent()) {
			if (c instanceof JComponent) {
				Action action = ((JComponent) c).getActionMap().get(actionKey);
				// Skipping this action itself keeps it from calling itself when it is registered
				// in an action map under the same key.
				if (action != null && action != this) {
					return action;
				}
			}
			// The search stops at the window, so actions of owner windows are never used.
			if (c == window) {
				break;
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		// While a menu shows, the focus rests for the time being on the root pane: the permanent
		// focus owner is still the component the user worked in.
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (window != null && (focused == null || !SwingUtilities.isDescendingFrom(focused, window))) {
			// When the focus is outside this window, its last focus owner stands in; if there is
			// none, the lookup finds nothing and it beeps.
			focused = window.getMostRecentFocusOwner();
		}
		Action action = getTargetAction(focused);
		if (action == null || !action.isEnabled()) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			return;
		}
		// The focused component becomes the event source, so delegates that act on the source work
		// on it; the command is the key, and time and modifiers come from the original.
		action.actionPerformed(new ActionEvent(focused, ActionEvent.ACTION_PERFORMED, actionKey, e.getWhen(),
				e.getModifiers()));
	}
}
