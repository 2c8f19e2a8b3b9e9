/*
 * Groups the message window and the task list into one vertical window group named "Output",
 * registering the message window first with "alt 2" and the task list second with "alt 3", and
 * leaves the group unpinned. The show and visibility methods pick a child window by a fixed name
 * string, and setTaskList hands new task data to the task list UI.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.app.ext.IOutputWindow;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class OutputWindow extends AbstractWindowGroup implements IOutputWindow {
    MessageWindow messageWindow;
    TaskListUI taskUI;

    public static final String OUTPUT_PANE = "Output";

    OutputWindow(DesignerUIComponent designerUIComponent) {
        super(OUTPUT_PANE, SwingConstants.VERTICAL);
        taskUI = new TaskListUI(designerUIComponent);
        messageWindow = new MessageWindow(designerUIComponent);

        addWindow(messageWindow.getWindowName(), "alt 2", messageWindow);
        addWindow(taskUI.getWindowName(), "alt 3", taskUI);
        setPinned(false);
    }

    MessageWindow getMessageWindow() {
        return messageWindow;
    }

    /**
     * May be called from any thread, because the task list is passed to the TaskListUI inside
     * invokeLater, so the UI update runs on the event dispatch thread; the parameter is final so
     * the anonymous Runnable can capture it.
     */
    public void setTaskList(final DesignerTaskList taskList) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                taskUI.setTaskList(taskList);
            }
        });
    }

    void showTaskListWindow(boolean value) {
        setWindowVisible("Errors", value);
    }

    void showMessageWindow(boolean value) {
        setWindowVisible("Message", value);
    }

    /**
     * True only when the selected window's name is exactly "Errors"; calling equals on the literal
     * makes a null selection give false instead of throwing.
     */
    boolean isTaskVisible() {
        return "Errors".equals(getSelectedWindow());
    }

    boolean isMessageVisible() {
        return "Message".equals(getSelectedWindow());
    }


}
