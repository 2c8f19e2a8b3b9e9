package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * A notification label is essentially a JLabel which wraps the text inside an HTML
 * view when it is too long. In addition it sets a light background colour.
 */
public class NotificationLabel extends JLabel {
	/**
	 * Light background used for every notification label, set in the constructor.
	 */
	public static final Color DEFAULT_NOTIFICATION_COLOR = new Color(242, 225, 215);
	/**
	 * Upper bounds in pixels on the width and height that getPreferredSize reports.
	 */
	private int maxWidth = 800, maxHeight = 400;

	NotificationLabel() {
	    super();
	    // A 3 px empty border on each side keeps the text off the edge of the coloured background.
	    setBorder(new EmptyBorder(3, 3, 3, 3));
	    setBackground(DEFAULT_NOTIFICATION_COLOR);
	}
	
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		double prefWidth = dim.getWidth();
		if (prefWidth > maxWidth) {
			// try and adjust dimension if the text is html
			// it might not be accurate
			View v = (View) getClientProperty(BasicHTML.propertyKey); 
			if (v != null) {
	    		// Sizing the HTML view to the caps makes the next super.getPreferredSize measure
	    		// the text as wrapped.
	    		v.setSize(maxWidth, maxHeight);
	    		dim = super.getPreferredSize();
	    	}
			// Past a 25 px tolerance the width is pinned to maxWidth and the height grows by 1.2
			// times the overflow ratio, capped at maxHeight. For example, height 20 at width 1000
			// gives ceil(20 * 1.2 * 1000 / 800) = 30.
			if (prefWidth > maxWidth + 25) {
				// text if too long
				int height = (int) Math.ceil(dim.getHeight() * (1.2 * prefWidth / maxWidth));
				height = Math.min(height, maxHeight);
				dim = new Dimension(maxWidth, height);
			}
		} else {
			// set the label at least fit the text
			if (dim.getHeight() > maxHeight) dim = new Dimension((int) prefWidth, maxHeight);
		}
		return dim;
	}
	
	/**
	 * Show a popup label over a component empty area is available.
	 * @param parent
	 * @param message
	 */
	public static void showNotification(Component parent, String message) {
		// Uses state icon 1 and centres the label over the parent.
		showNotification(parent, message, SwingUtils.getStateIcon(1), 0);
	}
	
	/**
	 * Show a popup label over a component empty area is available. 
	 * @param parent
	 * @param message
	 * @param type
	 */
	public static void showNotification(Component parent, String message, int type) {
		showNotification(parent, message, SwingUtils.getStateIcon(type), 0);
	}
	
	/**
	 * Show a popup label somewhere inside a component
	 * @param parent
	 * @param message
	 * @param type
	 * @param position
	 */
	public static void showNotification(Component parent, String message, int type, int position) {
		showNotification(parent, message, SwingUtils.getStateIcon(type), position);
	}
    
	public static void showNotification( Component parent, String message, final Icon icon, final int position) {
	    PopupPanel panel = new PopupPanel();
	    NotificationLabel label = new NotificationLabel();
	    label.setIcon(icon);
	    label.setText(message);
	    label.setOpaque(true);
	    Dimension preferredSize = label.getPreferredSize();
	    Point pt = null;
	    switch (position) {
	    	case 1:
	    		pt = new Point(20, 30);
	    		break;
	        case 0: 
	        	// Centres the label in the parent. For example, a 400x300 parent and a 200x50
	        	// label give (100, 125).
	        	pt = new Point((parent.getWidth() - preferredSize.width) / 2, (parent.getHeight() - preferredSize.height) / 2);
	        	break;
	        case 3:
	        	pt = new Point(20, parent.getHeight() - 50);
	        	break;
	        }
	    // Shown in a popup menu, and only if the parent is visible.
	    panel.show(label, parent, pt);
	}
}
