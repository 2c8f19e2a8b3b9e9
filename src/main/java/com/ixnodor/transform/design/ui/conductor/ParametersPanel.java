/*
 * Parameters grid for a service flow element, read-only by default. The toolbar is hidden, the
 * navigation and view actions and the description and alias columns are removed, and the name and
 * type columns are locked. setEditable unlocks names, types, the toolbar, deleting, moving and
 * adding, and the table view never lets one field be nested under another. Modifications are
 * forwarded to the owning flow element panel.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;

/**
 * Parameters grid panel.
 */
public class ParametersPanel extends ParamDataFormatUIPanel {

	/**
	 * Flag that gates delete, move and add, including inside the selection listener; only
	 * setEditable changes it.
	 */
	boolean editable = false;
	private AbstractServiceFlowElementPanel parent;

	public ParametersPanel(AbstractServiceFlowElementPanel parent) {
		super(false);
		
		this.parent = parent;
		
		toolBar.setVisible(false);
		
		removeToolBarAction(leftAction);
		removeToolBarAction(rightAction);
		removeToolBarAction(toggleViewAction);
		removeDescriptionColumn();
		removeColumn(aliasColumn);
		
		setFieldColumnName("Parameter Name");
		
		((NameColumn) nameColumn).setEditable(false);
		dataTypeColumn.setEditable(false);
		
		addColumn(new ParamValueDataFormatColumn(parent));
		
		setFieldSelectionListener(new AbstractFieldSelectionListener() {

			public boolean canDelete(DataField fld) {
				if (editable && super.canDelete(fld)) {
					return true;
				}
				return false;
			}

			public boolean canMove(DataField fld) {
				if (editable && super.canMove(fld)) {
					return true;
				}
				return false;
			}
			
		});
		
	}

	public void fireDesignElementModified() {
		parent.fireDesignElementModified();
	}

	
    /**
     * Plugs in the parameter-aware type column, so the type choices depend on whether the row is a
     * section.
     */
    protected DataTypeColumn createDataTypeColumn() {
        return new DataTypeColumnExt();
    }

    protected IDataFormatTableView createTableView(DataFormat df) {
    	return new IDataFormatTableView(df, "UIState", getUIStateManager()) {
    		
    		protected boolean canParent(DataField parent, DataField child) {
    			return false;
    		}

			public boolean canAddChild(TableViewDataField beforeField) {
				return false;
			}
    	};
    }

    public void setEditable(boolean b) {
		editable = b;
		toolBar.setVisible(b);
		
		((NameColumn) nameColumn).setEditable(b);
		dataTypeColumn.setEditable(b);

		super.selectionChanged(); // Reloads the data to handle modified attributes
    }
    
    /**
     * Changes only the type column and leaves the editable flag, the toolbar and the name column
     * as they are.
     */
    void setTypeEditable(boolean b) {
        dataTypeColumn.setEditable(b);
    }
    
    
    protected boolean canAddNewItems() {
    	if (editable && super.canAddNewItems()) {
    		return true;
    	}
    	return false;
    }
}
