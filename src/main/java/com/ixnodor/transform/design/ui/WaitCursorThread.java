package com.ixnodor.transform.design.ui;

class WaitCursorThread extends Thread {
	final DesignerPanel designerPanel;

	private final Runnable runnable;

	WaitCursorThread(DesignerPanel panel, Runnable runnable) {
		this.designerPanel = panel;
		this.runnable = runnable;
	}

	public void run() {
		designerPanel.showWaitCursor(true);
		// give the wait cursor a chance to show up.
		Thread.yield();
		// The finally block resets the cursor even if the task throws.
		try {
			runnable.run();
		} finally {
			designerPanel.showWaitCursor(false);
		}
	}
}
