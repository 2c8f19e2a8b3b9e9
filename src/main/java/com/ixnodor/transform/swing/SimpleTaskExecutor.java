/*
 * Runs a Task through a UIWorker and shows a wait cursor on the parent component while it runs.
 * Progress output is discarded by a NoOpTaskDisplayer. If the task throws, a detail error dialog
 * shows the exception and the result becomes null. The cursor is reset in finished.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.NoOpTaskDisplayer;
import com.ixnodor.transform.util.Task;

import javax.swing.JComponent;

public class SimpleTaskExecutor
{

    private JComponent parent;
    private Task task;

    public SimpleTaskExecutor(JComponent parent, Task task)
    {
        this.parent = parent;
        this.task = task;
    }
    
    public void run()
    {
        // The parent may be null; in that case no cursor is changed, and the error dialog gets a
        // null parent.
        if (parent != null)
        {
            SwingUtils.showWaitCursor(parent, true);
        }

        UIWorker worker = new UIWorker()
        {
            public Object construct()
            {
                try
                {
                    return task.run(new NoOpTaskDisplayer());
                }
                catch (final Exception e)
                {
                    DetailMessagePane.showDetailErrorMessage(
                            parent, e.getMessage(), "Error", e);
                }
                return null;
            }

            public void finished()
            {
                if (parent != null)
                {
                    SwingUtils.showWaitCursor(parent, false);
                }
            }
        };

        worker.start();
    }

}
