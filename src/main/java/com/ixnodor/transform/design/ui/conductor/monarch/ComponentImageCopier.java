/*
 * Paints a component once, at construction, into an RGB BufferedImage that covers the given region
 * of the component, or the whole component when the region is null. getImage returns that image.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.RepaintManager;

public class ComponentImageCopier {

	private Component component;

	private Color background = Color.white;

	private BufferedImage image;

	
	public ComponentImageCopier(Component component, Rectangle bounds) {
		this.component = component;
		this.image = prepareImage(bounds);
	}

	

	
	public BufferedImage getImage() {
		return this.image;
	}

	

	public BufferedImage prepareImage(Rectangle bounds) {
		// get size of the component
		Dimension graphPanelSize = component.getSize();
		
		int width = (int) graphPanelSize.getWidth();int height = (int) graphPanelSize.getHeight();		
		
		if (bounds==null)
		{
			bounds = new Rectangle(0,0,width,height);	
		}

		BufferedImage image = new BufferedImage(bounds.width,bounds.height, 
				BufferedImage.TYPE_INT_RGB);
		
		Graphics2D g2 = (Graphics2D) image.getGraphics();
		
		// The clip is set in image coordinates to the component size before the translate, which
		// shifts drawing so that the region's top-left corner lands at the image origin.
		g2.setClip(0, 0, width, height);
		
		g2.translate(-bounds.x, -bounds.y);
		g2.setColor(background);
		g2.fillRect(0, 0, (int) graphPanelSize.getWidth(), (int) graphPanelSize.getHeight());
		
		if (component == null) {
			return image;
		}
		
		// render the component into the graphics scope of the buffered image
		
		RepaintManager.currentManager(component).setDoubleBufferingEnabled(false);
		
		component.paint(g2);
		
		RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);
		return image;
	}
	
	
	
	
}
