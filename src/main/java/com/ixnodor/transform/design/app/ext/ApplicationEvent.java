/*
 * Event whose source is the application, carrying one of three numeric ids for a design element
 * being created, opened or closed, and the root element affected.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.IDesignElement;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

    public static final int DESIGN_ELEMENT_CREATED = 201;
    public static final int DESIGN_ELEMENT_OPENED = 202;
    public static final int DESIGN_ELEMENT_CLOSED = 203;

    /**
     * Holds one of the DESIGN_ELEMENT_* codes as passed in; the constructor accepts any int.
     */
    int id;
    IDesignElement root;

    public ApplicationEvent(IApplication app, int id, IDesignElement root) {
        super(app);
        this.id = id;
        this.root = root;
    }

    public int getId() {
        return id;
    }

    public IDesignElement getRoot() {
        return root;
    }
}
