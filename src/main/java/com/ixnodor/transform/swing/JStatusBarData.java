/*
 * One status bar slot with a lookup name, a kind and a width in characters; component is created
 * by JStatusBar, or supplied here for CUSTOM.
 */
package com.ixnodor.transform.swing;

import javax.swing.JComponent;

public class JStatusBarData {
  String name;
  int type;
  int width;
  public static final int LABEL_TYPE = 1;
  public static final int PROGRESS_TYPE = 2;
  public static final int CUSTOM = 3;

  JComponent component;


  public JStatusBarData(String name,int type,int width) {
    this.name = name;
    this.type = type;
    this.width = width;
    this.component = null;
  }

  public JStatusBarData(String name,JComponent component,int width) {
    this.name = name;
    this.component = component;
    this.type = CUSTOM;
    this.width = width;
  }
}
