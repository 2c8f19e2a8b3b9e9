/*
 * Gives a throw element its graph view, its property panel and a short summary text. The view is a
 * rounded node with one input pin on the element's input port, showing the display label as its
 * body text. The only property panel is a ThrowFlowElementPanel bound to the parent editor's root
 * model.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ThrowFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.RoundedNodeView;

import lt.monarch.graph.view.looks.NodeViewBase;

public class ThrowFlowElementUI extends ControlFlowElementUI {

  public NodeViewBase createView(FlowEditor editor){
   ThrowFlowElement elm = (ThrowFlowElement)getFlowElement();
   RoundedNodeView node = new RoundedNodeView(editor.getGraphView(), elm);
   node.setInputPin(elm.getInputPort(), elm.getInputPort().getLabel());
    node.setBodyText(elm.getLabelForDisplay());
   super.setNodeView(node);
   return node;
 }
  @Override
  protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        return new FlowElementPanel[]{
            new ThrowFlowElementPanel(getParentEditor().getRootModel())
        };
    }

  /**
   * For an input variable named "err" this gives "Throw 'err'". A null name gives "Throw 'null'",
   * because Java string concatenation renders null that way.
   */
  public String getDescriptiveInfo() {
    ThrowFlowElement flowElm = (ThrowFlowElement)getFlowElement();
    return "Throw '" + flowElm.getInputVariableName() + "'";
  }

}
