/*
 * An accessory panel for a FileSelector, with a checkbox to open the exported file and a button
 * that approves the chooser while recording that clipboard export was asked for. Callers read
 * isOpenExported and isExportToClipboard once the chooser returns.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.FileSelector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class QuickViewPanel extends JPanel {
    JCheckBox openExportedCheckBox = new JCheckBox("Open Exported File");
    JButton exportToClipboardButton = new JButton("Export to Clipboard");
    /**
     * Set only by the button and never reset here, so once clicked it stays true for the life of
     * the panel.
     */
    boolean exportToClipboard;

    public QuickViewPanel(final FileSelector chooser, boolean openExported) {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5,5,5,5));
        openExportedCheckBox.setSelected(openExported);
        add(openExportedCheckBox, BorderLayout.WEST);
        add(exportToClipboardButton, BorderLayout.EAST);

        exportToClipboardButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before approveSelection so the flag is already true when the chooser closes
                // and the caller reads it.
                exportToClipboard = true;
                chooser.approveSelection();
            }
        });
    }

    boolean isOpenExported() {
        return openExportedCheckBox.isSelected();
    }


    public boolean isExportToClipboard() {
        return exportToClipboard;
    }
}
