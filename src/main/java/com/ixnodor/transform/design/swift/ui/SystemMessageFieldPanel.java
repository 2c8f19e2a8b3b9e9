/*
 * Container that shows one of three editor panels in its centre, chosen by the runtime type of the
 * field: tagged field, tagged section or system group. The three editors are built once and
 * reused, and switching replaces the centre child. Updates go to whichever editor is current,
 * while disableAll reaches all three.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.ui.RulePanel;

import java.awt.BorderLayout;

public class SystemMessageFieldPanel extends RulePanel {
	SystemMessageDataFieldPanel systemMessageDataFieldPanel = new SystemMessageDataFieldPanel();
	SystemMessageDataFieldSectionPanel systemMessageDataFieldSectionPanel = new SystemMessageDataFieldSectionPanel();
	SystemGroupPanel systemGroupPanel = new SystemGroupPanel();
	RulePanel currentPanel;

	SystemMessageFieldPanel() {
		setLayout(new BorderLayout());
		setOpaque(false);
	}

	public void setDataField0(DataField fldset) {
		RulePanel newPanel;
		// The instanceof tests run in this order, so a field matching more than one type gets the
		// first matching editor; any other type throws IllegalArgumentException.
		if (fldset instanceof SystemMessageTaggedField)
			newPanel = systemMessageDataFieldPanel;
		else if (fldset instanceof SystemMessageTaggedSection)
			newPanel = systemMessageDataFieldSectionPanel;
		else if (fldset instanceof SwiftSystemGroup)
			newPanel = systemGroupPanel;
		else
			throw new IllegalArgumentException();

		if (newPanel != null) {
			// The editor is loaded with this container's read-only state before it is shown.
			newPanel.setDataField(fldset, isReadOnly());
			setCurrentPanel(newPanel);
		}
	}

	void setCurrentPanel(RulePanel panel) {
		// Nothing is swapped when the same editor is already shown, so successive fields of one
		// type cause no relayout.
		if (panel != currentPanel) {
			if (currentPanel != null) {
				remove(currentPanel);
			}
			panel.setBackground(getBackground());
			add(panel, BorderLayout.CENTER);
			currentPanel = panel;
			// Children changed on a displayed container, so layout and painting are redone.
			validate();
			repaint();
		}
	}

	public void disableAll() {
		systemMessageDataFieldPanel.disableAll();
		systemMessageDataFieldSectionPanel.disableAll();
		systemGroupPanel.disableAll();
	}

	public DataField updateDataField0() {
		if (currentPanel != null)
			return currentPanel.updateDataField();
		// Before any field has been set there is no current editor, and null is returned.
		return null;
	}

}
