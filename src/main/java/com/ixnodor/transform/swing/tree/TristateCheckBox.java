/*
 * Check box with a third state: null shows it checked on a gray background, while true or false
 * use the original background.
 */
package com.ixnodor.transform.swing.tree;

import java.awt.Color;

import javax.swing.JCheckBox;

class TristateCheckBox extends JCheckBox
{
  Color noStateBack = Color.gray;
  Color hasStateBack;
  TristateCheckBox()
  {
    super();
    hasStateBack = getBackground();
  }

  public void setState(Boolean b)
  {
    setBackground(b == null ? noStateBack : hasStateBack);
    setSelected(!Boolean.FALSE.equals(b));
  }

}
