package com.ixnodor.transform.swing.treetable;

import javax.swing.tree.TreeModel;

/**
 * Adds table columns to a TreeModel: each node is one row, and getValueAt supplies the value of
 * each column after the tree column for that row.
 */
public interface TreeTableModel extends TreeModel
{
	/** Returns the number of columns following the tree column. */
	int getColumnCount();

	/** Returns the name for column.columnIndex */
	String getColumnName(int columnIndex);

	/** Returns the type for column.columnIndex */
	Class getColumnClass(int columnIndex);

	/** Returns the value for node at column.columnIndex */
	Object getValueAt(Object node, int columnIndex);

	/** Returns true if the cell at column is editable. Normally, the first column should return false, since it is the JTree and editing would occur through JTrees editor.  
	If the column is editable, JTreeTable will invoke setValueAt when editing is completed.
	 */
	boolean isCellEditable(Object node, int columnIndex);

	/** Messaged to set the value for node at column.columnIndex next to the JTree. 
	This will not be called if isCellEditable returns false for the columnIndex. */
	void setValueAt(Object aValue, Object node, int columnIndex);
}
