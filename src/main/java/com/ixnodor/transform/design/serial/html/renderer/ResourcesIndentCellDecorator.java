/*
 * Renders a resource field's name cell as an HTML paragraph indented by CSS text-indent. It adds a
 * section or field icon and makes section names bold. It has no link and no PDF or non-HTML
 * handling.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.volante.util.html.ColumnDecorator;

/**
 * Shows the designer field with the appropriate indentation and icons.
 *
 */
public class ResourcesIndentCellDecorator extends ColumnDecorator implements FieldIconProvider {
  static final int INDENT_WIDTH = 20;
  static final int INITIAL_INDENT_WIDTH = 5;

  @Override
  public String decorate(Object columnValue) {
    DataField tableField = (DataField) getObject();
    boolean section = tableField.isSection();
    String imagesRef = getItemIconName(tableField);

    int indent = tableField.getDepth() - 1;
    StringBuffer toDisplay = new StringBuffer();
    
    // Depth 1 gets 5px and each deeper level adds 20px, so depth 3 gives 5 + 2*20 = 45px.
    toDisplay.append("<p style='text-indent: ").append(INITIAL_INDENT_WIDTH + (indent * INDENT_WIDTH)).append("px'>");
    if (imagesRef!=null) {
        toDisplay.append("<img src='").append(imagesRef).append("' border='0' ");
        // Only section icons get the ShowHide handler with this row's id, so pressing them can
        // toggle the section's rows.
        if (section) {
          String rowId = getRowId();
          toDisplay.append("onMouseDown='javascript:ShowHide(\"");
          toDisplay.append(rowId).append("\")'");
        }
        toDisplay.append("alt=''/>");
        toDisplay.append("&nbsp;");
    }

    if (section) {
      toDisplay.append("<b>");
    }
    toDisplay.append(tableField.getName());
    if (section) {
      toDisplay.append("</b>");
    }
    toDisplay.append("</p>");
    return toDisplay.toString();
  }

  public String getItemIconName(DataField tableField) {
    if (tableField.isSection()) {
        return "images/section.gif";
    }
    return "images/field.gif";
  }

}
