/*
 * Stacks child blocks vertically by default, or side by side after setDirection(false).
 * getPreferredSize re-measures every child and caches the sizes by position. setBounds reads those
 * cached sizes, so blocks added after the last measurement have no cached size. Painting,
 * disposal, zoom and parent assignment go to every child, and every child must be non-null.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.utils.BodyBlock;

public class CompositeBodyBlock implements BodyBlock {
	List children= new ArrayList();
	List preferredSizes = new ArrayList();
	boolean vertical = true;
	Rectangle bounds;
	
	public CompositeBodyBlock() {
		super();
	}
	
	public void setDirection(boolean vertical)
	{
		this.vertical = vertical;		
	}
	
	public CompositeBodyBlock(BodyBlock first, BodyBlock second)
	{
		addBlock(first);
		addBlock(second);
	}
	
	public void addBlock(BodyBlock block)
	{
		children.add(block);		
	}
	
	/**
	 * In vertical mode the heights add up and the width is the largest child width; horizontal
	 * mode swaps the two. For example, children of 40x10 and 60x20 stacked vertically give 60x30.
	 */
	public Dimension getPreferredSize(Graphics2D g) 
	{
		preferredSizes.clear();
		Dimension result = new Dimension();
		if (vertical)
		{
			for (int i=0;i<children.size();i++)
			{
				BodyBlock child = (BodyBlock) children.get(i);
				Dimension psize = child.getPreferredSize(g);
				preferredSizes.add(psize);
				result.height += psize.height;
				result.width = Math.max(result.width, psize.width);
			}
		} else
		{
			for (int i=0;i<children.size();i++)
			{
				BodyBlock child = (BodyBlock) children.get(i);
				Dimension psize = child.getPreferredSize(g);
				preferredSizes.add(psize);
				result.height = Math.max(result.height,psize.height);
				result.width += psize.width;				
			}			
		}
		return result;
	}
	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds;
		int width = (int) bounds.getWidth();
		int height = (int) bounds.getHeight();
		if (vertical)
		{
			// Any exception during placement, such as a missing cached size, ends the loop
			// silently and leaves the remaining children unplaced.
			try{
			int usedHeight=0;
			// Each child gets its preferred height and the full width, with the last one clipped
			// to the space left. The loop stops once the height is used up, so later children keep
			// their old bounds. With a height of 50 and preferred heights of 30, 30 and 30, the
			// children get heights 30 and 20, and the third is not placed.
			for (int i=0;i<children.size() && usedHeight < height;i++)
			{
				BodyBlock child = (BodyBlock) children.get(i);
				Dimension dim = (Dimension) preferredSizes.get(i);
				int remainingHeight = height - usedHeight;
				Rectangle childBounds = new Rectangle(bounds.x, bounds.y + usedHeight, width,
					Math.min(remainingHeight,(int) dim.getHeight()));
				child.setBounds(childBounds);
				usedHeight += dim.getHeight();
			}
			} catch (Exception e) {
				
			}
		} else
		{
			try {
				int usedWidth = 0;

				for (int i = 0; i < children.size() && usedWidth < width; i++)
				{
					BodyBlock child = (BodyBlock) children.get(i);
					Dimension dim = (Dimension) preferredSizes.get(i);
					int remainingWidth = width - usedWidth;
					Rectangle childBounds = new Rectangle(bounds.x + usedWidth,
							bounds.y, Math.min(remainingWidth,(int) dim.getWidth()), height);
					child.setBounds(childBounds);
				    usedWidth += dim.getWidth();
				}
			} catch (Exception e)
			{
				
			}
		}
	}

	public void setParent(ViewObject view)
	{
		for (int i=0;i<children.size();i++)
		{
			BodyBlock child = (BodyBlock) children.get(i);
			child.setParent(view);			
		}
	}
	
	public void paint(Graphics2D g)
	{
		for (int i=0;i<children.size();i++)
		{
			BodyBlock child = (BodyBlock) children.get(i);
			child.paint(g);			
		}
	}
	
	public void dispose()
	{
		for (int i=0;i<children.size();i++)
		{
			BodyBlock child = (BodyBlock) children.get(i);
			child.dispose();			
		}		
	}
	
	public void zoom(int z) {
		for (int i=0;i<children.size();i++) {
			BodyBlock child = (BodyBlock) children.get(i);
			child.zoom(z);			
		}		
	}
}
