/*
 * Wraps one component in a 1x1 grid so it fills the panel, and reports a preferred size kept
 * between the panel's minimum and maximum sizes.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class MaxMinPanel extends JPanel
{
    public MaxMinPanel(Component cmp)
    {
        this.cmp = cmp;
        setLayout(new GridLayout(1, 1));
        add(cmp);
    }

    /**
     * Sizes the child to the first estimate and then asks again, because a child whose preferred
     * height depends on its width reports the right height only once it has that width.
     */
    public Dimension getPreferredSize()
    {
        Dimension dim = computePref();
        //set size to pref
        cmp.setSize(dim.width, dim.height);
        dim = computePref();
        return dim;
    }

    Dimension computePref()
    {
        Dimension dim = super.getPreferredSize();
        Dimension dimMin = super.getMinimumSize();
        Dimension dimMax = super.getMaximumSize();
        int width = Math.min(Math.max(dim.width, dimMin.width), dimMax.width);
        int height = Math.min(Math.max(dim.height, dimMin.height), dimMax.height);
        return new Dimension(width, height);
    }

    Component cmp;
}
