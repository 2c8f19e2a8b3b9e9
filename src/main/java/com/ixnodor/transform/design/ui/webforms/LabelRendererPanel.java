/*
 * Shows the inherited renderer label and combo box side by side in a transparent inner panel, and
 * passes the combo box to the table format UI's addModificationListener.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.swing.TableLayout;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class LabelRendererPanel extends RendererPanel {
    JPanel basePanel = new JPanel();

    public LabelRendererPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        super(webFormsTableFormatUI);

            initUI();

    }

    void initUI() {
        basePanel.setOpaque(false);
        // A one-by-one grid makes the inner panel fill this whole renderer.
        setLayout(new GridLayout(1,1));
        add(basePanel);
        double[][] tableLayoutInfo =
            {
                {
                    12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
                    12.0
                },
                {
                    12.0, TableLayout.PREFERRED, 12.0
                }
            };
        basePanel.setLayout(new TableLayout(tableLayoutInfo));
        basePanel.add(rendererLabel, "1,1");
        basePanel.add(rendererComboBox, "3,1");
        // The combo box is handed to addModificationListener on the table format UI that was
        // passed to the constructor.
        webFormsTableFormatUI.addModificationListener(rendererComboBox);
    }

    @Override
    public boolean save() {
        return true;    
    }

    @Override
    public boolean checkValid() {
        return true;   
    }
}
