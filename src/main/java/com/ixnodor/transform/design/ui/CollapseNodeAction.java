/*
 * Swing action bound to the designer panel. Each time it is triggered, it reads the explorer's
 * selection and asks the panel to collapse that element's children.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Collapses every descendant of the selected element, or of the root when nothing is selected. No
 * wait cursor is shown.
 */
class CollapseNodeAction extends ExtendedAction {
    final DesignerPanel designerPanel;


    /**
     * The two tokens are passed unchanged to ExtendedAction.
     */
    CollapseNodeAction(DesignerPanel designerPanel, String token1, String token2) {
        super(token1, token2);
        this.designerPanel = designerPanel;
    
    }
    public void actionPerformed(ActionEvent event) {
        // The selection is read fresh on every trigger and never cached, so the action always
        // follows the explorer's current state.
        IDesignElement element = designerPanel.explorer.getSelectedElement();
        if (element == null) {
            element = designerPanel.getRootElement();
        }

        designerPanel.expandCollapseChildren(element, false);
    }

}
