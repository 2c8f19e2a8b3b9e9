/*
 * Callback that receives an ApplicationEvent whose id tells which design element state change
 * happened.
 */
package com.ixnodor.transform.design.app.ext;

public interface ApplicationListener {
    public void onDesignElementStateChanged(ApplicationEvent evt);
}
