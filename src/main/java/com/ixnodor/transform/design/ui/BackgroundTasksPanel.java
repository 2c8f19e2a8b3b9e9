package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TaskExecutionPanel;
import com.ixnodor.transform.util.Task;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the background tasks that are executing, one row each. Every two seconds it copies the
 * shared task list, removes rows whose task has stopped and adds rows for new tasks. Tasks are
 * matched by identity.
 */
public class BackgroundTasksPanel extends BannerDialogPanel {
    /**
     * Kept by reference, so tasks that others add to or remove from this list are picked up on the
     * next refresh.
     */
    private final List originalBackgroundTasks;
    List backgroundTasks;
    List taskPanels;

    public BackgroundTasksPanel(List backgroundTasks) {
        this.backgroundTasks = new ArrayList();
        this.taskPanels = new ArrayList();
        setBanner(null, "Background Tasks", "Displays task that are executing in the background.");
        this.originalBackgroundTasks = backgroundTasks;
        this.backgroundTasks = new ArrayList(this.originalBackgroundTasks);
        setLayout(new MigLayout("hidemode 1"));
        // The timer stops itself once the panel is no longer displayable, so a closed dialog does
        // not keep refreshing.
        Timer timer = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (BackgroundTasksPanel.this.isDisplayable()) {
                    BackgroundTasksPanel.this.update();
                } else {
                    ((Timer) e.getSource()).stop();
                }
            }
        });
        update();
        timer.start();
    }

    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // At least 450 by 350 pixels. For example, a preferred size of 300 by 500 becomes 450 by
        // 500.
        return new Dimension((int) Math.max(preferredSize.getWidth(), 450.0d), (int) Math.max(preferredSize.getHeight(), 350.0d));
    }

    /**
     * Takes a fresh copy of the shared list each time, then removes finished rows before adding
     * new ones.
     */
    private synchronized void update() {
        this.backgroundTasks = new ArrayList(this.originalBackgroundTasks);
        reap();
        populate();
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    public boolean save() {
        return true;
    }

    /**
     * Adds a row for each listed task that has no row yet. A task that has already finished still
     * gets a row here and is removed on the next refresh.
     */
    void populate() {
        for (int i = 0; i < this.backgroundTasks.size(); i++) {
            Task task = (Task) this.backgroundTasks.get(i);
            if (findPanel(task) == null) {
                addTask(task);
            }
        }
    }

    void reap() {
        for (int i = 0; i < this.taskPanels.size(); i++) {
            TaskExecutionPanel taskExecutionPanel = (TaskExecutionPanel) this.taskPanels.get(i);
            if (!taskExecutionPanel.getTask().isExecuting()) {
                taskExecutionPanel.setVisible(false);
                remove(taskExecutionPanel);
                getParent().validate();
                validate();
                invalidate();
                // Stepping i back makes the loop look at the entry that moved into this slot after
                // the removal.
                this.taskPanels.remove(i);
                i--;
            }
        }
    }

    private TaskExecutionPanel findPanel(Task task) {
        for (int i = 0; i < this.taskPanels.size(); i++) {
            TaskExecutionPanel taskExecutionPanel = (TaskExecutionPanel) this.taskPanels.get(i);
            Task panelTask = taskExecutionPanel.getTask();
            // Tasks are compared by reference, not with equals.
            if (panelTask == task) {
                return taskExecutionPanel;
            }
        }
        return null;
    }

    private void addTask(Task task) {
        TaskExecutionPanel taskExecutionPanel = new TaskExecutionPanel(task, false);
        // prestarted is called before the row is added to the panel and named.
        taskExecutionPanel.prestarted();
        add(taskExecutionPanel, "wrap");
        taskExecutionPanel.setTaskName(task.toString());
        taskExecutionPanel.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, Color.gray));
        this.taskPanels.add(taskExecutionPanel);
    }
}
