/*
 * Draws exception links in the flow graph as thin dashed light-red lines. It offers a single
 * ExceptionLinkPanel as their editor, built from the flow editor's root model and read-only flag.
 */
package com.ixnodor.transform.design.ui.conductor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.looks.LinkViewBase;

public class ExceptionLinkUI extends AbstractLinkUI {

    /**
     * A 1-wide line: 2 units on, 2 off, starting 2 units into the pattern.
     */
    private static final Stroke stroke = new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0F, new float[] { 2.0F, 2.0F }, 2.0F); 
    /**
     * Light red: full red, half green, half blue.
     */
    private static final Color color = new Color(0xFF, 0x80, 0x80);

    public LinkViewBase createView(GraphView graphView) {
        LinkViewBase linkView = super.createView(graphView);
        linkView.setStroke(stroke);
        linkView.setColor(color);
        return linkView;
    }

    protected LinkPanel[] getLinkPanels(FlowEditor flowEditor) {
        flowEditor.getContext();
        ExceptionLinkPanel panel = new ExceptionLinkPanel(flowEditor.getRootModel(), flowEditor.isReadOnly());
        // Repeats the help id that the panel's constructor already sets.
        panel.setHelpId("Configuring Exception Link");
        return new LinkPanel[] {panel};
    }

}
