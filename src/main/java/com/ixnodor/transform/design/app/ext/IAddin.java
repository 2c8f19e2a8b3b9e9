/*
 * Add-in lifecycle: init receives the application and reports success, and exit receives it again
 * at the end.
 */
package com.ixnodor.transform.design.app.ext;

public interface IAddin {
    public boolean init(IApplication app);
    public void exit(IApplication app);
}
