package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.ui.FormulaComboBox;

/**
 * <tt>FormulaComboBox</tt> whose design context is supplied by a
 * <tt>MessageFlowFormulaDesignContextProvider</tt> built on a flow element panel.
 */
public class MessageFlowFormulaComboBox extends FormulaComboBox {
    /**
     * Flow element panel backing the design context.
     */
    protected AbstractFlowElementPanel serviceFlowElementPanel;

    /**
     * Create a new <tt>MessageFlowFormulaComboBox</tt> for the given
     * <tt>AbstractFlowElementPanel</tt>.
     */
    protected MessageFlowFormulaComboBox(AbstractFlowElementPanel serviceFlowElementPanel) {
        // The design context is built from the same panel kept in serviceFlowElementPanel.
        super(new MessageFlowFormulaDesignContextProvider(serviceFlowElementPanel), true);
        this.serviceFlowElementPanel = serviceFlowElementPanel;
    }
}
