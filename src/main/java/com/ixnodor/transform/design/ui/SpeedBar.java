/*
 * A toolbar that starts non-floatable; its setFloatable and setMargin overrides pass straight
 * through to JToolBar.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Insets;

import javax.swing.JToolBar;

public class SpeedBar extends JToolBar {
    private Insets insets;

    public SpeedBar() {
        setFloatable(false);
    }

    @Override
    public void setFloatable(boolean b) {
        super.setFloatable(b);
    }

    @Override
    public void setMargin(Insets insets) {
        super.setMargin(insets);
    }
}
