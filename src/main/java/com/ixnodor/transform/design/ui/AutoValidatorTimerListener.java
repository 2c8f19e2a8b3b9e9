package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoValidatorTimerListener implements ActionListener {

	final DesignerPanelAutoValidator validator;

	AutoValidatorTimerListener(DesignerPanelAutoValidator validator) {
		this.validator = validator;
	}

	/**
	 * Runs every second; validates only with a selection whose UI reports NOT_EDITING.
	 * Exceptions are printed so one failure does not stop the timer.
	 */
	public void actionPerformed(ActionEvent e) {
		IDesignElement selElm = validator.designerPanel.explorer.getSelectedElement();
		IDesignElementUI selElmUI = validator.designerPanel.elementPanel.getDesignElementUI();
		if (selElm != null && selElmUI != null) {
			if (selElmUI.getEditingState() == IDesignElementUI.NOT_EDITING) {
				try {
					validator.onBuildValidateElementQuick();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
}
