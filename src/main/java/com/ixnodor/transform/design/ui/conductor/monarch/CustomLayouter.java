/*
 * A flow-graph layouter that lays out only once per request: layout does nothing until
 * setLayoutEnabled(true) is called, and after one run it clears the flag again, so later calls do
 * nothing until it is re-enabled.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import lt.monarch.graph.GraphView;

public class CustomLayouter extends FlowGraphLayouter {
	boolean layoutEnabled = false;
	
	public CustomLayouter(int horizontal, int vertical) {
		super(horizontal, vertical);
	}
	
	public void setLayoutEnabled(boolean enabled) {
		this.layoutEnabled = enabled;
	}
	
	public void layout(GraphView view) {
		if (layoutEnabled) {
			super.layout(view);
			layoutEnabled = false;
		}
	}
}
