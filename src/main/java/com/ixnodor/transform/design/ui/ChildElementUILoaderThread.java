/*
 * Runs once over the root's direct children. For each child it asks the designer's UI manager for
 * that child's UI, then passes the child to the panel's loadUIElements.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

/**
 * Builds the UI objects for each direct child of the root on a background thread.
 */
class ChildElementUILoaderThread extends Thread {
    final DesignerPanel designerPanel;
    private final IDesignElement root;


    /**
     * Keeps the panel and the root only. The thread is not started here, so the caller must call
     * start.
     */
    ChildElementUILoaderThread(DesignerPanel designerPanel, IDesignElement element1) {
        this.designerPanel = designerPanel;
        root = element1;
    
    }
    public void run() {
        // The child count is re-read on every pass.
        for (int i = 0; i < root.getChildCount(); i++) {
            try {
                // A failure on one child is caught below, and the loop goes on to the next child.
                IDesignElement elm = root.getChild(i);
                if (elm != null)
                    designerPanel.designer.getUIManager().getDesignElementUI(elm);
                designerPanel.loadUIElements(elm);
            }
            catch (Throwable t) {

            }
        }

    }

}
