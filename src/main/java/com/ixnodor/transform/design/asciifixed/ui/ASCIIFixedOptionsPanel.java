/*
 * Wraps a MessageOptionsPanel in a titled border inside a DialogPanel labelled "Import Options",
 * with a preferred size of 425 by 175. save and checkValid always return true, so this panel never
 * blocks its host. Callers read the chosen batch mode and record grouping through the two
 * pass-through getters.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.border.TitledBorder;

public class ASCIIFixedOptionsPanel extends DialogPanel {
    MessageOptionsPanel messageOptionsPanel = new MessageOptionsPanel();

    public ASCIIFixedOptionsPanel() {
        init();
        setPreferredSize(new Dimension(425, 175));
    }

    public void init() {
        double[][] tableLayoutInfo = {
            {12, TableLayout.FILL, 12},
            {12, TableLayout.FILL, 12} //rows
        };
        setLayout(new TableLayout(tableLayoutInfo));
        messageOptionsPanel.setBorder(new TitledBorder("Message Options"));
        add(messageOptionsPanel, "1,1");
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }


    public String getDisplayName() {
        return "Import Options";
    }

    public boolean isRecordGroup() {
        return messageOptionsPanel.isRecordGroup();
    }

    public boolean isBatchMode()   {
        return messageOptionsPanel.isBatchMode();
    }
}
