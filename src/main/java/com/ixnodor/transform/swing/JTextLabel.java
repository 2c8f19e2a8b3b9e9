/*
 * A word-wrapped text area made to look like a label. init gives it the label font and colours and
 * makes it transparent, read-only and disabled, and paint copies the parent's background before
 * each paint. getPreferredSize caps the height at maxHeight.
 */
package com.ixnodor.transform.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.UIManager;

public class JTextLabel extends JTextArea {

  /**
   * Upper limit in pixels on the preferred height; the preferred width is left as computed.
   */
  int maxHeight = 125;
  public JTextLabel(int rows, int columns) {
    super(rows, columns);
    init();
  }

  public JTextLabel() {
    super();
    init();
  }

  public JTextLabel(String text) {
    super(text);
    init();
  }

  public JTextLabel(int rows, int columns, String text) {
    super(rows, columns);
    setText(text);
    init();
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  void init() {
    setOpaque(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setEditable(false);
    Font font = UIManager.getFont("Label.font");
    setFont(font);
    setForeground(UIManager.getColor("Label.foreground"));

    // Disabled text is drawn in this colour, so the text keeps the label colour after
    // setEnabled(false).
    setDisabledTextColor(UIManager.getColor("Label.foreground"));
    setEnabled(false);
  }

  public void paint (Graphics g) {
    setBackground(getParent().getBackground());
    super.paint(g);
  }

  /***
  * @return tool tip
  */
  public JToolTip createToolTip() {
    JToolTip tip = new CustomToolTip();
    tip.setComponent(this);
    return tip;
  }

  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    // Example: with the default limit, text that needs 200 pixels reports 125, while text that
    // needs 80 keeps 80.
    if (dim.height > maxHeight) {
      dim.height = maxHeight;
    }
    return dim;
  }
}
