/*
 * Default handler whose items do nothing, always report COMMAND_ENABLED and never handle help.
 */
package com.ixnodor.transform.design.app.ext;

public class IMenuItemHandlerAdapter implements IMenuItemHandler {
	public void handleItem(String name) { }
	public int updateItem(String name) { return COMMAND_ENABLED; }
	public boolean onHelp(String name){ return false; }
}
