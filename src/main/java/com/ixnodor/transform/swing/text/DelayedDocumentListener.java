/*
 * Passes document changes on after a pause: every insert, remove or change event is stored and
 * restarts a one-shot Swing Timer, and when the timer fires, only the last stored event reaches
 * the wrapped listener. Earlier events of a burst are dropped, so the listener sees a single call
 * per burst, of the kind of the last change.
 */
package com.ixnodor.transform.swing.text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes document changes on once typing pauses: each change restarts a timer, and only the
 * last change of a burst reaches the listener, on the event thread, after the delay.
 */
public class DelayedDocumentListener implements DocumentListener {

	/** The delay when none is given, in milliseconds. */
	public static final int DEFAULT_DELAY = 1000;

	private final DocumentListener listener;
	private final Timer timer;
	/**
	 * Only the newest event and its kind are kept: 0 insert, 1 remove, 2 changed.
	 */
	private DocumentEvent lastEvent;
	private int lastType;

	public DelayedDocumentListener(DocumentListener listener) {
		this(listener, DEFAULT_DELAY);
	}

	public DelayedDocumentListener(DocumentListener listener, int delay) {
		this.listener = listener;
		// A Swing Timer runs its action on the event dispatch thread.
		timer = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fire();
			}
		});
		// One-shot, so the listener is called once per burst rather than at every delay.
		timer.setRepeats(false);
	}

	private void fire() {
		DocumentEvent event = lastEvent;
		// Nothing is pending when no change came since the last call.
		if (event == null) {
			return;
		}
		// Cleared before the call, so a change the listener makes itself is scheduled anew rather
		// than lost.
		lastEvent = null;
		switch (lastType) {
		case 0:
			listener.insertUpdate(event);
			break;
		case 1:
			listener.removeUpdate(event);
			break;
		default:
			listener.changedUpdate(event);
		}
	}

	private void schedule(DocumentEvent e, int type) {
		lastEvent = e;
		lastType = type;
		// Each change pushes the call back by the full delay: keystrokes 300 ms apart with delay
		// 1000 give one call 1000 ms after the last key.
		timer.restart();
	}

	public void insertUpdate(DocumentEvent e) {
		schedule(e, 0);
	}

	public void removeUpdate(DocumentEvent e) {
		schedule(e, 1);
	}

	public void changedUpdate(DocumentEvent e) {
		schedule(e, 2);
	}
}
