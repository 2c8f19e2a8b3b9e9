/*
 * Tabbed properties dialog, modal by default, that passes setFlowElement and updateFlowElement to
 * each FlowElementPanel in the order the panels were added.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

public class FlowElementPropertiesDialog extends JVTabbedDialog {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor");

    public FlowElementPropertiesDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
    }
    public FlowElementPropertiesDialog(Frame frame) {
        this(frame, "Properties", true);
    }

    /**
     * Records the panel so it takes part in the element updates, and also adds it as a tab.
     */
    void addPanel(FlowElementPanel panel) {
        panels.add(panel);
        super.addPanel(panel);
    }

    public void setFlowElement(FlowElement elm) {
        for (int i = 0; i < panels.size(); ++i) {
            FlowElementPanel panel = (FlowElementPanel) panels.get(i);
            panel.setFlowElement(elm);
        }
    }

    /**
     * Stops at the first panel that returns false, so later panels are not written and the dialog
     * reports failure.
     */
    public boolean updateFlowElement() {
        for (int i = 0; i < panels.size(); ++i) {
            FlowElementPanel panel = (FlowElementPanel) panels.get(i);
            if (!panel.updateFlowElement()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the size between 600x575 and 800x775, then packs and centres the dialog over its
     * parent before showing it.
     */
    public boolean showDialog() {
        setMinimumSize(new Dimension(600, 575));
        setMaximumSize(new Dimension(800, 775));
        pack();
        setLocationRelativeTo(getParent());
        return super.showDialog();
    }
    
    ArrayList panels = new ArrayList();
    boolean ok = false;

}
