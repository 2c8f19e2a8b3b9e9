/*
 * Shows the progress of one background task at a time in a toolbar holding a status label, a
 * progress bar, a Stop button and a Background Tasks button. handleTask makes a task the current
 * one and registers this object as its displayer and listener. onTaskCompleted then clears that
 * task on the Swing thread and moves on to the first task in the designer panel's background list.
 * init must run before handleTask or updateView, because it creates cancelButton, which updateView
 * uses. Locking on this object keeps currentTask consistent between the task threads and the Swing
 * thread.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.TaskDisplayer;
import com.ixnodor.transform.util.TaskListener;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class GlobalTaskDisplayer implements TaskDisplayer, TaskListener {

    /**
     * Longer labels are cut in updateLabel.
     */
    public static final int MAX_LABEL_LENGTH = 60;
    JProgressBar progressBar = new JProgressBar();

    JLabel taskStatusLabel = new JLabel();
    AbstractButton cancelButton;
    public Action cancelAction;
    /**
     * Set only in handleTask and only to an AbstractTask, so it is always null or an AbstractTask.
     */
    Task currentTask;
    ExtendedAction backgroundTaskAction;
    static final ImageIcon busyIcon = ImageUtils.getImage("/images/busy.gif", DesignerPanel.class);
    private DesignerPanel designerPanel;

    GlobalTaskDisplayer(final DesignerPanel designerPanel) {
        this.designerPanel = designerPanel;
        // The icon starts as busy.gif; updateBackgroundTask later switches it between the busy
        // icon and a disabled idle icon.
        final Icon busyDisabledIcon = ImageUtils.getImage("/images/busy.gif", DesignerPanel.class);
        backgroundTaskAction = new ExtendedAction("Background Tasks", busyDisabledIcon, (char)0x0){
          {
            setDescription("Show background task");
            setHelpId("Task Window");
            setMnemonic('B');
          }
          public void actionPerformed(ActionEvent actionEvent) {
              designerPanel.displayTasks();
          }
        };

        cancelAction = new ExtendedAction("Stop", "/images/errorstate.gif") {
            // Stopping is a request to the task: if it is still executing afterward, the label
            // reads "Stopping …", and if not, "Stopped …".
            public void actionPerformed(ActionEvent e) {
                if (currentTask != null) {
                    currentTask.stop();
                    updateLabel(currentTask);
                }
            }
        };
    }

    /**
     * Progress bar changes are posted to the Swing event thread because task threads call these
     * displayer methods.
     */
    public void setIndeterminate() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setIndeterminate(true);
            }
        });
    }

    public void setCompletionStatus(final int total, final int completed) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setMaximum(total);
                progressBar.setMinimum(0);
                progressBar.setValue(completed);
            }
        });
    }

    public void setPartialResult(Object result) {
    }

    public void setCompletionMessage(String message) {
    }

    public void setProgressMessage(String message) {
    }

    public void setProgressErrorMessage(String message) {
    }

    /**
     * Like the other messages, subtask messages are not shown by this displayer.
     */
    public void setSubtaskStatusMessage(String message) {
    }

    /**
     * The previous task is always detached first. A task that is already completed is not tracked,
     * and the method returns early without calling updateView.
     */
    public synchronized void handleTask(Task task) {
        if (currentTask != null) removeCurrentTask();
        if (task instanceof AbstractTask) {
            AbstractTask abstractTask = (AbstractTask) task;
            if (abstractTask.isCompleted()) {
                return;
            }
            currentTask = task;
            initProgressBar();
            // Registered as a displayer, so it is brought up to date with progress already made;
            // as a TaskListener too, it also gets the task events.
            ((AbstractTask) task).addTaskListener((TaskDisplayer) this);
        }
        updateView();
    }

    /**
     * setCompletionStatus is posted to run later, so the bar shows 0 of 1 once that runs, while
     * the indeterminate flag is cleared right away.
     */
    private void initProgressBar() {
        setCompletionStatus(1, 0);
        progressBar.setIndeterminate(false);
    }

    /**
     * The prefix is chosen in this order: a stop request wins over completion, and a task still
     * executing after a stop reads "Stopping". For example, a stopped task named "Build" that has
     * finished reads "Stopped Build"; a null or non-AbstractTask task gives an empty label.
     */
    final void updateLabel(Task task) {
        String text = "";
        if (task instanceof AbstractTask) {
            AbstractTask abstractTask = (AbstractTask) task;
            text = abstractTask.getTaskName();
            if (abstractTask.isStop()) {
                if (abstractTask.isExecuting()) {
                    text = "Stopping " + text;
                } else {
                    text = "Stopped " + text;
                }
            } else if (abstractTask.isCompleted()) {
                text = "Completed " + text;
            }
        }
        // Truncation keeps 57 characters and adds " ...". For example, a 75-character text becomes
        // 57 + 4 = 61 characters.
        if(text.length() > MAX_LABEL_LENGTH) {
           text = text.substring(0, MAX_LABEL_LENGTH -3) + " ...";
        }
        taskStatusLabel.setText(text);
    }

    private void removeCurrentTask() {
        if (currentTask instanceof AbstractTask) {
            ((AbstractTask) currentTask).removeTaskListener(this);
            currentTask = null;
        }
    }

    /**
     * When there is no current task, the label, the progress bar and the Stop button are all
     * hidden, and the label text is cleared.
     */
    void updateView() {
        boolean taskRunning = currentTask != null;

        progressBar.setVisible(taskRunning);
        taskStatusLabel.setVisible(taskRunning);
        cancelButton.setVisible(taskRunning);
        updateLabel(currentTask);
    }

    public void onTaskStarted() {
    }

    /**
     * currentTask is read under the lock before the Swing thread runs. If handleTask has put
     * another task in place by the time the Runnable runs, the check below makes this late
     * completion do nothing.
     */
    public void onTaskCompleted() {
        final Task completedTask;
        synchronized (this) {
            completedTask = currentTask;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (GlobalTaskDisplayer.this) {
                    if (currentTask != completedTask) {
                        return;
                    }
                    Task prevTask = currentTask;
                    removeCurrentTask();
                    updateView();
                    checkForNextTask(prevTask);
                }
            }
        });
    }

    /**
     * Only the head of the designer panel's background list is considered. If it is the task that
     * just finished, nothing is started, which keeps a completed task that is still listed from
     * being picked up again.
     */
    private void checkForNextTask(Task prevTask) {
        List backgroundTasks = designerPanel.backgroundTasks;
        if (backgroundTasks.size()>0){
            Task task = (Task) backgroundTasks.get(0);
            if (task != null && task != prevTask) {
                handleTask(task);
            }
        }
    }

    /**
     * This must be called before updateView, since it sets cancelButton. The status label gets a
     * 5-pixel right margin so its text does not touch the progress bar.
     */
    public ActionToolBar init() {
        final ActionToolBar taskTool = designerPanel.createTool();
        taskStatusLabel.setBorder(new EmptyBorder(0,0,0,5));
        taskTool.add(taskStatusLabel);
        taskTool.add(progressBar);
        taskTool.addToolBarAction(cancelAction);
        cancelButton = taskTool.getToolbarButton(cancelAction);
        taskTool.addToolBarAction(backgroundTaskAction);
        return taskTool;
    }

    /**
     * The action's icon and tooltip are updated from the current size of the background list on
     * the Swing thread. For example, with 3 tasks the tooltip reads "Background tasks - 3
     * task(s)", and with 0 tasks the disabled idle icon is shown.
     */
    void updateBackgroundTask() {
        SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  int size = designerPanel.backgroundTasks.size();
                  if(backgroundTaskAction != null) {
                     if(size > 0) {
                        backgroundTaskAction.setIcon(busyIcon);
                        backgroundTaskAction.setDescription("Background tasks - "+size+" task(s)");
                     } else {
                        Icon busyDisabledIcon = ImageUtils.createDisabledIcon(ImageUtils.getImage("/images/busyidle.gif", DesignerPanel.class));
                        backgroundTaskAction.setIcon(busyDisabledIcon);
                        backgroundTaskAction.setDescription("Background tasks - idle");
                     }

                  }
               }
            });
    }
}
