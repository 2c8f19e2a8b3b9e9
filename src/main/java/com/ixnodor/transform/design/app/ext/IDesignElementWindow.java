package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.ui.IDesignElementUI;

/**
 * Gives access to the UI of the design element being shown.
 */
public interface IDesignElementWindow {
    public IDesignElementUI getDesignElementUI();

}
