/*
 * Locates a data field's row on the graph panel. The point sits in the horizontal middle of the
 * row gutter, at the height of the field's table row, converted into graph panel coordinates. The
 * static helpers are shared with link painting. Both return null when the table is not the
 * gutter's own table or the field has no row.
 */
package com.ixnodor.transform.design.ui.graph;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.DataFormatTable;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class DataFieldPort extends GraphPort {
  private DataFormatTable dataFormatTable;
  DataField field;
  RowGutter rowGutter;

  public DataFieldPort(DataFormatTable dataFormatTable, DataField field, RowGutter rowGutter) {
    this.dataFormatTable = dataFormatTable;
    this.field = field;
    this.rowGutter = rowGutter;
  }

  public DataField getField() {
    return field;
  }

  static Point computeCenter(DataFormatTable dataFormatTable, DataField field, RowGutter rowGutter) {
    if (dataFormatTable != rowGutter.getTable()) {
      return null; 
    }
    int row = dataFormatTable.getRowForField(field);
    if (row != -1) {
      Rectangle cellRect = dataFormatTable.getCellRect(row, 0, true);
      Point rowCenter = SwingUtilities.convertPoint(dataFormatTable, (int)cellRect.getCenterX(), (int)cellRect.getCenterY(), rowGutter.getGraphPanel());
      Rectangle bounds = rowGutter.getBounds();
      return new Point((int)bounds.getCenterX(), (int)rowCenter.getY());
    }
    return null;
  }

  /**
   * The argument order differs from computeCenter, and the row comes from getRowForFieldNoExpand.
   * The rectangle spans the gutter's width and the row's full height, starting at the row's top.
   */
  static Rectangle computeBounds(DataFormatTable dataFormatTable, RowGutter rowGutter, DataField field) {
    if (dataFormatTable != rowGutter.getTable()) {
      return null; 
    }
    int row = dataFormatTable.getRowForFieldNoExpand(field);
    if (row != -1) {
      Rectangle cellRect = dataFormatTable.getCellRect(row, 0, true);
      Point rowTop = SwingUtilities.convertPoint(dataFormatTable, (int)cellRect.getCenterX(), (int) cellRect.getY(), rowGutter.getGraphPanel());
      Rectangle bounds = rowGutter.getBounds();
      Rectangle portBounds = new Rectangle(bounds.x, rowTop.y, bounds.width, cellRect.height);
      // A row lower than the hover ring (20 pixels across) that the graph panel draws on the port
      // centre gets grown bounds, so that repainting them erases the whole ring.
      portBounds.grow(0, Math.max(0, 11 - cellRect.height / 2));
      return portBounds;
    }
    return null;
  }

  @Override
  public Point getCenter() {
    return computeCenter(dataFormatTable, field, rowGutter);
  }

  @Override
  public Rectangle getBounds() {
    return computeBounds(dataFormatTable, rowGutter, field);
  }

  @Override
  public GraphViewNode getGraphViewNode() {
    return rowGutter;
  }

}
