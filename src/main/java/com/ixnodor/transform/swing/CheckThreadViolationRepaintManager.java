/*
 * Hooks the two RepaintManager entry points Swing uses when a component is revalidated or
 * repainted. Off the event dispatch thread, each call's stack is inspected and reported before the
 * call is passed on to the normal handling.
 */
package com.ixnodor.transform.swing;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A repaint manager that reports Swing components touched outside the event thread: each
 * violation is printed with the stack that made it. With the complete check off, only
 * repaints of components that are showing are checked.
 */
public class CheckThreadViolationRepaintManager extends RepaintManager {

	/**
	 * On by default, so every component is checked; when off, components that are not showing are
	 * skipped, so a hidden panel built on another thread is not reported.
	 */
	private boolean completeCheck = true;

	public boolean isCompleteCheck() {
		return completeCheck;
	}

	public void setCompleteCheck(boolean completeCheck) {
		this.completeCheck = completeCheck;
	}

	public synchronized void addInvalidComponent(JComponent component) {
		checkThreadViolations(component);
		super.addInvalidComponent(component);
	}

	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkThreadViolations(component);
		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkThreadViolations(JComponent c) {
		if (SwingUtilities.isEventDispatchThread() || !(completeCheck || c.isShowing())) {
			return;
		}
		StackTraceElement[] stack = new Exception().getStackTrace();
		boolean repaint = false;
		boolean fromSwing = false;
		// The stack runs from this method outward. Once a frame of a method named repaint has been
		// seen, any outer frame in a javax.swing class marks the repaint as started by Swing code.
		for (int i = 0; i < stack.length; i++) {
			String className = stack[i].getClassName();
			if (repaint && className.startsWith("javax.swing.")) {
				fromSwing = true;
			}
			if ("repaint".equals(stack[i].getMethodName())) {
				repaint = true;
			}
		}
		// repaint() may be called from any thread, but not from within Swing code
		if (repaint && !fromSwing) {
			return;
		}
		// Reports but never blocks: the caller still passes the component to the superclass
		// afterwards.
		System.err.println("Swing component used outside the event thread: " + c.getClass().getName());
		new Exception("Thread violation").printStackTrace();
	}
}
