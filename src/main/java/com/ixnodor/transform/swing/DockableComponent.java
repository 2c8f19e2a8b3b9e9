/*
 * Declares one accessor through which implementers hand out an AWT Component.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;

public interface DockableComponent {

	Component getPrimaryComponent();
}
