/*
 * Dialog panel that asks whether formulas should be reformatted in the current node or in every
 * node of the cartridge, and whether the current node's child nodes are included. The caller reads
 * the choice through the three query methods once the dialog is accepted.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

class FormulaFormatPanel extends DialogPanel {

	JRadioButton currentNode = new JRadioButton("Current Node", true);
	JRadioButton cartridgeNodes = new JRadioButton("All nodes in cartridge", true);
	JCheckBox includeChildElement = new JCheckBox("Include child nodes", true);
	
	FormulaFormatPanel() {
		init();	
		setHelpId("Reformat Formula");
	}
	
	void init() {
		// Both radio buttons span columns 1 to 3, while the checkbox sits only in column 3, so it
		// appears indented 20 pixels under "Current Node".
		double tableLayoutInfoHeaderOptionPanel[][] =
				{ { 24, 20, 0, TableLayout.PREFERRED, 72},
						{ 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
				10, TableLayout.PREFERRED, 12 } };
		setLayout(new TableLayout(tableLayoutInfoHeaderOptionPanel));
		add(currentNode, "1,1,3, 1");
		add(includeChildElement, "3,3,3,3");
		add(cartridgeNodes, "1,5, 3,5");
		
		currentNode.setSelected(true);
		includeChildElement.setSelected(true);
 		
		// Both buttons are built selected, but the group deselects cartridgeNodes when it is added
		// after the already selected currentNode, so "Current Node" is the starting choice.
		ButtonGroup group = new ButtonGroup();
		group.add(currentNode);
		group.add(cartridgeNodes);
	}

	boolean isCurrentNode() {
		return currentNode.isSelected();
	}
	
	boolean isIncludeChild() {
		return includeChildElement.isSelected();
	}
	
	boolean isCartridge() {
		return cartridgeNodes.isSelected();
	}

	
	@Override
	public boolean save() {
			return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
			return true;
	}

}
