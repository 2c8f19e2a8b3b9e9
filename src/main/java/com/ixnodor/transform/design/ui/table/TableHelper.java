/*
 * Static helpers for design tables. Most delegate to TableSupport, column layouts are stored in a
 * UIStateManager under an owner object and a key made of ColumnState plus the table's hashCode,
 * and images are loaded from the classpath. When no saved layout exists, both restore methods fall
 * back to sizing columns to fit their content.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.MultiLineTextCellEditor;
import com.ixnodor.transform.swing.table.MultiLineTextCellRenderer;
import com.ixnodor.transform.swing.table.TableColumnInfo;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class TableHelper
{
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

  public static void initTable(JTable table, boolean edit)
  {
    TableSupport.initTable(table, edit);
  }

  public static MultiLineTextCellEditor createMultiLineEditor()
  {
    return TableSupport.createMultiLineEditor();
  }

  public static MultiLineTextCellRenderer createMultiLineRenderer()
  {
    return TableSupport.createMultiLineRenderer();
  }


  public static void makeVisible(JTable table, int row)
  {
    TableSupport.makeVisible(table, row);
  }

  /**
   * With auto-resize off, column widths are not stretched to fit the viewport, so the table can
   * grow wider than the view and scroll horizontally.
   */
  public static void initAutoResizeSupport(JTable table)
  {
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

  /**
   * Because the key includes the table's hashCode, a restore finds this state only for the same
   * owner object and a table with the same hash code.
   */
  public static void saveColumnSizes(JTable table, Object obj, UIStateManager stateManager)
  {
    if(!table.isDisplayable())
    {
      table.getWidth();
    }
    int code = table.hashCode();
    TableColumnInfo info = new TableColumnInfo(table);
    stateManager.setUIState(obj, "ColumnState"+code, info);
  }

  /**
   * When no state is stored, for example the first time a table is shown, columns are fitted to
   * their content; otherwise the stored TableColumnInfo is applied.
   */
  public static void restoreColumnAndSizes(BaseTable table, Object obj, UIStateManager stateManager)
  {
    int code = table.hashCode();
    TableColumnInfo info = (TableColumnInfo)stateManager.getUIState(obj, "ColumnState"+code);
    if(info == null)
    {
      resizeColumnsToFit(table);
      return ;
    }
    TableSupport.restoreColumnAndSizes(table, info);
  }

  public static void restoreColumnSizes(JTable table, Object obj, UIStateManager stateManager)
  {
    int code = table.hashCode();
    TableColumnInfo info = (TableColumnInfo)stateManager.getUIState(obj, "ColumnState"+code);
    if(info == null)
    {
      resizeColumnsToFit(table);
      return ;
    }
    TableSupport.restoreColumnSizes(table, info);
  }

  public static void resizeColumnsToFit(JTable table)
  {
    TableSupport.resizeColumnContentToFit(table, true);
  }

  public static void enableAddItemSupport(JTable table, ActionListener listener)
  {
    TableSupport.enableAddItemSupport(table, listener);
  }

  public static void initKeySearchSupport(JTable table, int searchColumn)
  {
    TableSupport.initKeySearchSupport(table, searchColumn);
  }

  /**
   * Class.getResource resolves the name relative to TableHelper's package, or from the classpath
   * root when it starts with a slash, as every path in these files does. A missing resource yields
   * null rather than an exception.
   */
  public static ImageIcon getImage(String name)
  {
    final Class cls = TableHelper.class;
    URL curUrl = cls.getResource(name);
    if(curUrl != null)
    {
      ImageIcon icon = new ImageIcon(curUrl);
      return icon;
    }
    return null;
  }
}
