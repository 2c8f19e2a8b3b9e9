/*
 * Implements a split pane with no outer border and a 5-pixel divider. updateUI puts an empty
 * border on the divider again each time a look and feel installs a new one, so the divider stays
 * borderless after look-and-feel changes.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane with a thin, borderless divider, as the Designer's windows use it.
 */
public class JSplitPaneExt extends JSplitPane {

	public JSplitPaneExt() {
		this(HORIZONTAL_SPLIT, false);
	}

	public JSplitPaneExt(int newOrientation) {
		this(newOrientation, false);
	}

	public JSplitPaneExt(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
		// Removes the border the look and feel gives the split pane itself.
		setBorder(null);
		setDividerSize(5);
	}

	/**
	 * Goes through the two-argument constructor so this pane also gets the border and divider
	 * settings.
	 */
	public JSplitPaneExt(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		this(newOrientation, false);
		setLeftComponent(newLeftComponent);
		setRightComponent(newRightComponent);
	}

	public void updateUI() {
		super.updateUI();
		// Only basic UIs expose their divider; other UIs keep their own divider border.
		if (getUI() instanceof BasicSplitPaneUI) {
			BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
			if (divider != null) {
				divider.setBorder(BorderFactory.createEmptyBorder());
			}
		}
	}
}
