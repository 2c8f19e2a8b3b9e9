/*
 * Callback for a renderer selection change; it receives the selected renderer's name as text.
 */
package com.ixnodor.transform.design.ui.webforms;

public interface RendererChangeListener{
	public void rendererChanged(String rendererType);
}
