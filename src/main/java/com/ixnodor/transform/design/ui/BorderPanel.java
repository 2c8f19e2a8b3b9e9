/*
 * Left-aligned flow panel holding at most one validation panel at a time, with a fixed 75 by 75
 * preferred size while empty.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class BorderPanel extends JPanel {
    public BorderPanel() {
	setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    JPanel child;

    public Dimension getPreferredSize() {
        if ( child == null ) {
            return new Dimension(75,75);
        }
        return super.getPreferredSize();
    }

    /**
     * Replaces the current child; null just empties the panel before it is repainted and laid out
     * again.
     */
    public void setValidationPanel( JPanel pnl ) {
        if ( child != null ) {
            remove(child);
        }
        child = pnl;
        if ( child != null ) {
            add(child);
        }
        repaint();
        validate();
    }

}
