/*
 * Defines what a message flow editor offers over its graph view: selecting, hiding, copying,
 * deleting and pasting flow elements, boxing several elements into one and unboxing them back into
 * a list, and structuring a selection by a flow type name or undoing that for a structured
 * element. The hide, copy, delete, box and unbox operations each come in one form that acts on the
 * current selection and one that takes explicit elements. It also gives access to the model and
 * its UI, the graph and editor panels, zoom, settings, the design context, read-only state and
 * change notification. Through getRootEditor and getRootModel, callers reach the top-level editor
 * and process model.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.DesignUIContext;

import java.awt.Point;
import java.util.List;

import javax.swing.JPanel;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.swing.GraphPanel;
import lt.monarch.graph.view.NodeView;

public interface FlowEditor {
    public boolean selectFlowElement(FlowElement elm);
    public void hideSelection();
    public void hide(FlowElement fe);
    public void hide(List fes);
    public void copySelection();
    public void copy(FlowElement fe);
    public void copy(List fes);
    public void deleteSelection();
    public void delete(FlowElement fe);
    public void paste();
    public FlowElement boxSelection();
    public FlowElement box(List fes);
    public List unboxSelection();
    public List unbox(List fes);
    public List unbox(FlowElement fe);
    public GraphView getGraphView();
    public MessageFlowModel getModel();
    public MessageFlowModelUI getModelUI();
    public GraphPanel getGraphPanel();
    public JPanel getEditorPanel();
    public void flowElementChanged(FlowElement elm);
    public void linkChanged(Link link);
    public int getZoomFactor();
    public void setZoomFactor(int zoomFactor);
    public ProcessMessageFlowModel getRootModel();
    public void addNewFlowElement(FlowElement elm, Point loc);
    public DesignUIContext getContext();
    public MessageFlowSettings getSettings();
    public NodeView getViewFor(FlowElement elm);
    public FlowElement structureSelection(String flowType);
    public List unStructureElement(AbstractStructuredFlowElement structuredFlow);
    public boolean isReadOnly();
    public void fireDesignElementModified();
    public MessageFlowUI getMessageFlowUI();
    public void delete(Link link);
    public FlowEditor getRootEditor();
}
