/*
 * Shows one check box per name in a vertical column meant for a scroll pane, and reports which
 * names are ticked by looking each name up in the names array with equals. Its viewport asks for a
 * height of a few rows, and the panel stretches to the viewport when the viewport is larger.
 */
package com.ixnodor.transform.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class CheckBoxGroupPanel extends JPanel implements Scrollable {
  Object[] names;
  JCheckBox[] checkBoxes = null;
  private int rows;
  private static final int MIN_ROWS = 2;
  public CheckBoxGroupPanel(int rows) {
    this.rows = rows;
  }
  public Insets getInsets() {
    return new Insets(0,10,0,0);
  }
  public void setNames(Object[] names) {
    // Old boxes are removed first, so a null array leaves the panel showing no boxes.
    this.removeAll();
    this.names = names;
    if (names != null) {
      checkBoxes = new JCheckBox[names.length];
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      for (int i = 0; i < names.length; i++) {
        checkBoxes[i] = new JCheckBox(names[i].toString ());
        add (checkBoxes[i]);
      }
    }
  }
  public void setSelected(Object name, boolean selected) {
    // setNames must have been called with a non-null array first. Lookup finds the first equal
    // name, so with duplicate names only the first box is reached, and an unknown name is ignored.
    int index = Arrays.asList(names).indexOf(name);
    if (index != -1) {
      checkBoxes[index].setSelected (selected);
    }
  }
  boolean isSelected(Object name) {
    int index = Arrays.asList(names).indexOf(name);
    if (index != -1) {
      return checkBoxes[index].isSelected ();
    }
    return false;
  }
  public Object[] getNames() {
    return names;
  }
  public Object[] getSelectedNames() {
    List selectedNames = new ArrayList();
    for (int i = 0; i < names.length; i++) {
      if (isSelected(names[i])) {
        selectedNames.add(names[i]);
      }
    }
    // The result array has the same runtime component type as names, so String names give a
    // String[].
    return selectedNames.toArray((Object[]) Array.newInstance(names.getClass().getComponentType(), selectedNames.size()));
  }
  public void enableDisablePanel(boolean enable) {
    if(checkBoxes != null) {
      for(int i = 0; i < checkBoxes.length; i++) {
        checkBoxes[i].setEnabled(enable);
      }
    }
  }
  public Dimension getPreferredScrollableViewportSize() {
    Dimension size = super.getPreferredSize();
    int height = 50;
    if (checkBoxes != null && checkBoxes.length > 0) {
      Dimension itemSize = checkBoxes[0].getPreferredSize();
      // Height is one row times the item count, clamped between MIN_ROWS and rows. With 24-pixel
      // rows and rows set to 3, five boxes give 72 and one box gives 48; with no boxes the height
      // is 50.
      height = itemSize.height * Math.max(Math.min(checkBoxes.length, rows), MIN_ROWS);
    }
    return new Dimension((int) size.getWidth(), height);
  }
  public int getScrollableUnitIncrement(Rectangle visibleRect,
                                        int orientation,
                                        int direction) {
    switch (orientation) {
    case SwingConstants.HORIZONTAL:
      // One scroll step moves a tenth of the visible area, while a block scroll moves a whole
      // visible width or height.
      return visibleRect.width / 10;
    case SwingConstants.VERTICAL:
      return visibleRect.height / 10;
    default:
      throw new IllegalArgumentException("Invalid orientation: " + orientation);
    }
  }
  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation,
                                         int direction) {
    switch (orientation) {
    case SwingConstants.HORIZONTAL:
      return visibleRect.width;
    case SwingConstants.VERTICAL:
      return visibleRect.height;
    default:
      throw new IllegalArgumentException("Invalid orientation: " + orientation);
    }
  }
  public boolean getScrollableTracksViewportWidth() {
    if (getParent() instanceof JViewport) {
      // When the viewport is wider than the panel, tracking it stretches the panel to fill it.
      // When the viewport is narrower, the panel keeps its preferred width and scrolls.
      return (((JViewport) getParent()).getWidth() > getPreferredSize().width);
    }
    return false;
  }
  public boolean getScrollableTracksViewportHeight() {
    if (getParent() instanceof JViewport) {
      return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
    }
    return false;
  }
}
