/*
 * Validates the explorer's selected element during normal editing and publishes the results to the
 * task list, message window and status bar. Two triggers call onBuildValidateElementQuick. One is
 * a location-change listener limited to one run per THRESHOLD ms. The other is a one-second Swing
 * timer that fires only while the selected element's UI reports NOT_EDITING. lastCheck, shared
 * with the location listener, holds the time of the latest run.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;

import java.io.PrintWriter;

import javax.swing.Timer;

class DesignerPanelAutoValidator {
	final DesignerPanel designerPanel;
	/**
	 * Set at the start of every run that a build does not skip, even when there is no root or
	 * selection; it stays 0 until the first such run.
	 */
	long lastCheck;
	final static long THRESHOLD = 4000;
	
	DesignerPanelAutoValidator(DesignerPanel panel) {
		this.designerPanel = panel;
		this.lastCheck = 0;
		init();
	}
	
	void init() {
		this.designerPanel.elementPanel.addElementLocationSelectionListener(new AutoValidatorLocationListener(this));
		//Add a timer
		Timer timer = new Timer(1000, new AutoValidatorTimerListener(this));
		timer.setRepeats(true);
		timer.start();
	}

	final void onBuildValidateElementQuick() {
		// Validate All's thread and the Build menu's background tasks write to the message window
		// and wait for this event thread while they hold its writer: writing here now would hang.
		Thread buildThread = designerPanel.buildThread;
		if ((buildThread != null && buildThread.isAlive()) || !designerPanel.backgroundTasks.isEmpty()) {
			return;
		}
		this.lastCheck = System.currentTimeMillis();
		IDesignElement root = designerPanel.getRootElement();
		if (root != null) {
			IDesignElement selElm = designerPanel.explorer.getSelectedElement();
			if (selElm != null) {
				PrintWriter outputStream = designerPanel.getMessageWindow().getOutputWriter();
				PrintWriter errorStream = designerPanel.getMessageWindow().getErrorWriter();
				ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(root, outputStream, errorStream);
				listener.setCurrentElement(selElm);
				selElm.validate(listener);
				// Stores the tasks against the selected element, then gives the output window the
				// task list so it can show them.
				designerPanel.designerTaskList.setValidationTasks(selElm, listener.getTasks());
				designerPanel.outputWindow.setTaskList(designerPanel.designerTaskList);
				
				int errs = listener.getErrorCount();
				int warnings = listener.getWarningCount();
				
				DesignElementUI selElmUI = (DesignElementUI) designerPanel.elementPanel.getDesignElementUI();
				selElmUI.recomputeTask();
				
				// Only errors are reported. With 2 errors and 1 warning, the line reads "2
				// error(s) and 1 warning(s) during validation.". Warnings alone print nothing and
				// leave the status text unchanged.
				if (errs != 0) {
					String errStr = errs + " error(s) and " + warnings + " warning(s) during validation.";
					errorStream.println(errStr);

					designerPanel.showTaskListWindow(true);
					designerPanel.setStatusText(errStr, com.ixnodor.transform.design.ui.DesignerPanel.getImage("/images/error.gif"));
				}
			}
		}
	}
}
