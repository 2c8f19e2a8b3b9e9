/*
 * Lays out a tree cell for a field as a small panel: the name label on top and, when showType is
 * on, a separator line and the type label below it. prepare fills in the labels and colors for one
 * cell. setShowType rebuilds the layout to add or drop the line and the type.
 */
package com.ixnodor.transform.design.ui.tree;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.swing.SimpleLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a field in the format tree: its icon and name and, when the type is shown, a line and the
 * type under it, the way DataFieldEditorPanel lays out the field being edited.
 */
class DataFieldRendererPanel extends JPanel {
  JLabel nameLabel = new JLabel();
  JLabel typeLabel = new JLabel();
  SimpleLine lineCmp = new SimpleLine(Color.GRAY);
  boolean showType = true;

  DataFieldRendererPanel() {
    // Leaves an empty margin of 1 pixel above and below, 4 pixels on the left and 8 on the right.
    setBorder(new EmptyBorder(1, 4, 1, 8));
    relayout();
  }

  private void relayout() {
    // Children are removed and added again, so turning the type off really drops the line and the
    // type label instead of leaving them in place.
    removeAll();
    setLayout(new BorderLayout());
    add(nameLabel, BorderLayout.NORTH);
    if (showType) {
      add(lineCmp, BorderLayout.CENTER);
      add(typeLabel, BorderLayout.SOUTH);
    }
  }

  public void setShowType(boolean show) {
    this.showType = show;
    relayout();
  }

  public boolean isShowType() {
    return showType;
  }

  /**
   * Prepares this component to show the field with the colors of the tree and renderer.
   */
  void prepare(JTree tree, DefaultTreeCellRenderer renderer, DataField fld, boolean selected, Icon itemIcon,
      Font itemFont) {
    // Selected cells take both colors from the renderer; unselected text uses the tree's
    // foreground instead of the renderer's.
    Color background = selected ? renderer.getBackgroundSelectionColor() : renderer.getBackgroundNonSelectionColor();
    Color foreground = selected ? renderer.getTextSelectionColor() : tree.getForeground();
    setBackground(background);
    nameLabel.setForeground(foreground);
    typeLabel.setForeground(foreground);
    nameLabel.setFont(itemFont != null ? itemFont : tree.getFont());
    // The type is always plain, in the tree's font, while the name may use the item font.
    typeLabel.setFont(tree.getFont().deriveFont(Font.PLAIN));
    nameLabel.setIcon(itemIcon);
    nameLabel.setIconTextGap(renderer.getIconTextGap());
    nameLabel.setText(fld.getName());
    typeLabel.setText(fld.getDisplayType());
    // the type lines up with the name, after the icon
    int indent = itemIcon != null ? itemIcon.getIconWidth() + renderer.getIconTextGap() : 0;
    // An icon 16 pixels wide and a gap of 4 give a left border of 20 pixels; with no icon there is
    // no indent.
    typeLabel.setBorder(new EmptyBorder(0, indent, 0, 0));
  }
}
