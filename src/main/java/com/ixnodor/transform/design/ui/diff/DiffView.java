package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.IDesignElement;

import java.awt.BorderLayout;

import javax.swing.JPanel;

abstract class DiffView extends JPanel
{
    /**
     * Subclasses add their components into this BorderLayout.
     */
    protected DiffView()
    {
        setLayout(new BorderLayout());
    }

    public abstract void select(Object selection, String originator);

    /**
     * If this view is tied to a single diff element, get the element.
     */
    public IDesignElement getDesignElement1()
    {
        // Null means the view is not tied to one element. Single-element views override both
        // getters.
        return null;
    }

    /**
     * If this view is tied to a single diff element, get the element.
     */
    public IDesignElement getDesignElement2()
    {
        return null;
    }

    public abstract void select(DiffMessage dm);

    public abstract String getViewName();
}
