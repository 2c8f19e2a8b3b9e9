/*
 * Holds text style settings and turns them into an opening HTML span tag whose inline style lists
 * only the non-null fields. icon and backColor do not appear in the tag.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;

import javax.swing.Icon;

public class CSSStyle {
  Icon icon;
  Color backColor;
  Color color;
  String fontWeight;
  String fontFamily;
  String fontSize;
  String textDecoration;
  public String applyHTMLStyle() {
    // Example: fontWeight "bold" alone gives <span style='font-weight: bold;'>, and with nothing
    // set the result is <span style=''>. The caller must close the span.
    StringBuffer toSet = new StringBuffer("<span ");
    toSet.append ("style='");
    if (fontFamily != null) {
      toSet.append("font-family: ").append(fontFamily).append(';');
    }
    if (fontSize != null) {
      toSet.append("font-size: ").append(fontSize).append(';');
    }
    if (fontWeight != null) {
      toSet.append("font-weight: ").append(fontWeight).append(';');
    }
    if (textDecoration != null) {
      toSet.append("text-decoration: ").append(textDecoration).append(';');
    }
    if (color != null) {
      toSet.append("color: ").append(SwingUtils.toHTMLString(color)).append(';');
    }
    toSet.append ("'>");
    return toSet.toString();
  }
}
