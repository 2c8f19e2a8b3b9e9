/*
 * Abstract base for control-flow element UIs; its icon setter ignores the given icon.
 */
package com.ixnodor.transform.design.ui.conductor;

import javax.swing.Icon;

public abstract class ControlFlowElementUI extends AbstractFlowElementUI {

	public ControlFlowElementUI() {
	}

	protected void setActivityTaskIcon(Icon activityTaskIcon) {
	}
}
