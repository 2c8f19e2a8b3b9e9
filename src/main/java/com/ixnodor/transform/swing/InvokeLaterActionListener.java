/*
 * Wraps a listener so each action event reaches it through SwingUtilities.invokeLater instead of
 * right away.
 */
package com.ixnodor.transform.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Passes an action on later, on the event thread, after the events already queued: e.g. a menu
 * item that closes the window it belongs to runs once the menu has gone.
 */
public class InvokeLaterActionListener implements ActionListener {

	private final ActionListener listener;

	public InvokeLaterActionListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The same event object is handed on unchanged, so the listener sees the original source and
	 * command.
	 */
	public void actionPerformed(final ActionEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.actionPerformed(e);
			}
		});
	}
}
