/*
 * Draws a directed element as a rectangular node with input, output and exception ports, labeled
 * with its display text and an icon that combines the element's image with a task icon. The task
 * icon defaults to an empty icon and can be replaced later without rebuilding the node.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.DirectedFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.DirectedRectangularNode;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.EscapedStringLiteral;

import javax.swing.Icon;

import lt.monarch.graph.view.looks.NodeViewBase;

public class DirectedFlowElementUI extends AbstractFlowElementUI {

  IconWithTask iconWithTask;
  static Icon empty = EmptyIcon.DEFAULT;
  Icon taskIcon = empty;

  public DirectedFlowElementUI() {
  }

  public NodeViewBase createView(FlowEditor editor) {
    DirectedFlowElement directedElm = (DirectedFlowElement)getFlowElement();
    DirectedRectangularNode node = new DirectedRectangularNode(editor.getGraphView(),
        directedElm, directedElm.getInputPort(),
                            directedElm.getOutputPort(),
                            directedElm.getExceptionPort());
    Icon icon = FlowElementManager.getFlowElementManager().getImage(elm);    
    String label = elm.getLabelForDisplay();
    // Escape sequences in the label are converted to their characters. If the text is not a valid
    // escaped literal, the raw label is kept.
    try {
      label = EscapedStringLiteral.toJavaString(label);
    }
    catch (IllegalValueException e) {
      // ignore.
    }
    iconWithTask = new IconWithTask(icon, taskIcon);
    node.setLabel(label, iconWithTask);
    super.setNodeView(node);
    return node;
  }

  /**
   * A null icon is replaced by the empty icon. iconWithTask is created only in createView, so this
   * method must be called after the view has been built.
   */
  protected void setActivityTaskIcon(Icon icon) {
    taskIcon = icon;
    if (taskIcon == null) {
      taskIcon = empty;
    }
    iconWithTask.setTaskIcon(taskIcon);
  }
}
