/*
 * List renderer that wraps another renderer and draws a group heading above cells that start a
 * group. For each cell it lets the delegate build the component, asks the GroupModel for a
 * heading, and sets either a plain padding border or the shared GroupBorder combined with that
 * padding.
 */
package com.ixnodor.transform.swing.list;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class GroupRenderer implements ListCellRenderer {
	Border emptyBorder = new EmptyBorder(2,1,2,0);
	Border separatorBorder = emptyBorder;	
	private ListCellRenderer delegate;
	private GroupModel groupModel;
	private boolean first = true;
	GroupBorder groupBorder;
	public GroupRenderer(ListCellRenderer delegate, GroupModel groupModel, GroupBorder groupBorder) {
		this.delegate = delegate;
		this.groupModel = groupModel;
		this.groupBorder = groupBorder;
		// The group border is the outer part, so the heading sits outside the 2,1,2,0 padding.
		separatorBorder = new CompoundBorder(groupBorder, emptyBorder);
	}
	
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{
		Component component = delegate.getListCellRendererComponent(
				list, value, index, isSelected, cellHasFocus);

		Border border = emptyBorder;
		
		String heading = null;
		// A negative index means the value is not a list row, so the model is not asked for a
		// heading.
		if (index >= 0) {
			heading = groupModel.getGroupHeading(list, value, index);
		}
		if (heading != null) {
			border = separatorBorder;
			// One GroupBorder serves every cell, so its text is set right before this cell's
			// component is returned and painted.
			groupBorder.setText(heading);
		}

		// Components that are not JComponents cannot take a border and are shown without a
		// heading.
		if (component instanceof JComponent) {
			JComponent jComponent = (JComponent)component;
			jComponent.setBorder(border);
		}
		return component;
	}

}
