/*
 * Shows the options for opening a document as checkboxes in a panel with a 5-pixel border;
 * isReadOnly reports whether the read-only box is ticked.
 */
package com.ixnodor.transform.design.ui;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel holding the options for opening a document.
 */
class NewFramePanel extends JPanel {
    JCheckBox openInNewFrameCheckBox = new JCheckBox("Open in new frame");
    JCheckBox openAsReadOnlyCheckBox = new JCheckBox("Open as read-only");
    
    NewFramePanel(boolean openInNewFrame) {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5, 5, 5, 5));
        // The new-frame box takes its initial ticked state from the constructor argument.
        openInNewFrameCheckBox.setSelected(openInNewFrame);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
        optionsPanel.add(openAsReadOnlyCheckBox, BorderLayout.WEST);
        add(optionsPanel, BorderLayout.WEST);
    }
    
    /**
     * Reads the checkbox when called, so it reflects the current state rather than the state at
     * construction.
     */
    boolean isReadOnly() {
        return openAsReadOnlyCheckBox.isSelected();
    }
}
