/*
 * Turns a row's nesting level into a left indent of 16 pixels per level, or zero for levels of
 * zero and below, and reports the icon width and the icon-plus-gap spacing, which is 20 by
 * default.
 */
package com.ixnodor.transform.design.ui.table;

public class IndentSettings
{
  public IndentSettings()
  {
  }

  public static final int ICON_TEXT_GAP = 4;

  public int getIndentInPoints(int indent)
  {
    if(indent > 0)
    {
      int toRet = indent * 16;
      return toRet;
    }
    return 0;
  }

  public int iconWidth = 16;
  public void setIconWidth(int iconWidth)
  {
    this.iconWidth = iconWidth;
  }

  public int getIconWidth()
  {
    return iconWidth;
  }
  public int getIconSpacing()
  {
    return ICON_TEXT_GAP + getIconWidth();
  }

  public int getIndentSpacing()
  {
    return iconWidth;
  }
}
