package com.ixnodor.transform.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * This class enhances JLabel to represent the action of a button 
 * in the appearance of a hyperlink.
 *
 */

public class HyperLinkLabel extends HyperLinkLabelBase {
	public HyperLinkLabel() {
		this("");
	}

	/**
	 * Creates an HyperLinkLabel instance with the specified text. 
     * The hyperlinks is created.
	 *
	 * @param text - the text to be displayed by the label
	 */
	
	public HyperLinkLabel(String text) {
		super(text);
		inithook();
	}
	
	/**
	 * Creates an HyperLinkLabel instance with text in the specified action. 
     * The hyperlinks is created.
     * The action's SmallIcon value is used as icon.
	 *
	 * @param action - the action with text to be displayed by the label
	 */
	
	public HyperLinkLabel(Action action) {
        // The action must not be null. Its NAME becomes the text, its SMALL_ICON the icon, and the
        // action itself receives the click events.
        super((String)action.getValue(Action.NAME));
        
        setIcon((Icon)action.getValue(Action.SMALL_ICON));
        
		addActionListener(action);
        inithook();
	}

	/**
	 * Creates an HyperLinkLabel instance with the specified text, image,
	 * and horizontal alignment.  The hyperlinks is created.
	 *
	 * @param text - the text to be displayed by the label
	 * @param image - the image to be displayed by the label
	 * @param horizontalAlignment - one of the following constants
	 *           defined in SwingConstants: 
	 *           LEADING, LEFT, CENTER, RIGHT, TRAILING
	 */
	 
	public HyperLinkLabel(String text, Icon image, int horizontalAlignment) {
		super(text, image, horizontalAlignment);
        inithook();
	}

	/**
	 * A click fires only after a left-button press and release both land inside the label while
	 * the link is active. A release elsewhere cancels the press.
	 */
	private void inithook(){
	    MouseWatcher watcher = new MouseWatcher();
	    addMouseListener(watcher);
	    addMouseMotionListener(watcher);	    
	}
	
	class MouseWatcher extends MouseAdapter implements MouseMotionListener{
	    boolean pressed = false;
        public void mouseDragged(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
            if(pressed){
                if (SwingUtilities.isLeftMouseButton(e) && contains(e.getX(), e.getY()) && isHyperLinkEnabled()){
                    setRollOver(false);
                    onClick(e);
                }
                pressed = false;
            }
        }

        public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && contains(e.getX(), e.getY()) && isHyperLinkEnabled()){
                pressed = true;
            }            
        }

        public void mouseEntered(MouseEvent e) {
        }

        /**
         * Any movement turns roll-over on, but updateColor ignores it while the link is inactive.
         */
        public void mouseMoved(MouseEvent e) {
            setRollOver(true);
        }

        public void mouseExited(MouseEvent e) {
            setRollOver(false);
        }

        public void mouseClicked(MouseEvent e) {
        }
	} // ends MouseWatcher
	
}
