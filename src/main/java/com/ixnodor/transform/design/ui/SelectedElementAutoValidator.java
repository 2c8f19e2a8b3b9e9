/*
 * Runs a quick validation of the explorer's selected element from two sources, both ending in
 * onBuildValidateElementQuick. One is a LocationChangeValidationListener on the element panel,
 * throttled by lastCheck and THRESHOLD. The other is a repeating one-second Swing Timer whose
 * ValidationTimerListener runs only while the element UI reports NOT_EDITING. Each run writes to
 * the message window and replaces the selection's validation tasks, and when there are errors it
 * opens the task list.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;

import java.io.PrintWriter;

import javax.swing.Timer;

/**
 * Validates the selected element in two cases: on a location change, at most once per THRESHOLD,
 * and on every one-second timer tick while it is being edited.
 */
class SelectedElementAutoValidator {
    
    /**
     * Time of the last run in ms from System.currentTimeMillis. It is set by the constructor and
     * onBuildValidateElementQuick and read by LocationChangeValidationListener.
     */
    long lastCheck;
    /**
     * Minimum gap of 4000 ms between location-triggered validations.
     */
    final static long THRESHOLD = 4 * 1000;
    final DesignerPanel designerPanel;


    SelectedElementAutoValidator(DesignerPanel designerPanel) {        
        this.designerPanel = designerPanel;
        // Zero lets the first location change validate at once.
        lastCheck = 0;
        // init registers on designerPanel.elementPanel, so that field must already be set when
        // this constructor runs.
        init();
    }

    void init() {
        
        designerPanel.elementPanel.addElementLocationSelectionListener(new LocationChangeValidationListener(this));
                
        // A Swing Timer fires on the event dispatch thread, so the validation below updates the UI
        // from there.
        Timer timer = new Timer(1000, new ValidationTimerListener(this));
        timer.setRepeats(true);
        timer.start();
    }
    
    final void onBuildValidateElementQuick() {
        // Stamped before the null checks, so even a call that finds nothing to validate restarts
        // the throttle window.
        lastCheck = System.currentTimeMillis();

    IDesignElement root = designerPanel.getRootElement();
    if (root != null) {
        IDesignElement selElm = designerPanel.explorer.getSelectedElement();
        if (selElm != null) {
            PrintWriter outputStream = designerPanel.getMessageWindow().getOutputWriter();
            PrintWriter errorStream = designerPanel.getMessageWindow().getErrorWriter();
            // The listener gets the root and the message window's output and error writers, then
            // has the selection set as current element; it collects the tasks and the counts.
            ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(root, outputStream, errorStream);
            listener.setCurrentElement(selElm);
            selElm.validate(listener);

            // The task list is replaced before the counts are read. Warnings alone never open the
            // task window or change the status line.
            designerPanel.designerTaskList.setValidationTasks(selElm, listener.getTasks());
            designerPanel.outputWindow.setTaskList(designerPanel.designerTaskList);

            int errs = listener.getErrorCount();
            int warnings = listener.getWarningCount();
            ((DesignElementUI)designerPanel.elementPanel.getDesignElementUI()).recomputeTask();
            if (errs != 0) {
                // For example, 2 errors and 1 warning give "2 error(s) and 1 warning(s) during
                // validation."
                String errStr = errs + " error(s) and " + warnings + " warning(s) during validation.";
                errorStream.println(errStr);
                designerPanel.showTaskListWindow(true);
                designerPanel.setStatusText(errStr, DesignerPanel.getImage("/images/error.gif"));

            }
        }//IF Selected Element not null
    }
    }


}
