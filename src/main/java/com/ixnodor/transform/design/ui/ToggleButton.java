/*
 * Borderless button without focus painting that switches between two looks by its expanded flag:
 * expanded shows a faded expand icon that brightens on rollover, and collapsed shows the close
 * icon, each with its own tooltip.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ImageUtils;

import javax.swing.JButton;

class ToggleButton extends JButton {
    boolean expanded = false;

    ToggleButton() {
        setBorder(null);
        setRequestFocusEnabled(false);
        setFocusPainted(false);
        // Sets the collapsed look at construction.
        updateButton();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateButton();
    }

    void updateButton() {
        if (expanded) {
            setIcon(ImageUtils.getImage("/images/expandfaded.gif", this));
            setRolloverIcon(ImageUtils.getImage("/images/expandnormal.gif", this));
            setToolTipText("Show Source Format");
        } else {
            setIcon(ImageUtils.getImage("/images/close16.gif", this));
            setRolloverIcon(ImageUtils.getImage("/images/close16.gif", this));
            setToolTipText("Hide Source Format");
        }
    }
}
