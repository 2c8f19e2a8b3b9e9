/*
 * Renders a composite flow element and holds a nested MessageFlowModelUI for the element's inner
 * flow model. setFlowElement builds a fresh model UI whenever the element changes. The
 * two-argument constructor bypasses that by calling the superclass directly, which keeps the model
 * UI it was given. makeCopy makes a shallow copy, derives a model UI for the new element from this
 * one plus its old-to-new mapping, and assigns it last.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.CompositeFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowModel;

import java.awt.Point;

/**
 * Subclass of <CODE>FlowElementUI.</CODE> This is responsible for rendering
 * a <CODE>CompositeFlowElement</CODE>.
 */
public class CompositeFlowElementUI extends BaseFlowElementUI {
    MessageFlowModelUI modelUI;

    /**
     * Constructor. Creates an Empty Object
     */
    public CompositeFlowElementUI() {
    }

    /**
     * Constructor with an existing model UI.
     *
     */
    public CompositeFlowElementUI(MessageFlowModelUI modelUI, CompositeFlowElement flowElm) {
        setModelUI(modelUI);
        super.setFlowElement(flowElm);
    }

    public void setFlowElement(FlowElement elm) {
        FlowElement prevElm = getFlowElement();
        super.setFlowElement(elm);
        // elm must be a CompositeFlowElement; the cast comes after the superclass has already
        // stored it.
        CompositeFlowElement cmp = (CompositeFlowElement) elm;
        // a different element gets a fresh model UI
        if (prevElm != elm) {
            modelUI = new MessageFlowModelUI(FlowElementManager.getFlowElementManager());
            modelUI.setModel(cmp.getCompositeFlowModel());
        }
    }


    public void setModelUI(MessageFlowModelUI modelUI) {
        this.modelUI = modelUI;
    }

    public MessageFlowModelUI getModelUI() {
        return modelUI;
    }
    
    public FlowElementUI makeCopy(FlowElement elm) {   
        try {
            CompositeFlowElement newElm = (CompositeFlowElement) elm;
            CompositeFlowElementUI copyUI = (CompositeFlowElementUI) makeShallowCopy();
            MessageFlowModel newModel = newElm.getCompositeFlowModel();
            MessageFlowModelUI newModelUI = new MessageFlowModelUI(modelUI, newModel, newElm.oldNewMapping);      
            copyUI.setFlowElement(newElm);
            // Assigned after setFlowElement, because that call swaps in a fresh model UI whenever
            // the element differs from the shallow copy's.
            copyUI.modelUI = newModelUI;
            if (position != null) {
                copyUI.position = new Point(position);
            }
            return copyUI;
        }
        catch (Exception e) {
            log.error("Error creating component: " + getClass().getName());
            log.debug("Stack Trace ", e);
        }
        return null; 
        
    }
}
