/*
 * Dialog panel that shows a single JHTMLTextLabel across its center; setLabelText passes text
 * straight to it, and checkValid and save always succeed because nothing is edited.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;

public class HTMLTextPanel extends DialogPanel {
    JHTMLTextLabel textLabel = new JHTMLTextLabel();
    public HTMLTextPanel() {
        init();
    }
    public void init() {
        setLayout(new BorderLayout());
        add(textLabel, BorderLayout.CENTER);
    }

    public boolean checkValid() {
        return true;
    }

    public boolean save() {
        return true;
    }
    public void setLabelText(String labelText) {
        textLabel.setText(labelText);
    }
}
