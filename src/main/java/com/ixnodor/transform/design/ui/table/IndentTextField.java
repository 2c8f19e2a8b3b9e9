/*
 * Text field that moves its text right by a set margin and, after normal painting, draws an
 * optional icon into that gap.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.swing.text.JTextFieldExt;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;

public class IndentTextField extends JTextFieldExt
{
  private int offset;
  private int iconSpacing;
  void setOffset(int offset, int iconSpacing)
  {
    this.offset = offset;
    this.iconSpacing = iconSpacing;
    this.setMargin(new Insets(0, offset, 0, 0));
  }

  private Icon editingIcon = null;
  void setEditingIcon(Icon icon)
  {
    editingIcon = icon;
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    getSize();
    if(editingIcon != null)
    {
      // The icon is centered vertically, never above the top edge, and drawn at offset minus
      // iconSpacing plus one, e.g. offset 36 with spacing 20 draws at x 17.
      int yLoc = Math.max(0, (getSize().height - editingIcon.getIconHeight()) / 2);
      editingIcon.paintIcon(this, g, offset-iconSpacing+1, yLoc);
    }
  }
}
