/*
 * Implements a runner that executes construct() on a new thread, stores its result, and then posts
 * finished() to the event thread. The thread field is guarded by the object's monitor; it is set
 * before the thread starts and cleared when construct ends, even if it throws. interrupt, stop and
 * get act on that field, so they do nothing once construct has ended.
 */
package com.ixnodor.transform.swing;

import javax.swing.SwingUtilities;

/**
 * Runs a {@link UIWork} on a thread of its own: construct() off the event thread, then
 * finished() on the event-dispatching thread. The work is either handed in or written by
 * overriding construct() and finished().
 */
public class UIWorker implements UIWork {

	/**
	 * The delegate, or null when a subclass overrides construct and finished.
	 */
	private final UIWork work;
	private Object value;
	private Thread thread;
	private String name;

	public UIWorker() {
		this(null);
	}

	public UIWorker(UIWork work) {
		this.work = work;
	}

	/**
	 * With no delegate and no override, construct returns null.
	 */
	public Object construct() {
		return work != null ? work.construct() : null;
	}

	public void finished() {
		if (work != null) {
			work.finished();
		}
	}

	/**
	 * @return the value construct() returned, or null while it runs.
	 */
	public synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
		// The name also applies to a thread that is already running; otherwise start uses it for
		// the next thread.
		Thread t = thread;
		if (t != null && name != null) {
			t.setName(name);
		}
	}

	/** Starts construct() on a new thread. */
	public void start() {
		Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					synchronized (UIWorker.this) {
						// The field is cleared before finished is posted, so get() returns once
						// construct is done.
						thread = null;
					}
				}
				// If construct throws, the exception leaves run before this line, so finished is
				// never called and the value stays as it was.
				SwingUtilities.invokeLater(doFinished);
			}
		};
		Thread t = name != null ? new Thread(doConstruct, name) : new Thread(doConstruct);
		synchronized (this) {
			// Calling start again replaces the stored thread, so interrupt, stop and get act on
			// the newest one.
			thread = t;
		}
		t.start();
	}

	/** Asks the running construct() to stop. */
	public void interrupt() {
		Thread t = currentThread();
		if (t != null) {
			t.interrupt();
		}
	}

	/** Ends the running construct() at once. */
	@SuppressWarnings("deprecation")
	public void stop() {
		Thread t = currentThread();
		if (t != null) {
			t.stop();
		}
	}

	/**
	 * Waits for construct() to finish.
	 * @return its value, or null if the waiting thread was interrupted.
	 */
	public Object get() {
		// After a join, the loop reads the field again; it ends once the field is null, then
		// returns the stored value.
		while (true) {
			Thread t = currentThread();
			if (t == null) {
				return getValue();
			}
			try {
				t.join();
			} catch (InterruptedException e) {
				// The interrupt is restored, so the caller can still see that it was interrupted.
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	private synchronized Thread currentThread() {
		return thread;
	}
}
