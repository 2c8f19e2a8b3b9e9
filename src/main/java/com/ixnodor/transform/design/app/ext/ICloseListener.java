package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.design.IDesignElement;

/**
 * canClose can veto closing an element; onClosed follows a completed close.
 */
public interface ICloseListener {
    public boolean canClose(IDesignElement elm);
    public void onClosed(IDesignElement elm);
}
