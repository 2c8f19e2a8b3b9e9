/*
 * Handles a named menu item: handleItem runs it, updateItem returns COMMAND_* flags for its state,
 * and onHelp reports whether help was handled.
 */
package com.ixnodor.transform.design.app.ext;

public interface IMenuItemHandler {
    public int COMMAND_DISABLED=0;
    public int COMMAND_ENABLED=1;
    public int COMMAND_CHECKED=2;
    public int COMMAND_UNCHECKED=4;
    public void handleItem(String name);
    public int updateItem(String name);
    public boolean onHelp(String name);
}
