/*
 * Adds component-level help to HelpManager. Help ids live as the HELP_ID client property of
 * JComponents. showHelpFor turns a component into an id, or into the main help or the contents
 * when there is none, and passes it to showHelp or showContents. The three ActionListeners differ
 * only in which component they use: the next one clicked in the same window, the event's source,
 * or the keyboard focus owner.
 */
package com.ixnodor.transform.swing.help;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Base of the help managers that show help by id in an outside viewer: help ids are kept as the
 * HELP_ID client property of the components, and a component without one uses its nearest
 * parent's. The actions find the id of the focused component, of the event's source, or of the
 * component clicked next, and show its help.
 */
public abstract class AbstractHelpManager extends HelpManager {

	private String mainHelpId;

	public void setMainHelpId(Component mainComponent, String helpId) {
		// The main id is kept apart from the components, so showHelpFor can fall back to it for a
		// component tree that has no id at all.
		mainHelpId = fixHelpId(helpId);
		setHelpId(mainComponent, helpId);
	}

	public void setHelpId(Component cmp, String helpId) {
		// Other components are skipped, so they take the id of their nearest JComponent parent.
		if (cmp instanceof JComponent) {
			((JComponent) cmp).putClientProperty(HELP_ID, fixHelpId(helpId));
		}
	}

	/**
	 * @return the help id of the component or of its nearest parent that has one, or null.
	 */
	public String getHelpId(Component cmp) {
		// A button inside a panel with id "editor" and no id of its own yields "editor".
		for (Component c = cmp; c != null; c = c.getParent()) {
			if (c instanceof JComponent) {
				Object id = ((JComponent) c).getClientProperty(HELP_ID);
				if (id != null) {
					return id.toString();
				}
			}
		}
		return null;
	}

	/** Searching is not offered separately: the contents are shown. */
	public boolean showSearch() {
		return showContents();
	}

	/** Shows the help of a component, or the main help when it has none. */
	boolean showHelpFor(Component cmp) {
		String helpId = getHelpId(cmp);
		// The fallback order is the component's id, then the main id, then the contents.
		if (helpId == null) {
			helpId = mainHelpId;
		}
		if (helpId == null) {
			return showContents();
		}
		return showHelp(helpId);
	}

	/** Waits for the next click and shows the help of the component clicked. */
	public ActionListener getDisplayHelpAfterTrackingAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!(e.getSource() instanceof Component)) {
					return;
				}
				// Clicks are only taken inside the window of the component that started the
				// action.
				final Component root = SwingUtilities.getRoot((Component) e.getSource());
				if (root == null) {
					return;
				}
				// The listener is global to the toolkit and sees every mouse event in the
				// application.
				Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
					public void eventDispatched(AWTEvent event) {
						if (event.getID() != MouseEvent.MOUSE_PRESSED) {
							return;
						}
						MouseEvent evt = (MouseEvent) event;
						Component src = evt.getComponent();
						// A click in another window is ignored, and tracking goes on.
						if (src == null || (src != root && !SwingUtilities.isDescendingFrom(src, root))) {
							return;
						}
						// The listener is removed before help is shown, so only one click is
						// tracked.
						Toolkit.getDefaultToolkit().removeAWTEventListener(this);
						// The deepest component under the click is used, so its own id wins over
						// its containers' ids.
						Component clicked = SwingUtilities.getDeepestComponentAt(src, evt.getX(), evt.getY());
						showHelpFor(clicked != null ? clicked : src);
					}
				}, AWTEvent.MOUSE_EVENT_MASK);
			}
		};
	}

	public ActionListener getDisplayHelpFromSource() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A source that is not a component passes null, which leads to the main help or
				// the contents.
				showHelpFor(e.getSource() instanceof Component ? (Component) e.getSource() : null);
			}
		};
	}

	public ActionListener getDisplayHelpFromFocus() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				// The event's source is used only when no component has the focus.
				if (focused == null && e.getSource() instanceof Component) {
					focused = (Component) e.getSource();
				}
				showHelpFor(focused);
			}
		};
	}
}
