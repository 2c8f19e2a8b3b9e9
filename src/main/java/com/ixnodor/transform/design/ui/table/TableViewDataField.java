/*
 * Wraps a DataField as one table row and adds its nesting level, the row of its parent section and
 * the view that tracks collapsed sections. The names come from the field, and toString returns the
 * display name, which the renderer's HTML output relies on.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;

public class TableViewDataField
{
  DataField fld;
  int indent;
  TableViewDataField parent;
  IDataFormatTableView tableView;

  public TableViewDataField(IDataFormatTableView tableView, DataField fld, int indent)
  {
    this(tableView, fld, indent, null);
  }

  public TableViewDataField(IDataFormatTableView tableView, DataField fld, int indent, TableViewDataField parent)
  {
    this.fld = fld;
    this.indent = indent;
    this.parent = parent;
    this.tableView = tableView;
  }

  public DataField getDataField()
  {
    return fld;
  }

  public String getName()
  {
    return fld.getDisplayName();
  }

  public String getQualifiedName()
  {
    return fld.getQualifiedName();
  }

  public boolean isSection()
  {
    return fld instanceof DataFieldSection;
  }

  public TableViewDataField getParentTableViewDataField()
  {
    return parent;
  }

  /**
   * The parent row must wrap a DataFieldSection or the cast throws; a top-level row returns null.
   */
  public DataFieldSection getParentSection()
  {
    return parent != null ? (DataFieldSection)parent.getDataField() : null;
  }

  public int getIndent()
  {
    return indent;
  }
  
  /**
   * Plain fields are never collapsed; for sections the view decides.
   */
  public boolean isCollapsed()
  {
    if(fld instanceof DataFieldSection)
    {
      return tableView.isCollapsedState((DataFieldSection)fld);
    }
    return false;
  }
  
  public IDataFormatTableView getTableView()
  {
    return tableView;
  }

  public String toString()
  {
    return getName();
  }
}
