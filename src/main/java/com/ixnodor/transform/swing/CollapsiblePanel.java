/*
 * Builds a titled panel whose body can be hidden and shown. A non-floating toolbar across the top
 * holds a gradient heading bar and an icon button, and the child component sits in a bordered body
 * panel below it. Clicking the button calls togglePanelState, which flips the flag through
 * setCollapsed. That method changes the button icon and the body's visibility together, so the two
 * always match.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class CollapsiblePanel extends JPanel{
  HeadingBar headingBar = new HeadingBar("", SwingConstants.HORIZONTAL);

  JButton collapseButton=new JButton();

  /**
   * Starts as true so that the constructor's setCollapsed(false) passes the no-change check and
   * actually shows the body and sets the collapse icon.
   */
  boolean collapsed=true;

  JPanel childPanel = new JPanel();

  JComponent childComponent;

  ImageIcon collapseIcon=getImage("/images/collapse.gif");
  ImageIcon expandIcon=getImage("/images/expand.gif");




  public CollapsiblePanel() {
    this(null, null);
  }

  /**
   * Either argument may be null: a null component leaves the body empty, and a null name is passed
   * straight to the heading bar's setText.
   */
  public CollapsiblePanel(String name, JComponent childComponent) {
	Color clr = UIManager.getColor("Panel.background");
	// Gradient colours come from the look and feel's panel background, darkened by factors 0.7 and
	// 0.9; the toolbar and button reuse the end colour.
	headingBar.setGradientStart(SwingUtils.darker(clr, 0.7));
	headingBar.setGradientEnd(SwingUtils.darker(clr, 0.9));
	headingBar.setSelected(false);
	childPanel.setLayout(new BorderLayout());
	setLayout(new BorderLayout());


	JToolBar buttonPanel = new JToolBar();
	putClientProperty( "JToolBar.isRollover", Boolean.FALSE);
	buttonPanel.setFloatable(false);
	buttonPanel.setLayout(new BorderLayout());
	buttonPanel.add(headingBar, BorderLayout.CENTER);

	buttonPanel.setBackground(headingBar.getGradientEnd());

	initIconButton();
	buttonPanel.add(collapseButton, BorderLayout.EAST);

	add(buttonPanel,BorderLayout.NORTH);
	add(childPanel,BorderLayout.CENTER);
	childPanel.setOpaque(false);

	ActionListener listener=new ActionListener(){
	  public void actionPerformed(ActionEvent e) {
	    togglePanelState();
	  }

	};
	collapseButton.addActionListener(listener);

	// Only the body gets the line border and 5-pixel padding; clearBorder replaces it with an
	// empty border.
	childPanel.setBorder(
		new CompoundBorder(
			new LineBorder(UIManager.getColor("Line.color")),
			new EmptyBorder(5,5,5,5)));


    setCollapsed(false);
    setComponent(childComponent);

	setTitle(name);
  }


  public HeadingBar getHeadingBar() {
	  return headingBar;
  }

  /**
   * The button starts with the expand icon; setCollapsed(false) in the constructor replaces it
   * with the collapse icon.
   */
  private void initIconButton(){
    collapseButton.setIcon(expandIcon);
    collapseButton.setBackground(headingBar.getGradientEnd());
    collapseButton.setBorder(new EmptyBorder(0,0,0,0));

    collapseButton.setMargin(new Insets(0,0,0,0));
    collapseButton.setRolloverEnabled(false);
    collapseButton.setFocusPainted(false);
    collapseButton.setBorderPainted(false);
    collapseButton.setOpaque(false);
  }

  public void clearBorder() {
    childPanel.setBorder(new EmptyBorder(0,0,0,0));
  }

  public void setCollapseButtonVisible(boolean b) {
    collapseButton.setVisible(b);
  }

  public void setTitle(String title) {
    headingBar.setText(title);
  }

  public String getTitle() {
    return headingBar.getText();
  }

  /**
   * Removes any previous child before adding the new one at the body's centre; passing null only
   * clears the body.
   */
  public void setComponent(JComponent cmp) {
    if(childComponent!=null) {
      childPanel.remove(childComponent);
      childComponent=null;
    }
    childComponent=cmp;
    if(childComponent!=null)
      childPanel.add(childComponent,BorderLayout.CENTER);
  }

  public JComponent getComponent() {
    return childComponent;
  }

  /**
   * Does nothing when the state is unchanged. Otherwise collapsing shows the expand icon and hides
   * the body, expanding does the reverse, and invalidate marks the layout for the next validation.
   */
  public void setCollapsed(boolean newCollapsed) {
	if (this.collapsed == newCollapsed) {
		return;
	}
    if(newCollapsed){
      collapseButton.setIcon(expandIcon);
      childPanel.setVisible(false);
    } else {
      collapseButton.setIcon(collapseIcon);
      childPanel.setVisible(true);
    }
    this.collapsed=newCollapsed;
    invalidate();
  }

  public void setRendererTitle(String title) {
	headingBar.setText(title);
  }

  void togglePanelState() {
    setCollapsed(!collapsed);
  }


  private ImageIcon getImage(String name) {
  	return ImageUtils.getImage(name, CollapsiblePanel.class);
  }


  //test application

  public static void cmtmain(String args[]) {
    JFrame frame = new JFrame();
    JTextArea textArea = new JTextArea(6,25);
    CollapsiblePanel panel = new CollapsiblePanel("When was it modified?", textArea);
    frame.getContentPane().add(panel);
    frame.setSize(400, 300);
    frame.setVisible(true);
  }


}
