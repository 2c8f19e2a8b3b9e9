/*
 * Icon that always paints a grayed copy of its source, built on first paint and cached; size is
 * read from the source, so measuring never builds the gray copy.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DelayedDisabledIcon implements Icon {

  ImageIcon src;
  ImageIcon graySrc;

  public DelayedDisabledIcon(ImageIcon src) {
    this.src=src;
  }


  public void paintIcon(Component c, Graphics g, int x, int y) {
    if(graySrc==null)
      graySrc=ImageUtils.createDisabledImageIcon(src);
    graySrc.paintIcon(c, g, x, y);
  }

  public int getIconWidth(){
    return src.getIconWidth();
  }

  public int getIconHeight(){
    return src.getIconHeight();
  }
}
