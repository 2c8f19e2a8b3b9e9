/*
 * Design element view for unrecognized files that relies on the base file view and also keeps the
 * element it was given.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;

public class UnrecognizedFileDesignElementUI extends FileDesignElementUI {
    private IDesignElement designElement;
    
    protected void setDesignElement(IDesignElement designElement) {
        super.setDesignElement(designElement);
        this.designElement = designElement;
    }
    
}
