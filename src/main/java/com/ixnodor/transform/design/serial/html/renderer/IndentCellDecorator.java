/*
 * Renders the name cell of a data-field row, indented by the field's depth. The output depends on
 * the page context. A PDF target gets an XSL-FO inline padded in points, and any other non-HTML
 * target gets the bare name. HTML gets a paragraph indented by CSS text-indent or by non-breaking
 * spaces, then an optional icon, then either a field link or the plain name. The icon is chosen
 * from the field's section, repeating, optional and collapsed flags. Subclasses pick a style by
 * setting the three flags in their constructors.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.TableDecorator;

public class IndentCellDecorator extends ColumnDecorator implements FieldIconProvider {
  /**
   * Pixel step per depth level for the text-indent style; a field at depth 3 gets 5 + 2*15 = 35px.
   */
  static final int INDENT_WIDTH = 15;
  static final int INITIAL_INDENT_WIDTH = 5;

  /**
   * Number of &nbsp; entities per depth level when spaces are used; depth 3 gives 0 + 2*2 = 4
   * spaces.
   */
  static final int INDENT_SPACE = 2;
  static final int INITIAL_INDENT_SPACE = 0;

  /**
   * Point step per depth level for PDF output; depth 3 gives 0 + 2*8 = 16pt of left padding.
   */
  static final int PDF_INDENT_WIDTH = 8;
  static final int PDF_INITIAL_INDENT_WIDTH = 0;

  boolean useSpacesToIndent;
  private boolean includeLink;
  /**
   * Spaces indentation is off by default and icons are on; the constructor turns linking on.
   */
  boolean useIcon = true;

  public IndentCellDecorator() {
    setIncludeLink(true);
  }

  public boolean isUseSpacesToIndent() {
    return useSpacesToIndent;
  }
  public void setUseSpacesToIndent(boolean useSpacesToIndent) {
    this.useSpacesToIndent = useSpacesToIndent;
  }

  public boolean isIncludeLink() {
    return includeLink;
  }
  public void setIncludeLink(boolean includeLink) {
    this.includeLink = includeLink;
  }

  public boolean isUseIcon() {
    return useIcon;
  }
  public void setUseIcon(boolean useIcon) {
    this.useIcon = useIcon;
  }

  @Override
  public String decorate(Object columnValue) {
    DataField tableField = (DataField) getObject();
    if (DataFieldDecorator.isPDF(getPageContext())) {
      // Depth 1 is the top level, so it gets only the initial offset, which is zero here.
      int indent = tableField.getDepth() - 1;
      int indentWidth = PDF_INITIAL_INDENT_WIDTH + (indent * PDF_INDENT_WIDTH);
      return "<fo:inline padding-left='" + indentWidth + "pt'><fo:block>" + tableField.getName()
          + "</fo:block></fo:inline>";
    }
    if (DataFieldDecorator.isNonHTML(getPageContext())) {
      return tableField.getName();
    }
    boolean section = tableField.isSection();
    // The collapsed state only changes which icon is chosen.
    boolean collapsed = isCollapsed(tableField);
    String imagesRef = getItemIconName(tableField, collapsed);
    int indent = tableField.getDepth() - 1;
    StringBuffer toDisplay = new StringBuffer();

    if (useSpacesToIndent) {
      toDisplay.append("<p>");
      for(int i=0;i<(INITIAL_INDENT_SPACE+(indent*INDENT_SPACE));i++) {
          toDisplay.append("&nbsp;");
      }
    } else {
        toDisplay.append("<p style='text-indent: ").append(INITIAL_INDENT_WIDTH + (indent * INDENT_WIDTH))
            .append("px'>");
    }
    // The useIcon flag suppresses the image even when an icon name is available.
    if (imagesRef!=null && useIcon) {
        toDisplay.append("<img src='").append(imagesRef).append("' border='0' ");
        if (section) {
          // Only section icons pass this row's id to the page script function ShowHide, so
          // pressing the icon can toggle the section's rows.
          String rowId = getRowId();
          toDisplay.append("onMouseDown='javascript:ShowHide(\"");
          toDisplay.append(rowId).append("\")'");
        }
        toDisplay.append(" alt=''/>");
        toDisplay.append("&nbsp;");
    }
    if (section) {
      toDisplay.append("<b>");
    }
    if (includeLink) {
      toDisplay.append(DataFieldDecorator.getFieldLink(tableField, tableField.getName(), getPageContext()));
    } else {
      toDisplay.append(tableField.getName());
    }
    if (section) {
      toDisplay.append("</b>");
    }
    
    toDisplay.append("</p>");
    return toDisplay.toString();
  }

  private boolean isCollapsed(DataField tableField) {
    // When the table uses any other decorator, the field is treated as expanded.
    TableDecorator tableDecorator = getTable().getTableDecorator();
    if (tableDecorator instanceof DataFormatTableDecorator) {
      DataFormatTableDecorator dataFormatTableDecorator = (DataFormatTableDecorator) tableDecorator;
      return dataFormatTableDecorator.isFolderCollapsed(tableField);
    }
    return false;
  }

  /**
   * Chooses from only two icons and ignores the repeating, optional and collapsed flags; decorate
   * uses the two-argument form instead.
   */
  public String getItemIconName(DataField tableField) {
    if (tableField.isSection()) {
      return "images/collapsesection.gif";
    }
    return "images/field.gif";
  }

  /**
   * For example, a collapsed, repeating, optional section gives images/expandsectionrepeating.gif,
   * and an optional plain field gives images/fieldoptional.gif.
   */
  public String getItemIconName(DataField tableField, boolean collapsed) {
    String name = "field";
    if (tableField.isSection()) {
      name = collapsed ? "expandsection" : "collapsesection";
      // A repeating section that is not optional gets the "mandatory" suffix, while a
      // non-repeating mandatory section gets no suffix at all.
      if (tableField.isRepeating()) {
        if (tableField.isOptional()) {
          name = name + "repeating";
        } else {
          name = name + "mandatory";
        }
      } else {
        if (tableField.isOptional()) {
          name = name + "optional";
        }
      }
    } else {
      name = "field";
      if (tableField.isOptional()) {
        name = name + "optional";
      }
    }
    return "images/"+name+".gif";
  }

}
