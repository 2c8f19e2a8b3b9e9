/*
 * Tooltip with a shadowed border that caps its preferred size at a per-instance maximum width and
 * height, defaulting to 600 by 450 pixels; tip text passes through ToolTipSupport.prepareToolTip
 * before being set.
 */
package com.ixnodor.transform.swing;

import java.awt.Dimension;

import javax.swing.JToolTip;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class CustomToolTip extends JToolTip {

	static int MAX_HEIGHT = 450;
	static int MAX_WIDTH = 600;

	int maxWidth;
	int maxHeight;

	public CustomToolTip() {
		setBorder(new CompoundBorder(new ShadowedBorder(), new EmptyBorder(2,4,2,4)));
		maxWidth = MAX_WIDTH;
		maxHeight = MAX_HEIGHT;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	/**
	 * When the tip is too wide, HTML text is first rewrapped to the maximum size. If it is still
	 * over the width by more than 25 pixels, the width is clamped and the height scaled up.
	 * Example: width 900, height 20, max 600 gives ceil(20 × 1.2 × 900/600) = 36, so 600 by 36.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (dim.getWidth() > maxWidth) {
			View v = (View) getClientProperty(BasicHTML.propertyKey);
			if (v != null) { 
				v.setSize(maxWidth, maxHeight);
				dim = super.getPreferredSize();
			}
				
			int threshold =  25;
			if (dim.getWidth() > maxWidth + threshold) {
				// Still too wide: clamp the width and grow the height proportionally
				int height = (int) Math.ceil(dim.getHeight() * (1.2 * dim.getWidth()/maxWidth));
				height = Math.min(height, maxHeight);
				dim = new Dimension(maxWidth, height);
			}
		} else if(dim.getHeight() > maxHeight){
			// The Height of the tooltip is greater than the max height.
			dim = new Dimension((int)(dim.getWidth()), maxHeight);
		}
		
		return dim;
	}
	
	@Override
	public void setTipText(String tipText) {
		tipText = ToolTipSupport.prepareToolTip(this, tipText);
		super.setTipText(tipText);
	}
	
}
