/*
 * Implements modal behaviour for an ordinary frame. showAsModal adds listeners that disable the
 * owner when the frame opens and re-enable it when the frame is closing, closed or hidden. It then
 * blocks in a SecondaryLoop, which keeps dispatching events until one of those listeners exits the
 * loop.
 */
package com.ixnodor.transform.swing;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Shows a frame as if it were a modal dialog of another window: the owner is disabled while the
 * frame is open, and the call returns when the frame is closed or hidden.
 */
public class ModalFrameUtil {

	public static void showAsModal(final JFrame frame, final Window owner) {
		final EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		final SecondaryLoop loop = queue.createSecondaryLoop();
		frame.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				// Hiding the frame instead of disposing it also ends the wait; the listener
				// removes itself, so a later call on the same frame adds a fresh one.
				owner.setEnabled(true);
				frame.removeComponentListener(this);
				loop.exit();
			}
		});
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// The owner is disabled only once the frame has actually opened.
				owner.setEnabled(false);
			}

			public void windowClosing(WindowEvent e) {
				// Re-enabling the owner before the frame closes means the window manager has an
				// enabled window to give the focus to.
				owner.setEnabled(true);
			}

			public void windowClosed(WindowEvent e) {
				owner.setEnabled(true);
				// The owner is raised, so it does not stay behind other windows once the frame is
				// gone.
				owner.toFront();
				frame.removeWindowListener(this);
				loop.exit();
			}
		});
		frame.setVisible(true);
		// Blocks here while events keep being dispatched; one of the listeners above calls exit.
		loop.enter();
	}
}
