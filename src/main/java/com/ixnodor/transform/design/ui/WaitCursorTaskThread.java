/*
 * Thread that shows the designer's wait cursor, runs the given Runnable and hides the cursor
 * again. It must be launched with start() for the task to run off the caller's thread.
 */
package com.ixnodor.transform.design.ui;

/**
 * Runs a task off the calling thread with the wait cursor shown.
 */
class WaitCursorTaskThread extends Thread {
    final DesignerPanel designerPanel;
    private final Runnable toRun;


    WaitCursorTaskThread(DesignerPanel designerPanel, Runnable runnable) {
        this.designerPanel = designerPanel;
        toRun = runnable;
    
    }
    public void run() {
        designerPanel.showWaitCursor(true);
        // Yields so the cursor change can take effect before the task starts.
        Thread.yield();
        try {
            toRun.run();
        }
        finally {
            // Reached even when the task throws, so the cursor is always restored.
            designerPanel.showWaitCursor(false);
        }

    }

}
