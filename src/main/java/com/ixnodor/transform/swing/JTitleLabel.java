/*
 * A label coloured with the look-and-feel's titled-border title colour, read from UIManager once
 * in each constructor.
 */
package com.ixnodor.transform.swing;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class JTitleLabel extends JLabel {
  public JTitleLabel() {
    super();
    updateTitleColor();
    }

  public JTitleLabel(String text) {
    super(text);
    updateTitleColor();
    }

  private void updateTitleColor() {
    setForeground(UIManager.getColor("TitledBorder.titleColor"));
    }
  }
