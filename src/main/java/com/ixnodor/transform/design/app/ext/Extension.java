/*
 * Named action contributed to the application, registered through IApplication.addExtensionPoint,
 * with an enabled flag and run to start it.
 */
package com.ixnodor.transform.design.app.ext;

public interface Extension {
    public Object getName();
    public Object getDisplayName();
    public boolean isEnabled();
    public void run();
}
