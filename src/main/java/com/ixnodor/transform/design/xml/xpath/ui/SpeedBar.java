/*
 * Builds the vertical, non-floating toolbars and their buttons for the components of a
 * DockablePanel. Each button takes its icon, accelerator text and action from the panel by
 * component name. All toolbars share one light background colour.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DockablePanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

class SpeedBar {
	
    static final Color SPEED_BAR_BG = new Color(247, 243, 239);
    
	public static AbstractButton createSpeedBarButton(Container speedBar, 
			DockablePanel dockablePanel, String name, boolean iconOnly) {
		// The label is the accelerator plus the name; for example, F2 and Outline give "F2:
		// Outline". With iconOnly the label is passed as null.
		String accel = dockablePanel.getComponentAccelaratorKey(name);
		String iconName = name;
		if (accel != null) {
			iconName = accel + ": " + name;
		}
		if (iconOnly) {
			iconName = null;
		}
		Icon icon = dockablePanel.getComponentIcon(name);
		Icon speedIcon =ActionToolBar.createVerticalIcon(iconName, icon);

		return  ActionToolBar.createSpeedBarButton(speedBar, 
				speedIcon, 
				dockablePanel.getComponentAction(name));
	}
	
	/**
	 * Items stack from top to bottom, with no margin or border.
	 */
	public static JToolBar createSpeedBarPart() {
		JToolBar topSpeedBar = new JToolBar();
		topSpeedBar.setBackground(SpeedBar.SPEED_BAR_BG);
		topSpeedBar.setFloatable(false);
		topSpeedBar.setLayout(new BoxLayout(topSpeedBar, BoxLayout.Y_AXIS));

		topSpeedBar.setMargin(new Insets(0, 0, 0, 0));
		topSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		return topSpeedBar;
	}
	
}
