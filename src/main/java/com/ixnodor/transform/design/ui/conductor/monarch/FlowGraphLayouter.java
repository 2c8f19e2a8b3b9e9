/*
 * Graph layouter that runs a new FlowLayoutEngine on each call, with horizontal and vertical gaps
 * (20 and 30 by default) scaled by the view's current zoom factor.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.GraphLayouter;
import lt.monarch.graph.view.utils.ZoomingUtilities;

public class FlowGraphLayouter implements GraphLayouter {
    protected final int hGap;
    protected final int vGap;

    public FlowGraphLayouter(int hG, int vG) {
        hGap = hG;
        vGap = vG;
    }

    public FlowGraphLayouter() {
        this(20, 30);
    }

    public void layout(GraphView view) {
        FlowLayoutEngine engine =
            new FlowLayoutEngine(view, ZoomingUtilities.zoom(hGap, view.getZoomFactor()), ZoomingUtilities.zoom(vGap, view.getZoomFactor()));
        engine.run();
    }
}
