/*
 * Timer callback that runs the validator's quick validation on every tick where an element is
 * selected and its UI reports NOT_EDITING.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer tick that validates while the selected element's UI is in editing state 2.
 */
class ValidationTimerListener implements ActionListener {
    final SelectedElementAutoValidator autoValidator;


    ValidationTimerListener(SelectedElementAutoValidator autoValidator) {
        this.autoValidator = autoValidator;
    
    }
    public void actionPerformed(ActionEvent e) {
        IDesignElement selElm = autoValidator.designerPanel.explorer.getSelectedElement();
        IDesignElementUI selElmUI = autoValidator.designerPanel.elementPanel.getDesignElementUI();
        // No THRESHOLD check here, so validation runs on every qualifying tick. Each run also
        // pushes back location-triggered validation.
        if(selElm != null && selElmUI != null && selElmUI.getEditingState() == IDesignElementUI.NOT_EDITING){
            try {
                // Exceptions are printed and caught here, so a failing validation does not escape
                // the tick, and the next tick tries again.
                autoValidator.onBuildValidateElementQuick();
            }
            catch (Exception t) {
                t.printStackTrace();
            }
        }
        
    }

}
