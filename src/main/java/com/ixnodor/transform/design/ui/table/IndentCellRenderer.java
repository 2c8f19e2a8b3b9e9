/*
 * Renders one row of a data-format tree in a table cell: the field or section name is shifted
 * right by its nesting level and shown with an icon for its kind, collapsed state and cardinality,
 * plus an HTML tooltip. getTableCellRendererComponent lets the hyperlink base class prepare the
 * label, then updateRenderComponent sets the icon, font and color and calls any ComponentRenderer
 * hook, and applyIndent adds the left gap. The pixel indent of the last rendered cell is kept in a
 * field that getInsets and getPreferredSize read. renderAsHTML builds a matching HTML fragment and
 * registers the icon as a resource.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.swing.icon.MergedIcon;
import com.ixnodor.transform.swing.table.HTMLCellRenderer;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This class implements a class that renders indent type information
 * for a table column. At the left side of the cell there is an optional
 * area for an image. The text comes after this.
 */
public class IndentCellRenderer extends HyperLinkCellRenderer implements HTMLCellRenderer
{
  /**
   * Cached table font and its bold variant; getItemFont rebuilds both whenever the table's font
   * object changes.
   */
  protected Font plainFont, boldFont;

  /**
   * TableHelper.getImage returns null when the image resource is not on the classpath, so each of
   * these static icons may be null.
   */
  protected static final Icon collapsedSectionIcon = TableHelper.getImage("/images/collapsedsection.gif");
  /**
   * Icon for expanded sections, which setSectionIcon can replace per renderer; the collapsed icon
   * is shared by all instances.
   */
  protected Icon sectionIcon = DEFAULT_SECTION_ICON;
  protected final static Icon fieldIcon = TableHelper.getImage("/images/field.gif");
  /**
   * Same object as fieldIcon, so optional and required plain fields differ only in the cardinality
   * overlay added by getOverlayedIcon.
   */
  protected static final Icon fieldOptionalIcon = fieldIcon;
  protected static final Icon zeroOrOneIcon = TableHelper.getImage("/images/zeroorone.gif");
  protected static final Icon zeroOrMoreIcon = TableHelper.getImage("/images/zeroormore.gif");
  protected static final Icon oneOrMoreIcon = TableHelper.getImage("/images/oneormore.gif");
  /**
   * Both colors are filled lazily from the table foreground on the first getItemForeColor call and
   * start out equal.
   */
  protected Color normalColor;
  protected Color requiredColor;
  /**
   * Left indent in pixels of the most recently rendered cell; set in getTableCellRendererComponent
   * and read by applyIndent, getInsets and getPreferredSize.
   */
  protected int indent = 0;
  protected IndentSettings indentSettings = new IndentSettings();

  public IndentCellRenderer()
  {
    super();
  }

  public IndentSettings getIndentSettings()
  {
    return indentSettings;
  }

  protected void setValue(Object value)
  {
    // Strings are shown as they are; null becomes an empty label, and any other value must be a
    // TableViewDataField or the cast throws ClassCastException.
    if(value instanceof String)
    {
      super.setValue(value);
    }
    else
    {
      super.setValue(value == null ? "" : ((TableViewDataField)value).getName());
    }
  }

  public void setSectionIcon(ImageIcon icon)
  {
    sectionIcon = icon;
  }

  /**
   * Builds one non-wrapping paragraph indented 20 pixels per level, e.g. level 3 gives
   * text-indent: 60px, with the icon as an img tag when a resource could be created for it. The
   * resource is added to the caller's collection so the image can be written out with the HTML,
   * and the src uses its relative destination. The text comes from value.toString(), which for a
   * TableViewDataField is the display name.
   */
  public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources)
  {
    TableViewDataField tableField = (TableViewDataField)value;
    // This local variable shadows the indent field, so HTML export leaves the pixel indent used
    // for on-screen rendering untouched.
    int indent = tableField.getIndent();
    Icon icon = getItemIcon(tableField);
    String imagesRef = null;
    HTMLCellRenderer.Resource resource = HTMLCellRenderer.Resource.createIconResource(icon, "images");
    if(resource != null)
    {
      resources.add(resource);
      imagesRef = resource.getRelativeDestination();
    }

    StringBuffer toDisplay = new StringBuffer();
    toDisplay.append("<p style='white-space:nowrap;text-indent: ");
    toDisplay.append(indent*20).append("px'>");
    if(imagesRef != null)
    {
      toDisplay.append("<img src='");
      toDisplay.append(imagesRef);
      toDisplay.append("' alt=''>");
      toDisplay.append("&nbsp;");
    }
    toDisplay.append(value.toString());
    toDisplay.append("</p>");

    return toDisplay.toString();
  }
  private JLabel getLabel()
  {
    return (JLabel)super.getDelegate();
  }


  public Component getTableCellRendererComponent(JTable table,
                                           Object value,
                                           boolean isSelected,
                                           boolean hasFocus,
                                           int row, int column)
  {
    super.setTable(table);
    JLabel cmp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    TableViewDataField tableField = (TableViewDataField)value;

    // The nesting level is converted to pixels by IndentSettings, e.g. level 2 becomes 32; a null
    // value gets no indent and the plain field icon.
    if(tableField != null)
    {
      indent = indentSettings.getIndentInPoints(tableField.getIndent());
      updateRenderComponent(table, tableField, isSelected, hasFocus, row, column);
    }
    else
    {
      indent = 0;
      cmp.setIcon(fieldIcon);
    }
    // Runs on both paths, so a null row clears the gap left by the row rendered before it.
    applyIndent();
    cmp.setVerticalAlignment(JLabel.TOP);
    // The tooltip is always set or cleared because the same label serves every cell and would
    // otherwise keep the previous row's text.
    if( tableField != null)
    {
      DataField dataField = tableField.getDataField();
      IDataFormatTableView view = tableField.getTableView();
      String toSet = getToolTipText(dataField, view);
      cmp.setToolTipText(toSet);
    }
    else
    {
      cmp.setToolTipText(null);
    }

    return cmp;
  }// getTableCellRendererComponent ends

  /**
   * Builds HTML text: the item icon as an img tag when it has a URL, the generic name, the display
   * name in bold, DataField.lineSeparator, a thin blue rule and then the field's descriptive info.
   * Unlike the cell, this icon carries no cardinality overlay.
   */
  public String getToolTipText(DataField dataField, IDataFormatTableView view)
  {
    final String lineSeparator = DataField.lineSeparator;
  
    Icon icon = getItemIcon(dataField, view);
    URL url = HTMLCellRenderer.Resource.getIconURL(icon);
  
  
    String toSet = "";
  
    if(url != null)
    {
      toSet = toSet + "<img align='bottom' src='" + url.toExternalForm() + "' >";
    }
  
    toSet = toSet + " " + dataField.getGenericName() + " " + "<b>" + dataField.getDisplayName() + "</b>";
    toSet = toSet + lineSeparator;
    
    toSet = toSet + "<hr size='1' noshade='true' color='#0000FF' >";
    String descriptiveInfo = dataField.getDescriptiveInfo();
    toSet = toSet + descriptiveInfo;
  
    return toSet;
  }
  
  /**
   * Hook that lets callers adjust the label after the renderer has set its icon, font and
   * foreground, so the hook's changes take precedence.
   */
  public interface ComponentRenderer
  {
    public void updateRenderComponent(JTable table, JComponent cmp, DataField fld,
                 boolean isSelected, boolean hasFocus, int row, int column);
  }

  ComponentRenderer componentRenderer;

  public ComponentRenderer getComponentRenderer()
  {
    return componentRenderer;
  }
  public void setComponentRenderer(ComponentRenderer componentRenderer)
  {
    this.componentRenderer = componentRenderer;
  }

  /**
   * tableField must be non-null, because getItemIconWithCardinality dereferences it.
   */
  public void updateRenderComponent(JTable table, TableViewDataField tableField,
                 boolean isSelected, boolean hasFocus, int row, int column)
  {
      Icon itemIcon = getItemIconWithCardinality(table, tableField);
      getLabel().setIcon(itemIcon);

      DataField dataField = (tableField != null) ? tableField.getDataField() : null;
      getLabel().setFont(getItemFont(table, dataField));
      // For selected rows the foreground is left as the base rendering set it, so the selection
      // colors stay in effect.
      if(!isSelected)
      {
        setForeground(getItemForeColor(table, tableField));
      }

      if(componentRenderer != null)
      {
        componentRenderer.updateRenderComponent(table, getLabel(), dataField, isSelected, hasFocus, row, column);
      }
    
      DataFormatTable dataFormatTable = (DataFormatTable)table;
  }

  /**
   * Returns the base icon for the field's kind and collapsed state, merged with a cardinality
   * badge when one applies.
   */
  public Icon getItemIconWithCardinality(JTable table, TableViewDataField tableField)
  {
      Icon itemIcon = getItemIcon(tableField);
      itemIcon = getOverlayedIcon(itemIcon, tableField.getDataField());
      return itemIcon;
  }

  public Icon getItemIconWithCardinality(JTable table, DataField fld, IDataFormatTableView dataFormatTableView)
  {
      Icon itemIcon = getItemIcon(fld, dataFormatTableView);
      itemIcon = getOverlayedIcon(itemIcon, fld);
      return itemIcon;
  }
  
  final Icon getItemIcon(TableViewDataField tableField)
  {
    return getItemIcon(tableField.getDataField(), tableField.getTableView());
  }

  /**
   * Sections get the collapsed or expanded section icon according to the view, so the view must be
   * non-null for them; every other field gets the field icon, and the optional branch returns that
   * same icon directly.
   */
  public Icon getItemIcon(DataField fld, IDataFormatTableView dataFormatTableView)
  {
    Icon itemIcon;
    if(fld.isSection())
    {
      if(dataFormatTableView.isCollapsedState((DataFieldSection)fld))
      {
        itemIcon = collapsedSectionIcon;
      }
      else
      {
        itemIcon = sectionIcon;
      }
    }
    else
    {
      if(fld.isOptional())
      {
        return fieldOptionalIcon;
      }
      else
      {
        itemIcon = fieldIcon;
      }
    }
    return itemIcon;
  }

  /**
   * Returns itemIcon unchanged when no cardinality icon applies; otherwise returns a MergedIcon of
   * the two.
   */
  private Icon getOverlayedIcon(Icon itemIcon, DataField fld)
  {
    Icon cardIcon = getCardinalityIcon(fld);
    if(cardIcon != null)
    {
      itemIcon =  new MergedIcon(itemIcon, cardIcon);
    }
    return itemIcon;
  }

  private Icon getCardinalityIcon(DataField fld)
  {
      // A mandatory, non-repeating field has no cardinality overlay.
      boolean optional = fld.isOptional();
      // Mapping: optional and repeating gives zero-or-more, optional only gives zero-or-one, and
      // required and repeating gives one-or-more.
      boolean repeating = fld.isRepeating();
      if(optional)
      {
        return repeating ? zeroOrMoreIcon : zeroOrOneIcon;
      }
      else
      {
        return repeating ? oneOrMoreIcon : null;
      }
  }

  /**
   * A field counts as required when it is not nullable. Because requiredColor starts equal to
   * normalColor, both cases show in the first table's foreground unless requiredColor is changed.
   */
  public Color getItemForeColor(JTable table, TableViewDataField tableField)
  {
    if(normalColor == null)
    {
      normalColor = table.getForeground();
      requiredColor = normalColor;
    }

    boolean required = !tableField.getDataField().isNullable();
    if(required)
      return requiredColor;
    else
      return normalColor;
  }

  public Font getItemFont(JTable table, DataField fld)
  {
    // Fonts are compared by reference: a new font object on the table clears the cache so the bold
    // variant is rebuilt. For example, a 12-point plain font yields a 12-point bold font of the
    // same name.
    if(plainFont != table.getFont())
    {
      plainFont = null;
    }
    if(plainFont == null)
    {
      plainFont = table.getFont();
      boldFont = new Font(plainFont.getFontName(), plainFont.getStyle() | Font.BOLD, plainFont.getSize());
    }
    // Only sections get the bold font; null and ordinary fields get the table font.
    if(fld instanceof com.ixnodor.transform.design.DataFieldSection)
    {
      return boldFont;
    }
    return plainFont;
  }

  public Insets getInsets()
  {
    // Leaves room on the left for the indent.
    return new Insets(0, indent, 0, 0);
  }

  /**
   * Each call wraps the label's current border in a CompoundBorder with an empty left border
   * indent pixels wide. Clearing the preferred size makes the label compute it again from the new
   * border.
   */
  void applyIndent()
  {
    JLabel label = getLabel();
    label.setBorder(new CompoundBorder(label.getBorder(), new EmptyBorder(0, indent, 0, 0)));
    label.setPreferredSize(null);
  }

  /**
   * Returns the label's preferred size widened by the current indent, e.g. a width of 120 at level
   * 2 becomes 152.
   */
  public Dimension getPreferredSize()
  {
    Dimension size = getLabel().getPreferredSize();
    size.width += indent;
    return size;
  }

  /**
   * This field is static, so it is loaded during class initialization, before the instance field
   * sectionIcon is initialized from it.
   */
  private static final ImageIcon DEFAULT_SECTION_ICON = TableHelper.getImage("/images/section.gif");

}
