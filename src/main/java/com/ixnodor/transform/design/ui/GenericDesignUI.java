package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 * A generic design element UI to handle design elements
 * that do not have specific UIs.
 * 
 */
public class GenericDesignUI extends DesignElementUI {

    JLabel label = new JLabel();

    public GenericDesignUI() {
        super();
        setLayout( new GridLayout( 1, 1 ) );
        add( label );
    }

    /**
     * Called once a design element has been set; revalidates the layout.
     * @param designElement the design element
     */
    protected void setDesignElement( IDesignElement designElement ) {
        // The label is never filled and the element is not kept; this only re-lays out the panel.
        validate();
    }
}
