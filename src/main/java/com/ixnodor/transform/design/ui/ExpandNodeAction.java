/*
 * Action that expands the whole subtree under an element in the designer tree, using the root when
 * the explorer has no selection.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Expands every descendant of the selected element, or of the root when nothing is selected.
 */
class ExpandNodeAction extends ExtendedAction {
    final DesignerPanel designerPanel;


    ExpandNodeAction(DesignerPanel designerPanel, String string0, String string1) {
        super(string0, string1);
        this.designerPanel = designerPanel;
    
    }
    /**
     * A wait cursor is shown while the tree is expanded.
     */
    public void actionPerformed(ActionEvent event) {
        designerPanel.showWaitCursor(true);

        IDesignElement element = designerPanel.explorer.getSelectedElement();
        if (element == null) {
            // If the root is null as well, null is passed on to expandCollapseChildren.
            element = designerPanel.getRootElement();
        }

        // true asks for expanding rather than collapsing; the element itself is passed, not its
        // children.
        designerPanel.expandCollapseChildren(element, true);

        designerPanel.showWaitCursor(false);
    }

}
