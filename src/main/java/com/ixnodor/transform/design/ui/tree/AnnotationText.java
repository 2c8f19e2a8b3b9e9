package com.ixnodor.transform.design.ui.tree;

import com.ixnodor.transform.swing.ToolTipSupport;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.text.View;

/**
 * Label for annotation text whose preferred size is limited to a maximum width
 * and height.
 */
class AnnotationText extends JLabel {
  /**
   * Default limits copied into each instance's maxWidth and maxHeight on construction.
   */
  static  int MAX_HEIGHT = 350;
  static  int MAX_WIDTH = 350;
  int  maxWidth = MAX_WIDTH, maxHeight = MAX_HEIGHT;
  public AnnotationText() {
  }
  public void setText(String tipText) {
    tipText = ToolTipSupport.prepareHTML(this, getFont(), tipText);
    super.setText(tipText);
  }
  /**
   * If the width is greater than the specified width, use the specified width
   * for calculating the height.
   */
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    if (dim.getWidth() > maxWidth) {
      //in case of HTML, first set the view size to the maximum size and get the size again
      View v = (View) getClientProperty("html");
      if (v != null) {
        // Sizing the HTML view to the maximum lets it wrap, so the second measurement gives the
        // wrapped size.
        v.setSize(maxWidth, maxHeight);
        dim = super.getPreferredSize();        
      }
      if (dim.getWidth() > maxWidth + 25) {
        // Height grows by the ratio of width to maxWidth plus 20%, e.g. width 700, height 20,
        // maxWidth 350 gives ceil(20 * 2.4) = 48, then capped at maxHeight.
        int height = (int) Math.ceil(dim.getHeight() * (1.2 * dim.getWidth() / maxWidth));        
        height = Math.min(height, maxHeight);
        dim = new Dimension(maxWidth, height);
      }
    }
    else if (dim.getHeight() > maxHeight) {
      dim = new Dimension((int) dim.getWidth(), maxHeight);
    }
    return dim;
  }  
}
