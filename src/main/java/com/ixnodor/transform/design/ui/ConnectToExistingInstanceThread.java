/*
 * Runs the handoff to an already running designer on its own thread, so the caller can wait a
 * bounded time for it. run stores the connection result in success, then sets completed under the
 * shared lock and notifies. getResult waits on that lock and returns success, which stays false if
 * the connect failed or had not finished when the wait ended.
 */
package com.ixnodor.transform.design.ui;

import java.io.IOException;

class ConnectToExistingInstanceThread extends Thread{
	boolean success;
	boolean completed;
	private boolean timedOut;
	private final String[] paths;
	private final Object lock;
	
	ConnectToExistingInstanceThread(String[] paths, Object lock) {
		this.paths = paths;
		this.lock = lock;
	}

	public void run() {
		try {
			success = DesignerMain.connectToExistingInstanceImpl(paths);
		} catch (IOException e) {
			//Could not connect; success stays false
		}
		 
		// completed is set inside the lock. So if run finishes before getResult takes the lock,
		// getResult sees completed and skips the wait instead of missing the notify.
		synchronized (lock) {
			completed = true;
			lock.notify();
		}
	}
	
	boolean getResult(long time) {
		synchronized (lock) {
			while (!completed) {
				try {
					// The wait returns on notify or after time milliseconds, and the loop exits in
					// either case. An interrupt restarts the wait with the full time.
					lock.wait(time);
					timedOut = true;
					break;
				} catch (InterruptedException e) {
					continue;
				}
			}
		}
		
		return success;
	}

	
}
