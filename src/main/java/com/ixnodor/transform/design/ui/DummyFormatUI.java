package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

/**
 * This is used for the formats which can't be opened in a UI
 */
public class DummyFormatUI extends DesignElementUI {

    private void jbInit() throws Exception {
    }

    /**
     * Nothing is loaded, and updates always report success.
     */
    protected void setDesignElement(IDesignElement designElement) {
    }

    public boolean updateDesignElement() {
        return true;
    }
}
