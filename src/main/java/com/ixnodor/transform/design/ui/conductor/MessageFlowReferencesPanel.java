/*
 * Wraps the reference list panel in a dialog page, with a toolbar whose add, remove, move-up and
 * move-down actions each call the matching list panel method. Callers pass the references and the
 * project scope through to the list panel, and save copies the edited rows back into the
 * references. checkValid accepts any state.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.conductor.MessageFlowReferences;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

public class MessageFlowReferencesPanel extends DialogPanel {
	MessageFlowReferenceListPanel flowReferenceListPanel;
	ActionToolBar toolBar = new ActionToolBar();
	ExtendedAction addAction, removeAction, upAction, downAction;
	public MessageFlowReferencesPanel (boolean readOnly) {
		super();
		// readOnly is passed on to the list panel, and turns the toolbar's actions off.
		flowReferenceListPanel = new MessageFlowReferenceListPanel(readOnly);
		setHelpId("Message Flow References");
		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(flowReferenceListPanel);
		addButtons();
		// This runs after addButtons so that all four actions exist before they are enabled or
		// disabled; in read-only mode every action is turned off.
		toolBar.enableAllActions(!readOnly);
	}
	
	public String getDisplayName() {
		return "References";
	}
	public boolean save() {
		// The result of updateReferences is ignored, and saving always reports success.
		flowReferenceListPanel.updateReferences();
		return true;
	}
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	public void setMessageFlowReferences(MessageFlowReferences messageFlowReferences) {
		flowReferenceListPanel.setMessageFlowReferences(messageFlowReferences);
	}
	public void setProjectScope(ProjectScope projectScope) {
		flowReferenceListPanel.setProjectScope(projectScope);
	}
	void addButtons() {
		toolBar.setBackground(getBackground());
		toolBar.setRollover( true );
		addAction = new ExtendedAction("Add New Reference","/images/additem.gif") {
			public void actionPerformed(ActionEvent e) {
				flowReferenceListPanel.onAddItem();
			}
		};
		removeAction = new ExtendedAction("Remove Selected Reference(s)","/images/removeitem.gif") {
			public void actionPerformed(ActionEvent e) {
				flowReferenceListPanel.onRemoveSelectedItem();
			}
		};
		upAction = new ExtendedAction("Move Selection Up","/images/upitem.gif") {
			public void actionPerformed(ActionEvent e) {
				flowReferenceListPanel.onMoveUp();
			}
		};
		downAction = new ExtendedAction("Move Selection Down","/images/downitem.gif") {
			public void actionPerformed(ActionEvent e) {
				flowReferenceListPanel.onMoveDown();
			}
		};

		toolBar.addToolBarAction( addAction );
		toolBar.addToolBarAction( removeAction );
		toolBar.addToolBarAction( upAction );
		toolBar.addToolBarAction( downAction );
		// This is called only after all four actions have been added.
		toolBar.initToolbar();
		toolBar.initTableToolBarBorder();
		Insets zeroMargin = new Insets(0, 0, 0, 0);
		toolBar.setButtonMargin(zeroMargin);
    
	}
}
