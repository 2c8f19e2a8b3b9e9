/*
 * Base view for a graph node that owns an input pin view, an optional output pin view and an
 * optional exception pin view, and draws the output and exception pins only when they are linked
 * or the mouse is over the node. The constructor stores the graph view first and then calls the
 * three pin setters. Each setter disposes any previous view, then creates a new view, adds it as a
 * sub-view and registers it in the graph view's pin registry. Static helpers wrap label text at
 * spaces and derive font sizes from the default font of a shared JLabel.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.SimpleRectangularPin;
import lt.monarch.graph.view.utils.BodyBlock;

public abstract class AbstractDirectedNode extends NodeViewBase implements NodeLooks {
	// ----- CONSTANTS	
	static JLabel label = new JLabel();
	/**
	 * isMouseOver compares the background with this exact color, so a hover highlight must set
	 * this value for hover-dependent pin visibility to work.
	 */
	public static final Color mouseOverColor = new Color(254, 254, 220);
	
	/**
	 * Static fields initialise in textual order, so label is already set when getNodeTextFontSize
	 * runs here; moving label below this line would make it null at this point.
	 */
	public static final Font defaultPlainFont = new Font(DEFAULT_FONT_NAME, Font.PLAIN, getNodeTextFontSize());

	public static final Font defaultBoldFont =
        defaultPlainFont.deriveFont(defaultPlainFont.getStyle() | Font.BOLD);
    
	static final Color shadowColor = new Color(128,128,128);
	static final int sw = 3;
	static final int sh = 3;
	// ----- FIELDS

	protected Font font = defaultPlainFont;
	/**
	 * Substituted by fixStroke when the current stroke has zero width.
	 */
	Stroke defaultStroke = new BasicStroke(1f);
	protected Color lineColor = new Color(0,128,0);
	private boolean shadowEnabled = true;
	private boolean roundedCorners = true;
	static final int roundRadius = 8;
	protected final GraphView graphView;
	protected SimpleRectangularPin inputPinView;
	protected TriangularPinView outputPinView;
	protected ExceptionPinView exceptionPinView;
	protected Rectangle bodyBounds = new Rectangle();
	private boolean outputEnabled = true;
	
	public AbstractDirectedNode(
		GraphView graphView,
		Object node,
		Object inputPin,
		Object outputPin) {
		this(graphView,node,inputPin,outputPin,null);
	}
	public AbstractDirectedNode(
		GraphView graphView,
		Object node,
		Object inputPin,
		Object outputPin,
		Object exceptionPin
		) {
		super(node);
		
		// Must be assigned before the pin setters run, because each of them registers its view in
		// graphView.pinRegistry.
		this.graphView = graphView;
	

		setInputPin(inputPin);
		setOutputPin(outputPin);
		setExceptionPin(exceptionPin);
	}
	
	public BodyBlock getBody()
	{
		return body;
	}
	public Color getLineColor()
	{
		return lineColor;		
	}
	public void setLineColor(Color lineColor)
	{
		this.lineColor = lineColor;		
	}
	Stroke lineStroke = null;
	/**
	 * This specifies the stroke for drawing the line around this Node.
	 */
	
	public Stroke getLineStroke()
	{
		return lineStroke;
	}

	public void setLineStroke(Stroke lineStroke)
	{
		this.lineStroke = lineStroke;
	}
	public boolean isShadowEnabled() {
		return shadowEnabled;
	}

	public void setShadowEnabled(boolean enable) {
		shadowEnabled = enable;
	}

	public void setOutputEnabled(boolean enabled)
	{
		outputEnabled = enabled;
	}
	public boolean isRoundedCorners() {
		return roundedCorners;
	}

	public void setRoundedCorners(boolean roundedCorners) {
		this.roundedCorners = roundedCorners;
	}
	
	
	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}	
	

	
	/**
	 * Passing null only disposes and clears the current view; a non-null pin always gets a fresh
	 * view, even if it is the same pin as before.
	 */
	public final void setInputPin(Object inputPin) {
		if (inputPinView != null) {
			inputPinView.dispose();
			inputPinView = null;
		}
		if (inputPin != null) {
			inputPinView = new SimpleRectangularPin(this, inputPin);
			addSubView(inputPinView);
			graphView.pinRegistry.setViewFor(inputPin, inputPinView);
		}
	}
	
	public final void setOutputPin(Object outputPin) {
		if (outputPinView != null) {
			outputPinView.dispose();
			outputPinView = null;
		}
		if (outputPin != null) {
			outputPinView = new TriangularPinView(this, outputPin);
			addSubView(outputPinView);
			graphView.pinRegistry.setViewFor(outputPin, outputPinView);
		}
	}	
	
	public final void setExceptionPin(Object exceptionPin)
	{
		if(exceptionPinView != null)
		{
			exceptionPinView.dispose();
			exceptionPinView = null;
		}
		if(exceptionPin != null)
		{
			exceptionPinView = new ExceptionPinView(this,exceptionPin);
			addSubView(exceptionPinView);
			graphView.pinRegistry.setViewFor(exceptionPin, exceptionPinView);
		}
	}
	
	public final SimpleRectangularPin getInputPinView() {
		return inputPinView;
	}

	public final TriangularPinView getOutputPinView() {
		return outputPinView;
	}

	/**
	 * The array may hold null entries when no input or output pin was given; the exception pin is
	 * included only when it exists.
	 */
	public final PinView[] getPins() {
		if(exceptionPinView != null)
		{
			return new PinView[] { inputPinView, outputPinView,exceptionPinView };
		}
		
		return new PinView[] { inputPinView,outputPinView };
	}
	

	
	boolean isMouseOver()
	{
		return (getBackground().equals(mouseOverColor));
	}
	
	/**
	 * Only a BasicStroke of width 0 is replaced, by the 1-pixel default; any other stroke is left
	 * as it is on g.
	 */
	protected void fixStroke(Stroke oldStroke,Graphics2D g)
	{
		if (oldStroke instanceof BasicStroke)
		{
			BasicStroke bs = (BasicStroke) oldStroke;
			if (bs.getLineWidth()==0)
			{
				g.setStroke(defaultStroke);
			}
			
		}
	}
	
	/**
	 * The pin shows when it exists and either has at least one link or the node is hovered, so an
	 * unlinked output pin stays hidden until the mouse moves over the node.
	 */
	protected boolean isOutputPinVisible()
	{
		boolean outputPinVisible = (outputPinView != null );
		
		if (outputPinView != null && !outputPinView.getLinks().hasNext() && !isMouseOver())
		{
			outputPinVisible = false;
		}
		return outputPinVisible;
	}
	protected boolean isExceptionPinVisible()
	{
		boolean exceptionPinVisible = (exceptionPinView != null );
		
		if (exceptionPinView != null && !exceptionPinView.getLinks().hasNext() && !isMouseOver())
		{
			exceptionPinVisible = false;
		}
		return exceptionPinVisible;
	}
	

    public boolean contains(Point pt) {
		
		return super.contains(pt);
    }	
    
	/**
	 * outputEnabled can suppress the output pin even when it would be visible. The exception pin
	 * is painted through its own paintPin, without the bounds or line color.
	 */
	protected void paintPinViews(Rectangle bounds,Graphics2D g)
	{
		if (isOutputPinVisible() && outputEnabled)
		{
			outputPinView.paint(bounds, lineColor, g);
		}
		
		if (isExceptionPinVisible())
		{
			exceptionPinView.paintPin(g);
		}
		
	
		
	}
	  static  int MAX_LABEL_LIMIT = 12;

	  /**
	   * Wraps a node label so that a line breaks after roughly MAX_LABEL_LIMIT characters.
	   */
	  static protected String processLabel(String label) 
	  {
	  	return breakLines(label,MAX_LABEL_LIMIT);
	  	
	  	
	  	
	  }
	  /**
	   * Formats a given string into n lines  where each line is not greater
	   * than maxLength char long. The breakpoint is defined as a white 
	   * space char possibly followed by a string of non-space chars followed by
	   * the end of string.
	   * 
	   * @param text is the given string
	   * @param maxLength is the maximum number of characters per line.
	   * @return returns a string with new line chars inserted into the 
	   * existing string
	   */
	  static String breakLines(String text, int maxLength) {
		  // Text that already contains a newline is returned as it is, so manual breaks are never
		  // re-wrapped.
		  if (text.indexOf('\n') != -1)
		 {
		  	// already contains line breaks
		  	return text;
		 } 
	  
		  List lines = new ArrayList();
		  int lastIndex = 0; // last index with no breaks
		  int lastBreakPoint = -1;
		  for (int i=0;i<text.length(); i++) 
		  {
			  char c = text.charAt(i);
			  if ( (c == '\n') ) 
			  {
				  // newline found
			 	  lines.add(text.substring(lastIndex, i));
				  lastIndex = i+1;
				  lastBreakPoint = -1;
			  } 
			  if ((c == ' ')) 
			  {
				// found a breakpoint
				lastBreakPoint = i; 
			  }
			
			  // A line is cut at the last space once it spans more than maxLength characters, and
			  // the space itself is dropped. For "hello world again" with a limit of 12, the
			  // spaces at 5 and 11 are seen, and at i=13 the text "hello world" is emitted and
			  // lastIndex becomes 12. A word with no space before it is never split.
			  if ( (i - lastIndex) > maxLength && (lastBreakPoint!= -1)) 
			  {
				  lines.add(text.substring(lastIndex, lastBreakPoint));
				  lastIndex = lastBreakPoint + 1;
				  lastBreakPoint = -1;
			  }
		  }
		  // Adds whatever follows the last break; empty input yields no lines and so an empty
		  // string.
		  if ( (text.length() - lastIndex) >= 1)
		  {
			  lines.add(text.substring(lastIndex, text.length()));
		  }
		
		
		  // now construct new string from lines
		StringBuffer toRet = new StringBuffer();
		for (int i=0;i<lines.size();i++) 
		{
			String s = (String) lines.get(i);
			if (i > 0) 
			{
				toRet.append("\n");
		
			}
	  	 	toRet.append(s);       
		}
		return toRet.toString();
	
	  }	  
	
	  /**
	   * Node and link text use two points below the label default, pin text one point below, and
	   * rectangular nodes the default size itself.
	   */
	  public static int getNodeTextFontSize()
	  {
			return label.getFont().getSize()-2;  
	  }
	  
	  public static int getLinkTextFontSize()
	  {
		  return label.getFont().getSize()-2;
		  
	  }
	  public static int getPinTextFontSize()
	  {
		  return label.getFont().getSize()-1;		  
	  }
	  public static int getRectangularNodeTextFontSize()
	  {
		  return label.getFont().getSize();
	  }
}
