/*
 * Hides and shows components that sit inside JSplitPane containers, and reads or sets a
 * component's size by moving the divider. Each split pane remembers its last divider location and
 * divider width in client properties, so a hide followed by a show puts the divider back where it
 * was. Showing a component first shows the split pane that holds it when that pane is itself
 * inside a split pane. Hiding cascades upward through hideSplitterComponent once both halves of a
 * pane are hidden. getSplitPaneComponentDimension stores a small measured offset in the shared
 * static verticalAdjustment, and setSplitPaneComponentDimension later subtracts it.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class JVSplitPane extends JSplitPane
{
	/**
	 * Client-property keys under which each split pane keeps its own remembered divider width and
	 * location.
	 */
	private static final String LAST_DIVIDER_WIDTH = "lastDividerWidth";
	private static final String LAST_DIVIDER_LOCATION = "lastDividerLocation";
	public JVSplitPane()
	{
		super();
	}

	public JVSplitPane(int newOrientation)
	{
		super(newOrientation);
	}
	/**
	 * Returns -1 when no location was ever stored; showSplitPaneComponent treats -1 as the signal
	 * to pick a default location.
	 */
	private static int getLastDividerLocation(JSplitPane splitPane)
	{
		Integer i = (Integer) splitPane.getClientProperty(LAST_DIVIDER_LOCATION);
		if (i == null) return -1;
		return i.intValue();
	}
	private static void setLastDividerLocation(JSplitPane splitPane, int lastDividerLocation)
	{
		splitPane.putClientProperty(LAST_DIVIDER_LOCATION, new Integer(lastDividerLocation));
	}
	/**
	 * Falls back to 2 when nothing was stored, so a pane that is shown before any width was saved
	 * still gets a visible divider.
	 */
	private static int getLastDividerWidth(JSplitPane splitPane)
	{
		Integer i = (Integer) splitPane.getClientProperty(LAST_DIVIDER_WIDTH);
		if (i == null) return 2;
		return i.intValue();
	}
	private static void setLastDividerWidth(JSplitPane splitPane, int lastDividerWidth)
	{
		splitPane.putClientProperty(LAST_DIVIDER_WIDTH, new Integer(lastDividerWidth));
	}

	public static void showSplitPaneComponent(JComponent component, boolean show)
	{
		
		showSplitPaneComponent(component, show, null);
	}
	public static void showSplitPaneComponent(JComponent component, boolean show, Dimension newDim)
	{
		
		// Outside a split pane there is no divider to manage, so only the visibility changes.
		if (!(component.getParent() instanceof JSplitPane)) 
		{
			component.setVisible(show);
			return;
		}
		JSplitPane splitPane = (JSplitPane) component.getParent();
		
		int orientation = splitPane.getOrientation();
		
		// Showing walks up first, so the enclosing split pane is made visible before this pane's
		// divider is set; hiding does not take this path.
		if (splitPane.getParent() instanceof JSplitPane && show == true)
		{
			showSplitPaneComponent(splitPane, show, newDim);
		}
		boolean visible = component.isVisible();
		// The component is already in the requested state, so only a show with a dimension moves
		// the divider: for example, a horizontal pane with a newDim width of 300 gets its divider
		// at 300.
		if (show == visible)
		{
			if (show && newDim != null)
				splitPane.setDividerLocation(getDividerLocation(newDim, orientation));
			return;
		}
		if (show)
		{
			component.setVisible(true);
			splitPane.setDividerSize(getLastDividerWidth(splitPane));
			// With no remembered location and no usable dimension, a default is stored: 220 for a
			// horizontal split, or the pane height minus 100 for a vertical one (a pane 600 high
			// gives 500).
			if (getLastDividerLocation(splitPane) == -1 && !isValidDim(newDim, orientation))
			{
				if (orientation == JSplitPane.HORIZONTAL_SPLIT)
				{
					setLastDividerLocation(splitPane, 220);
				}
				else
				{
					int height = splitPane.getHeight();
					setLastDividerLocation(splitPane, height - 100);
				}
			}
			if (isValidDim(newDim, orientation))
				setSplitPaneComponentDimension(component, newDim);
			else
			{
				splitPane.setDividerLocation(getLastDividerLocation(splitPane));
			}
		}
		else
		{
			// The left component's extent along the split axis becomes the remembered location: a
			// left width of 300 is stored as 300. A zero size keeps the old value.
			Dimension size = splitPane.getLeftComponent().getSize();
			int dividerLocation = getDividerLocation(size, orientation);
			if (dividerLocation > 0)
				setLastDividerLocation(splitPane, dividerLocation);
			// The divider width, when above 0, is saved before being set to 0 so that showing again restores it.
			if (splitPane.getDividerSize() > 0)
				setLastDividerWidth(splitPane, splitPane.getDividerSize());
			splitPane.setDividerSize(0);
			component.setVisible(false);
			// Continues upward: if this pane now has no visible half, its own slot in the parent
			// split pane is hidden too.
			hideSplitterComponent(splitPane, component);
		}
	}

	/**
	 * Picks the width for a horizontal split and the height otherwise; a null dimension yields 0.
	 */
	private static int getDividerLocation(Dimension newDim, int orientation)
	{
		if (newDim == null) return 0;
		if (orientation == JSplitPane.HORIZONTAL_SPLIT)
		{
			return newDim.width;
		}
		return newDim.height;
	}
	/**
	 * A dimension counts only when its extent along the split axis is positive.
	 */
	private static boolean isValidDim(Dimension newDim, int orientation)
	{
		if (newDim == null) return false;
		if (orientation == JSplitPane.HORIZONTAL_SPLIT)
			return newDim.width > 0;
		return newDim.height > 0;
	}

	/**
	 * Returns null when the component is not directly in a split pane or is hidden. For a bottom
	 * or right component, the size is its actual height or width. The gap between that and the
	 * size the divider implies is stored in verticalAdjustment. For example, a pane height of 600,
	 * divider 4 and top 200 imply 396; an actual height of 398 stores 2. A gap of more than 5
	 * either way stores 0 instead.
	 */
	public static Dimension getSplitPaneComponentDimension(DockablePanel component)
	{
		if (!(component.getParent() instanceof JSplitPane))
			return null;
		JSplitPane splitPane = (JSplitPane) component.getParent();
		int orientation = splitPane.getOrientation();
		boolean visible = component.isVisible();
		Dimension dim = null;
		if (visible)
		{
			int height, width;
			if (orientation == JSplitPane.VERTICAL_SPLIT)
			{
				if (splitPane.getBottomComponent() == component)
				{
					int topHeight = getDividerLocation(splitPane);
					int cmpHeight = splitPane.getHeight() - splitPane.getDividerSize() - topHeight;
					int actCmpHeight = component.getHeight();
					verticalAdjustment = actCmpHeight - cmpHeight;
					if (Math.abs(verticalAdjustment) > 5)
						verticalAdjustment = 0;
					height = actCmpHeight;

					// When the top half is hidden, the top height is taken off the measured
					// height.
					if (!splitPane.getTopComponent().isVisible())
						height -= topHeight;
				}
				else
				{
					height = getDividerLocation(splitPane);
				}
				width = component.getWidth();
			}
			else
			{
				if (splitPane.getRightComponent() == component)
				{
					int topWidth = splitPane.getDividerLocation();
					int cmpWidth = splitPane.getWidth() - splitPane.getDividerSize() - topWidth;
					int actCmpWidth = component.getWidth();
					verticalAdjustment = actCmpWidth - cmpWidth;
					if (Math.abs(verticalAdjustment) > 5)
						verticalAdjustment = 0;

					width = actCmpWidth;
					if (!splitPane.getLeftComponent().isVisible())
						width -= topWidth;
				}
				else
				{
					width = getDividerLocation(splitPane);
				}
				height = component.getHeight();
			}
			dim = new Dimension(width, height);
		}
		return dim;
	}
	
/**
 * When either half is missing or hidden, the stored location replaces the live one. It is used
 * only if it lies above 2 and below the pane height minus 10.
 */
private static int getDividerLocation(JSplitPane splitPane)
{
	int dividerLocation = splitPane.getDividerLocation();
	Component leftComponent = splitPane.getLeftComponent();
	Component rightComponent = splitPane.getRightComponent();
	if (leftComponent == null || !leftComponent.isVisible() || rightComponent == null || !rightComponent.isVisible())
	{
		int lastDividerLocation = getLastDividerLocation(splitPane);
		if (lastDividerLocation > 2 && lastDividerLocation < splitPane.getHeight()-10)
			dividerLocation = lastDividerLocation;
	}
	return dividerLocation;
}

	/**
	 * Shared by every split pane: written by getSplitPaneComponentDimension and read by
	 * setSplitPaneComponentDimension, so a set uses whatever the last measurement left here.
	 */
	private static int verticalAdjustment = 0;
	/**
	 * Recurses into enclosing split panes first with the same dimension. It then moves this pane's
	 * divider only if the component is visible and the dimension is valid.
	 */
	public static void setSplitPaneComponentDimension(Component component, Dimension dimension)
	{
		if (!(component.getParent() instanceof JSplitPane))
			return;
		JSplitPane splitPane = (JSplitPane) component.getParent();
		if (splitPane.getParent() instanceof JSplitPane)
		{
			setSplitPaneComponentDimension(splitPane, dimension);
		}
		int orientation = splitPane.getOrientation();
		boolean visible = component.isVisible();
		if (visible && isValidDim(dimension, orientation))
		{
			if (orientation == JSplitPane.VERTICAL_SPLIT)
			{
				if (splitPane.getBottomComponent() == component)
				{
					// Turns a wanted bottom height into a divider location: with a pane of 600,
					// divider 4, height 398 and adjustment 2, the divider goes to 600 - 4 - 396 =
					// 200.
					int topHeight = splitPane.getHeight() - splitPane.getDividerSize() - ((int)dimension.getHeight() - verticalAdjustment);
					splitPane.setDividerLocation(topHeight);
				}
				else
				{
					splitPane.setDividerLocation(getDividerLocation(dimension, orientation));
				}
			}
			else
			{
				if (splitPane.getRightComponent() == component)
				{
					int leftWidth = splitPane.getWidth() - splitPane.getDividerSize() - ((int)dimension.getWidth() - verticalAdjustment);
					splitPane.setDividerLocation(leftWidth);
				}
				else
				{
					splitPane.setDividerLocation(getDividerLocation(dimension, orientation));
				}
			}
		}
	}

	/**
	 * Sets the divider size to 0 and hides toHide itself, so the recursive call on a parent pane
	 * hides the child pane the same way.
	 */
	private static void hideSplitterComponent(JSplitPane pane, JComponent toHide)
	{
		pane.setDividerSize(0);
		toHide.setVisible(false);
		Container parentPane = pane.getParent();
		if (parentPane instanceof JSplitPane)
		{
			JSplitPane parentSplit = (JSplitPane) parentPane;
			Component leftComponent = pane.getLeftComponent();
			Component rightComponent = pane.getRightComponent();
			boolean leftHidden = (leftComponent == null || !leftComponent.isVisible());
			boolean rightHidden = (rightComponent == null || !rightComponent.isVisible());
			if (leftHidden && rightHidden)
			{
				hideSplitterComponent(parentSplit, pane);
			}
		}
	}
}
