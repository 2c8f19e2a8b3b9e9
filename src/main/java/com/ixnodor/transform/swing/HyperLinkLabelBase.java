package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * This class enhances JLabel to represent the action of a button 
 * in the appearance of a hyperlink.
 *
 */

public class HyperLinkLabelBase extends JLabel {
    /**
     * hasStatus is true only when the link is on and there is non-empty text or an icon. It gates
     * the hand cursor, the roll-over colour, the underline and clicks.
     */
    private boolean hasStatus;
    private EventListenerList listenerList = new EventListenerList();	

    private Color hyperLinkMouseOverColor, hyperLinkColor, foreground;
    private boolean hyperLinkOn = true;
    private boolean rollOver = false;
    private boolean showLinkAlways = false;

    /** This variable is used for getting the textrect to 
     * paint the text */
    Rectangle textRect = new Rectangle();

    /**
     * One pixel that lifts the underline when java.version contains "1.3".
     */
    private static int LINE_ADJUST;
    
    static {
        if(System.getProperty("java.version").indexOf("1.3") != -1){
            LINE_ADJUST = 1;
        }else{
            LINE_ADJUST = 0;
        }
    }
	
	
    private static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private Cursor oldCursor;

    public static Color MOUSE_OVER_COLOR = new Color(255, 128, 0);

	public HyperLinkLabelBase() {
		this("");
	}

	/**
	 * Creates an HyperLinkLabel instance with the specified text. 
     * The link is by default created (not roll over).
	 *
	 * @param text - the text to be displayed by the label
	 */
	 
	public HyperLinkLabelBase(String text) {
		this(text, null, LEADING);
	}

	/**
	 * Creates an HyperLinkLabel instance with the specified image.
	 *
	 * @param icon - the image to be displayed by the label
	 */

	public HyperLinkLabelBase(Icon icon) {
		this( null, icon, LEADING);
	}

	/** 
	 * Creates an HyperLinkLabel instance with the specified text, image,
	 * and horizontal alignment.
	 *
	 * @param text - the text to be displayed by the label
	 * @param image - the image to be displayed by the label
	 * @param horizontalAlignment - one of the following constants
	 *           defined in SwingConstants: 
	 *           LEADING, LEFT, CENTER, RIGHT, TRAILING
	 */

	public HyperLinkLabelBase(String text, Icon image, int horizontalAlignment) {
		super(text, image, horizontalAlignment);
		initColors();
		updateStatus();
	}

    protected void paintComponent(Graphics g){
        super.paintComponent(g);
		// The underline is drawn only while rolled over or shown always, and only for an active
		// link. Centred example: with a label 20 high and text 15 high, y = 15 + 2 - 1 = 16.
		// Alignments other than CENTER, TOP and BOTTOM leave y at 0.
		if((rollOver || showLinkAlways) && hasStatus) {
		    int totalHeight = getHeight();
			g.getFont();
            FontMetrics fm = g.getFontMetrics();
            if(getText() != null){
                Rectangle2D rect = fm.getStringBounds(getText(), g);
                int height = (int)rect.getHeight();
                Insets insets = getInsets();
                int x1 = (getIcon() != null ? getIcon().getIconWidth() + getIconTextGap() : 0) + insets.left;
                int y = 0;                
                if(getVerticalAlignment() == CENTER){
                    y = height + (totalHeight - height)/2 - 1 - LINE_ADJUST;
                }else if(getVerticalAlignment() == TOP){
                    y = height + 2  - LINE_ADJUST;
                }else if(getVerticalAlignment() == BOTTOM){
                    y = totalHeight;
                }
                int x2 = x1 + (int)rect.getWidth();
    		    g.drawLine(x1, y, x2, y);
            }			
		}
	}
	
	/**
	 * Click area used by onClick; getText must be non-null here. getGraphics returns null before
	 * the label is displayable, and any context it does return is disposed here.
	 */
	Rectangle getTextRect(){
		Graphics g = getGraphics();
		int totalHeight = getHeight();
		Font fnt = getFont();
		FontMetrics fm = getFontMetrics(fnt);
		Rectangle2D rect = fm.getStringBounds(getText(), g);
		int height = (int)rect.getHeight();
		Insets insets = getInsets();
		int x1 = (getIcon() != null ? getIcon().getIconWidth() + getIconTextGap() : 0) + insets.left;
		int y = (totalHeight - height)/2;
		int x2 = x1 + (int)rect.getWidth();
		if(g != null){
			g.dispose();
		}
		return new Rectangle(x1, y, x2 - x1, height);
	}

	/**
	 * foreground keeps the look-and-feel label colour for use while the link is switched off.
	 */
	private void initColors() {
        foreground = UIManager.getColor("Label.foreground");
		hyperLinkMouseOverColor = UIManager.getColor("HyperLinkLabel.rollover");
		if(hyperLinkMouseOverColor == null){
			hyperLinkMouseOverColor = new Color(0, 0, 255);
		}
		hyperLinkColor = UIManager.getColor("HyperLinkLabel.foreground");
		if(hyperLinkColor == null){
			hyperLinkColor = new Color(0, 0, 128);
		}
	}

    /**
     * Returns a <code>boolean</code> value indicating whether or not 
     * the hyperlink is to be shown always.
     */

	public boolean isShowLinkAlways() {
		return showLinkAlways;
	}

    /**
     * Sets whether or not the hyperlink is to be shown always.
     * @param showLinkAlways a boolean which determines whether the hyperlink should be shown always.
     */

	public void setShowLinkAlways(boolean showLinkAlways) {
		this.showLinkAlways = showLinkAlways;
	}

    /**
     * Sets whether or not this hyperlink is to be shown.
     * @param on a boolean which determines whether the hyperlink should be on.
     */

	public void setHyperLink(boolean on) {
		hyperLinkOn = on;
		updateStatus();
	}

    /**
     * Returns a <code>boolean</code> value indicating whether or not 
     * the hyperlink on.
     */

	public boolean isHyperLink() {
		return hyperLinkOn;
	}

    /**
     * Defines the single line of text this component will display.  If
     * the value of text is null or empty string, nothing is displayed.<p>
     * 
     * @param text the text to be displayed, or null
     * @component:displayName Text
     * @component:description Specifies the text to display.
     * @see       #setHorizontalTextPosition
     * @see       #setVerticalTextPosition
     */
    public void setText(String text) {
        super.setText(text);
		updateStatus();
    }

    /**
     * Sets the color of the hyperlink.
     * @param color - The new color for the hyperlink.
     */
    	
	public void setHyperLinkColor(Color color) {
		hyperLinkColor = color;
		updateColor();
	}

    /**
     * Sets the mouseover color of the hyperlink.
     * The default hyperLinkMouseOverColor is (blue)
     * @param color - The new color for the hyperlink.
     */
	public void setHyperLinkMouseOverColor(Color color) {
		hyperLinkMouseOverColor = color;
		updateColor();
	}
	
    protected boolean isHyperLinkEnabled(){
        return hasStatus;
    }

	/**
	 * Runs whenever the text or the link flag changes.
	 */
	private void updateStatus() {
        if(!hyperLinkOn){
            hasStatus = false;
        }else{
            String text = getText();
            hasStatus = ((text != null) && text.length() > 0) || getIcon() != null;
        }
		if(hasStatus && hyperLinkOn) {
            setNewCursor(handCursor);
		}else{
            setOldCursor();
        }
		updateColor();
	}

    /**
     * The previous cursor is saved only on an actual change, so repeated calls never overwrite it
     * with the hand cursor.
     */
    private void setNewCursor(Cursor toSet) {
        Cursor tmp = getCursor();
        if (tmp != toSet) {
            setCursor(toSet);
            oldCursor = tmp;
        }
    }

    /**
     * Does nothing until a cursor has been swapped. The saved cursor is kept, so restoring twice
     * is harmless.
     */
    private void setOldCursor() {
        if (oldCursor != null)
            setCursor(oldCursor);
    }

    /**
     * Adds a listener that is notified each time the link is clicked.
     * @param l the ActionListener
     */
	
    public void addActionListener(ActionListener l) {
	    listenerList.add(ActionListener.class, l);
    }

    /**
     * Removes an ActionListener from the label.
     *
     * @param l the listener to be removed
     */
	
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Removes all action listeners for the component.
     */
    public void removeAllListeners() {
		// The count covers every listener type, but only ActionListeners are removed.
		int numListeners = 0;
		if((numListeners = listenerList.getListenerCount()) > 0){
			EventListener[] listeners = listenerList.getListeners(ActionListener.class);
			for(int i = 0; i < listeners.length; i++){
				listenerList.remove(ActionListener.class, (ActionListener)listeners[i]);
			}
		}
	}

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     * @see EventListenerList
     */    
    protected void fireActionPerformed(ActionEvent event) {
        Object[] listeners = listenerList.getListenerList();
        // The list holds class and listener pairs, so stepping back by two notifies the last added
        // first. For [A.class, a, A.class, b], b runs before a.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(event);
            }
        }
    }

    /**
     * Updates the color of the link in accordance with whether
     * it is enabled or disabled and whether the mouse is over it or not.
     */
	void updateColor() {
        // The roll-over colour applies only to an active link. Otherwise the link colour is used,
        // or the label default when the link is off. setForeground is skipped when the colour
        // already matches.
        if (rollOver && hasStatus) {
            setForeground(hyperLinkMouseOverColor);
		}else{
            Color fore = getForeground();
            Color toSet = hyperLinkOn ? hyperLinkColor : foreground;
            if(fore == null || !fore.equals(toSet)){
                setForeground(toSet);
            }
		}
		repaint();
	}

	public void onClick(MouseEvent event) {
		Point pt = event.getPoint();
		String text = getText();
		// A label without text fires on any click; otherwise the point must fall inside the text
		// area. The command is the text, and the mouse modifiers are carried over.
		if(text == null || text.length() == 0 || getTextRect().contains(pt)){
			ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText(), event.getModifiers());
			fireActionPerformed(actionEvent);		
		}
	}
	
	public void setRollOver(boolean over){
		if(rollOver != over){
			rollOver = over;
		    updateColor();
		}
	}
	
	public JToolTip createToolTip() {
        // Tooltips for this label use CustomToolTip.
        JToolTip tip = new CustomToolTip();
		tip.setComponent(this);
		return tip;
	}

}
