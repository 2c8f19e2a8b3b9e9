/*
 * Lays out up to five child blocks in border-layout slots (east, west, north, south, center), each
 * addressed by its index constant. getPreferredSize measures every present child and caches its
 * size per slot. setBounds then places the children using only those cached sizes, so measuring
 * must come first or every slot is treated as 0x0. Painting, disposal, zoom and parent assignment
 * are forwarded to each non-null slot.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.utils.BodyBlock;

public class BorderLayoutBodyBlock implements BodyBlock {
	Rectangle bounds;
	int hgap=0;
	int vgap=0;
	static final int EAST=0;
	static final int WEST=1;
	static final int NORTH=2;
	static final int SOUTH=3;
	static final int CENTER=4;
	/**
	 * Both lists are pre-filled with five nulls by the constructor so that set and get by slot
	 * index work; an index outside 0..4 throws.
	 */
	List children = new ArrayList(); // indices correspond to those above
	List preferredSizes = new ArrayList();
	 
	public BorderLayoutBodyBlock()
	{
		for (int i=EAST;i<=CENTER;i++)
		{
			children.add(null);
			preferredSizes.add(null);
		}
	}
	/**
	 * Replacing a slot disposes the block that was there before.
	 */
	public void add(int index, BodyBlock block)
	{
		BodyBlock child = (BodyBlock) children.get(index);
		if (child != null)
		{
			child.dispose();
		}
		children.set(index,block);
	}
	public void setPreferredSize(int index, Dimension dim)
	{
		preferredSizes.set(index,dim);
	}
	/**
	 * Returns 0x0 for a slot that has not been measured.
	 */
	public Dimension getPreferredSize(int index)
	{
		Dimension dim = ((Dimension) preferredSizes.get(index));
		if (dim == null)
		{
			dim = new Dimension(0,0);
		}
		return dim;
	}	
	BodyBlock getBlock(int index)
	{
		return (BodyBlock) children.get(index);		
	}
	 /**
	  * Width sums east, west and center, adding hgap after each side, and height takes their
	  * maximum. North and south then widen to their own width if larger and add their height plus
	  * vgap. For example, east 20x10, center 50x30 and north 80x15 give a width of max(80, 70) =
	  * 80 and a height of 30 + 15 = 45.
	  */
	 public Dimension getPreferredSize(Graphics2D g)
	{
		// first compute east, west and center widths & height, then north and south
		Dimension dim = new Dimension(0,0);
		
		BodyBlock c = null;
		if ( (c = getBlock(EAST)) != null)
			{	
				Dimension d = c.getPreferredSize(g);
				setPreferredSize(EAST,d);
				dim.width += (d.width + hgap);
				dim.height = Math.max(d.height, dim.height);				
			}
		if ( (c = getBlock(WEST)) != null)
		{
			Dimension d = c.getPreferredSize(g);
			setPreferredSize(WEST,d);
			dim.width += (d.width + hgap);
			dim.height = Math.max(d.height, dim.height);
		}
		if ( (c = getBlock(CENTER)) != null)
		{
			Dimension d = c.getPreferredSize(g);
			setPreferredSize(CENTER,d);
			dim.width += (d.width);
			dim.height = Math.max(d.height, dim.height);
		}

		if ( (c = getBlock(NORTH)) != null)
		{
			Dimension d = c.getPreferredSize(g);
			setPreferredSize(NORTH,d);
			dim.width = Math.max(d.width,dim.width);			
			dim.height += d.height + vgap;				
		}
		if ( (c = getBlock(SOUTH)) != null)
		{
			Dimension d = c.getPreferredSize(g);
			setPreferredSize(SOUTH,d);
			dim.width = Math.max(d.width,dim.width);			
			dim.height += d.height + vgap;			
		}

		return dim;
 	}

	/**
	 * North and south claim full-width strips at the top and bottom first, east and west take the
	 * remaining height at the sides, and center gets what is left. For bounds (0,0,100,60) with
	 * north height 15 and east width 20, north gets (0,0,100,15), east gets (80,15,20,45) and
	 * center gets (0,15,80,45).
	 */
	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds;
		int top = bounds.y;
		int bottom = bounds.y + bounds.height;
		int left = bounds.x;
		int right = bounds.width+ bounds.x;
		BodyBlock c = null;
		
		if ( (c = getBlock(NORTH)) != null)
		{
			Dimension d = getPreferredSize(NORTH);
			c.setBounds(new Rectangle(left,top,right-left,d.height));
			top+=(d.height+vgap);					
		}
		if ( (c = getBlock(SOUTH)) != null)
		{
			Dimension d = getPreferredSize(SOUTH);
			c.setBounds(new Rectangle(left,bottom-d.height,right-left,d.height));
			bottom-=(d.height+vgap);			
		}
		
		if ( (c = getBlock(EAST)) != null)
			{	
				Dimension d = getPreferredSize(EAST);
				c.setBounds(new Rectangle(right-d.width, top, d.width, bottom-top));
				right -= (d.width + hgap);
			}
		if ( (c = getBlock(WEST)) != null)
		{
			Dimension d = getPreferredSize(WEST);
			c.setBounds(new Rectangle(left, top, d.width, bottom-top));
			left += (d.width + hgap);
		}
		if ( (c = getBlock(CENTER)) != null)
		{
			c.setBounds(new Rectangle(left,top,right-left, bottom-top));
		}
		

	
	}
	public void setParent(ViewObject view)
	{
		for (int i=0;i<children.size();i++)
		{
			BodyBlock child = (BodyBlock) children.get(i);
			if (child != null)
			{
				child.setParent(view);
			}
		}		
	}
	public void paint(Graphics2D g)
	{
		for (int i=0;i<children.size();i++)
		{
			BodyBlock child = (BodyBlock) children.get(i);
			if (child != null)
			{
				child.paint(g);
			}
		}
	}
	
	public void dispose()
	{
		for (int i=0;i<children.size();i++)
		{
			BodyBlock child = (BodyBlock) children.get(i);
			if (child != null)
			{
				child.dispose();
			}
	
		}
	}	
	
	public void zoom(int z) {
		for (int i=0;i<children.size();i++) {
			BodyBlock child = (BodyBlock) children.get(i);
			if (child != null) {
				child.zoom(z);
			}
		}
	}	
}
