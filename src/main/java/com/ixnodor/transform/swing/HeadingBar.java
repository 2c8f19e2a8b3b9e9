/*
 * A title strip that paints a diagonal gradient with a bold heading and an optional icon, and
 * holds a toolbar of small action buttons. The constructor chooses the focus colours from
 * UIManager, with fixed fallbacks, and computes the preferred size. It docks the toolbar to the
 * east for a horizontal bar or to the north for a vertical one. paintComponent uses the focus or
 * the normal gradient according to the flag set by setSelected. The vertical form rotates the
 * graphics so the text reads bottom-to-top. updateDimension must run again after any change to the
 * icon, font size or inset, because getPreferredSize and getMinimumSize only return its stored
 * result.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ExecUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class HeadingBar extends JPanel{
	/**
	 * Built only by updateDimension; getPreferredSize and getMinimumSize return this same object,
	 * not a copy.
	 */
	Dimension preferredDim;
	int orientation;
	String name;
	Color focusGradientStart;
	Color focusGradientEnd;
	
	public final static Color defaultGradientStart = new Color(168, 168, 168);
	public final static Color defaultGradientEnd = new Color(212, 212, 212);
	Color gradientStart = defaultGradientStart;
	Color gradientEnd = defaultGradientEnd;
	int inset = 4;
	/**
	 * Starts true, so the focus gradient is painted until setSelected(false) is called.
	 */
	boolean hasFocus = true;
	int fontSize = 10;
	
	Icon icon;
	Rectangle buttonRect;
	ActionListener closeListener;
	JToolBar buttonPanel = new JToolBar();

    /**
     * Evaluated once, when the class loads; when false, enableAntiAliasing leaves the rendering
     * hint untouched.
     */
    static boolean antiAliasing = !ExecUtil.isJRE("1.3");
	    
	public HeadingBar(String name, int orientation){
		// BasicHTML.updateRenderer stores a View under BasicHTML.propertyKey when the text is HTML
		// and clears it otherwise; paintComponent reads that property to choose its drawing path.
		setText(name);
		this.orientation = orientation;
		focusGradientStart = UIManager.getColor("Gradient.start");
		focusGradientEnd = UIManager.getColor("Gradient.end");
		if(focusGradientStart == null){
			focusGradientStart = new Color(10, 36, 106);
		}
		if(focusGradientEnd == null){
			focusGradientEnd = new Color(166, 202, 240);
		}
		if(orientation == SwingConstants.VERTICAL){
			// With the default font size of 10, a vertical bar is 10 + 2*2 = 14 pixels wide.
			inset = 2;
		}
		setDoubleBuffered(true);
		setFont(new Font(SwingUtils.getLabelFontName(), Font.BOLD, fontSize));
		// Needs orientation and inset to be set first; no icon exists yet, so a horizontal bar
		// starts at max(10 + 2*4, 0) = 18 pixels high.
		updateDimension();
		setLayout(new BorderLayout());
		
		
		// The FlowLayout wrapper keeps the toolbar at its preferred size instead of letting
		// BorderLayout stretch it along the edge.
		JPanel preferPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		buttonPanel.setFloatable(false);
		buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		preferPanel.add(buttonPanel);
		
		if(orientation == SwingConstants.VERTICAL){
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			add(preferPanel, BorderLayout.NORTH);
		}else{
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));				
			add(preferPanel, BorderLayout.EAST);
		}
		buttonPanel.setOpaque(false);
		preferPanel.setOpaque(false);
		setOpaque(true);
	}
	
	public void removeAllActions(){
		buttonPanel.removeAll();
	}

    private int iconAlignment = SwingConstants.RIGHT;

    public int getIconAlignment() {
        return iconAlignment;
    }

    public void setIconAlignment(int a) {
        iconAlignment = a;
    }

    int iconTextGap = 4;
	
	/**
	 * Each element is cast to Action, so any other type throws ClassCastException; null entries
	 * are skipped.
	 */
	public void addActions(List actions){
		for(int i = 0; i < actions.size(); i++){
			Action action = (Action)actions.get(i);
			if(action != null){
				addAction(action);
			}
		}
	}
	
	public AbstractButton addAction(Action action){
		return addAction(action, -1);
	}
	
	public AbstractButton addAction(Action action, int index){
		// -1 means append after the existing buttons.
		if(index == -1){
			index = buttonPanel.getComponentCount();
		}
		
		AbstractButton button = ExtendedAction.createButton(action);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorder(new EmptyBorder(1, 1, 1, 1));
		if(orientation == SwingConstants.VERTICAL){
			// For the vertical Y_AXIS toolbar the index is mirrored: with 3 buttons present, -1
			// becomes 3 and then 3 - 3 = 0, so appended buttons go to the top. An explicit 0 goes
			// to the bottom.
			index = buttonPanel.getComponentCount() - index;
			buttonPanel.add(button, index);
		}
		else{
			buttonPanel.add(button, index);
		}
		button.setOpaque(false);
		return button;
	}
	
	public void setCloseListener(final ActionListener closeListener){
		ImageIcon upicon = ImageUtils.getImage("/images/butflat.gif", this);
		ImageUtils.getImage("/images/butdown.gif", this);
		ImageIcon overicon = ImageUtils.getImage("/images/but.gif", this);			
		ExtendedAction closeAction = new ExtendedAction("Close", upicon, upicon, overicon){ 
			public void actionPerformed(ActionEvent evt){
				closeListener.actionPerformed(evt);
			}
		};
		// Kept so buttonClicked can reach the same listener; each call adds a further Close
		// button.
		this.closeListener = closeListener;
		addAction(closeAction, -1);
	}
	
	public void buttonClicked(){
		if(closeListener != null){
			// The event uses id 100, and the heading text is its command string.
			closeListener.actionPerformed(new ActionEvent(this, 100, name));
		}
	}
	
	public Color getGradientStart(){
		return gradientStart;
	}
	
	public void setGradientStart(Color gradientStart){
		this.gradientStart = gradientStart;
	}
	
	public Color getGradientEnd(){
		return gradientEnd;
	}
	
	public void setGradientEnd(Color gradientEnd){
		this.gradientEnd = gradientEnd;
	}
	
	public Color getFocusGradientStart(){
		return focusGradientStart;
	}
	
	public void setFocusGradientStart(Color focusGradientStart){
		this.focusGradientStart = focusGradientStart;
	}
	
	public Color getFocusGradientEnd(){
		return focusGradientEnd;
	}
	
	public void setFocusGradientEnd(Color focusGradientEnd){
		this.focusGradientEnd = focusGradientEnd;
	}
	
	void setSelected(boolean selected){
		if(hasFocus != selected){
			hasFocus = selected;
			repaint();
		}
	}
	
	public void setText(String name){
		this.name = name;
		BasicHTML.updateRenderer(this, name);
		repaint();
	}
	
	public String getText(){
	    return name;
	}
	
	public void setIcon(Icon icon){
		this.icon = icon;
		updateDimension();
		repaint();
	}
	
	public void setHeading(String name, Icon icon){
		setText(name);
		setIcon(icon);
		updateDimension();
		repaint();
	}
	
	void updateDimension(){
		if(orientation == SwingConstants.HORIZONTAL){
			// The height is the larger of the text height and the icon height: a 16-pixel icon
			// gives max(18, 16) = 18, and a 24-pixel icon gives 24. The width of 50 is only a
			// nominal preferred width.
			int maxSize = Math.max(fontSize + 2 * inset, icon != null ? icon.getIconHeight() : 0);
			preferredDim = new Dimension(50, maxSize);
		}
		else{
			int maxSize = Math.max(fontSize, 0);
			preferredDim = new Dimension(maxSize + 2 * inset, 50);
		}
	}

	public void paintComponent(Graphics g){
		Dimension dim = getSize();
		g.setColor(getBackground());
		int width = (int)dim.getWidth();
		int height = (int)dim.getHeight();
		// The background fill comes first, because the gradient and the text paint over it.
		g.fillRect(0, 0, width, height);
		Color gs = gradientStart;
		Color ge = gradientEnd;
		if(hasFocus){
			gs = focusGradientStart;
			ge = focusGradientEnd;
		}
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setFont(getFont());
		
		if(orientation == SwingConstants.HORIZONTAL){
			int endx = (int)dim.getWidth();
			// The gradient runs diagonally from the top-left corner to the bottom-right corner.
			GradientPaint gp = new GradientPaint(0, 0, gs, endx, height, ge);		
			g2.setPaint(gp);
			g2.fill(new Rectangle(0, 0, endx, height));
			g2.setColor(Color.white);
			// Also set as the component foreground, so an HTML view, which takes its default text
			// colour from the component, paints white.
			setForeground(Color.white);
			int xLoc = 5;
			if(icon != null){
			    if(iconAlignment == SwingConstants.RIGHT){
    				int iconY = (height - icon.getIconHeight())/2;
    				// A right-aligned icon sits 25 pixels in from the right edge and does not move
    				// the text start.
    				icon.paintIcon(this, g, endx - 25, iconY);
			    }
			    if(iconAlignment == SwingConstants.LEFT){
                    int iconY = (height - icon.getIconHeight())/2;
                    icon.paintIcon(this, g, xLoc, iconY);
                    // With a 16-pixel-wide icon the text starts at 5 + 16 + 4 = 25.
                    xLoc += icon.getIconWidth();
                    xLoc += iconTextGap;
			    }
			}
            View v = (View) getClientProperty(BasicHTML.propertyKey);
			int fontHeight;
            if(v != null){
                 fontHeight = (int)v.getPreferredSpan(View.Y_AXIS);
                 // This is the (width, height) constructor; setLocation then centres the text
                 // vertically.
                 Rectangle rect = new Rectangle(width-10, fontHeight);
                 rect.setLocation(xLoc, (height-fontHeight)/2);
                 enableAntiAliasing(g2, true);
                 v.paint(g2, rect);
                 enableAntiAliasing(g2, false);
            }else{
    			FontMetrics fontMetrics = g2.getFontMetrics();
    			// The baseline is fontHeight + (height - fontHeight)/2 - 1; for height 18 and
    			// fontHeight 11 that is 11 + 3 - 1 = 13.
    			fontHeight = fontMetrics.getHeight() - fontMetrics.getDescent();
                enableAntiAliasing(g2, true);
    			g2.drawString(name, xLoc, fontHeight + (height-fontHeight)/2 - 1);
                enableAntiAliasing(g2, false);
            }
		}
		else{
			int starty = 0;
			// The start and end colours are swapped relative to the horizontal case; the fill
			// happens before rotation, so the gradient itself is not turned.
			GradientPaint gp = new GradientPaint(0, starty, ge, (int)dim.getWidth(), (int)dim.getHeight(), gs);
			Paint oldPaint = g2.getPaint();
			Composite oldComposite = g2.getComposite();
			g2.setPaint(gp);
			AffineTransform oldTransform = g2.getTransform();
			g2.fill(new Rectangle(0, starty, (int)dim.getWidth(), (int)dim.getHeight() - starty));
			// Together with the next line, a point (x, y) in the new space lands at (y, height -
			// x). Text therefore runs upward from the bottom edge, with its baseline measured from
			// the left edge.
			g2.transform(AffineTransform.getTranslateInstance(0, dim.getHeight()));
			g2.transform(AffineTransform.getRotateInstance(-Math.PI/2));
			g2.setPaint(Color.white);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			enableAntiAliasing(g2, true);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The text starts 6 pixels above the bottom, and its baseline lies fontSize pixels in
			// from the left edge.
			g2.drawString(name, 6, fontSize);
			enableAntiAliasing(g2, false);
			// Restoring paint, composite and transform lets the border and child components that
			// paint after this method draw normally.
			g2.setPaint(oldPaint);
			g2.setComposite(oldComposite);
			g2.setTransform(oldTransform);
		}
	}
	
	private void enableAntiAliasing(Graphics2D g2, boolean enable){
	    if(antiAliasing){
    		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
    				enable ?
    		        RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	    }
	}

    public Dimension getPreferredSize() {
		return preferredDim;
	}
	
	public Dimension getMinimumSize(){
		return getPreferredSize();
	}

	/**
	 * A stand-alone demo: a selected horizontal bar inside an etched border, docked above a text
	 * area.
	 */
	public static void main(String[] arg){
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JTextArea(20, 10));
		HeadingBar bar = new HeadingBar("Input Format", SwingConstants.HORIZONTAL);
		bar.setBorder(BorderFactory.createEtchedBorder());
		bar.setSelected(true);
		JPanel barPanel = new JPanel();
		barPanel.setLayout(new GridLayout(1, 1));
		barPanel.setBorder(BorderFactory.createEtchedBorder());
		barPanel.add(bar);
		panel.add(barPanel, BorderLayout.NORTH);
		frame.getContentPane().setLayout(new GridLayout(1, 1));
		frame.getContentPane().add(panel);
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
}
