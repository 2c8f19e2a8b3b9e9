/*
 * Presents a custom step with one code panel and adds an Edit Code context-menu action to the
 * inherited actions. The action syncs the property pane, then opens the condition dialog on the
 * element's current code. On a non-null result it parses the text through the root model, stores
 * it and fires a modification event. The property pane is shown again in a finally block, even if
 * the dialog throws.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.CustomFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class CustomFlowElementUI extends DirectedFlowElementUI {

	@Override
	protected FlowElementPanel[] getFlowElementPanels(
			FlowEditor flowEditor) {
		return new FlowElementPanel[] { new CustomElementPanel(flowEditor) };
	}

	@Override
	public Action[] getContextMenuActions(final FlowEditor editor) {
		Action editConditionAction = new ExtendedAction("Edit Code", "/images/formulaedit16.gif") {
		    {
		        // The help id is the element's type followed by " Activity".
		        setHelpId(getFlowElement().getType() + " Activity");
		    }
			public void actionPerformed(ActionEvent e) {
				CustomFlowElement customFlowElement = (CustomFlowElement) getFlowElement();
				updatePropertyPane();
				try {
					String formulaText = showConditionDialog(CustomFlowElementUI.this, customFlowElement.getCodeString(), editor);
					if (formulaText != null) {
						ProcessMessageFlowModel rootModel = editor.getRootModel();
						Formula formula = rootModel.toFormula(formulaText);
						customFlowElement.setCode(formula);
						editor.fireDesignElementModified();
					}
				}
				finally {
					showPropertyPane();
				}
			}
		};
		return (Action[]) ArrayUtils.add(new Action[]{editConditionAction}, super.getContextMenuActions(editor));
	}

}
