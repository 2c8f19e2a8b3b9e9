/*
 * Supplies the editor view, property panels and context menu for a conditional flow element.
 * createView draws a diamond node wired to the element's input port and to its true and false
 * output ports. getFlowElementPanels offers one condition panel. The context menu puts an
 * edit-condition action ahead of the inherited actions; that action turns the dialog text into a
 * formula through the editor's root model and notifies the editor.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.IfFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowDiamondNode;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

import lt.monarch.graph.view.looks.NodeViewBase;

public class IfFlowElementUI extends AbstractFlowElementUI {

	/**
	 * The yes port goes on the left pin and the no port on the right. The node is registered with
	 * the base class before returning, so later base-class calls work on this diamond.
	 */
	public NodeViewBase createView(final FlowEditor editor) {
        IfFlowElement elm = (IfFlowElement)getFlowElement();

        FlowDiamondNode node = new FlowDiamondNode(editor.getGraphView(), elm, elm.getLabelForDisplay());
        node.setInputPin(elm.getInputPort(), "in");
        node.setRightPin(elm.getNoOutputPort(), "false");
        node.setLeftPin(elm.getYesOutputPort(), "true");

        super.setNodeView(node);

		return node;
	}

    @Override
	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
	    return new FlowElementPanel[] {
		    new IfConditionPanel(flowEditor)
		};
	}

    /**
     * The body is empty, so icon changes passed here leave the diamond node as it is.
     */
    @Override
	protected void setActivityTaskIcon(Icon icon) {
	}

    @Override
	public Action[] getContextMenuActions( final FlowEditor editor ) {
       Action editConditionAction = new ExtendedAction("Edit Condition", "/images/formulaedit16.gif") {
            {
                // The help id is the element type followed by " Activity".
                setHelpId( getFlowElement().getType() + " Activity" );
            }

		    public void actionPerformed(ActionEvent e) {
		        IfFlowElement ifModel = (IfFlowElement) getFlowElement();

		        // The property pane is updated before the dialog opens. It is shown again in the
		        // finally block, so it comes back even when the dialog or formula parsing throws.
		        // A null dialog result leaves the condition unchanged and fires no modification
		        // event.
		        updatePropertyPane();
		        try {
    		        String conditionString = showConditionDialog(IfFlowElementUI.this, ifModel.getConditionString(), editor);
                    if( conditionString != null ) {
                        Formula formula = editor.getRootModel().toFormula( conditionString );
                        ifModel.setCondition(formula);
                        editor.fireDesignElementModified();
                    }
		        } finally {
		            showPropertyPane();
		        }
		    }
        };

        // The trailing null entry separates this action from the inherited ones
        return (Action[]) ArrayUtils.add( new Action[]{editConditionAction, null}, super.getContextMenuActions(editor) );
	}

}
