/*
 * Draws a main icon centered in a fixed 16x16 area and an optional task icon to the left of that
 * area; a null icon is skipped.
 */
package com.ixnodor.transform.design.ui.conductor;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class IconWithTask implements Icon{
	Icon mainIcon;
	Icon taskIcon;
	public IconWithTask(Icon mainIcon,Icon taskIcon){
		this.mainIcon=mainIcon;
		this.taskIcon=taskIcon;
	}
	public void paintIcon(Component c, Graphics g, int x, int y){
	        if(mainIcon!=null){
			// Example: a 12x12 main icon requested at (x, y) is drawn at (x+2, y+2).
			mainIcon.paintIcon(c,g,x + (getIconWidth()-mainIcon.getIconWidth())/2, y+ (getIconHeight()-mainIcon.getIconHeight())/2);
		}
		if(taskIcon!=null){
			// The task icon starts 16 pixels left of x, outside the reported width, and is
			// centered vertically.
			taskIcon.paintIcon(c,g,x-16,y+ (getIconHeight()-taskIcon.getIconHeight())/2);
		}
        }
        public int getIconWidth(){
		return 16;
	}
        public int getIconHeight(){
		return 16;
	}

	public void setTaskIcon(Icon taskIcon){
		this.taskIcon=taskIcon;
	}
}
