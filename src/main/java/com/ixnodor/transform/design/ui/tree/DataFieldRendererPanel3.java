package com.ixnodor.transform.design.ui.tree;

import com.ixnodor.transform.design.DataField;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class DataFieldRendererPanel3 extends JLabel {

  /**
   * Prepares this component to show the given field with the tree's and
   * renderer's colors.
   */
  void prepare(JTree tree,
               DefaultTreeCellRenderer renderer,
               DataField fld,
               boolean selected,
               Icon itemIcon) {
    // A label paints its background only when opaque.
    this.setOpaque(true);
    if (selected) {
      this.setBackground(renderer.getBackgroundSelectionColor());
    }
    else {
      this.setBackground(renderer.getBackgroundNonSelectionColor());
    }
    // Text color and font come from the tree, not the renderer, so selection changes only the
    // background.
    this.setForeground(tree.getForeground());
    this.setFont(tree.getFont());
    // fld must not be null.
    this.setText(fld.getName());
    this.setIcon(itemIcon);

  }

}
