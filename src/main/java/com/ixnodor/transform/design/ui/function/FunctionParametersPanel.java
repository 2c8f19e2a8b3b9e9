/*
 * Shows a function's parameters as a flat table on top of ParametersPanel: a Required column is
 * added, the alias column and the left, right and toggle-view actions are removed, and an Edit
 * Field action is added. Double-clicking a row or using that action opens the section editor, but
 * only for a single selected NestedDataSection while the panel is editable. New rows are either
 * sections from SelectMessageVariablePanel or string variables named "New Variable". The inner
 * table view rules out parent and child links, so every parameter stays top-level.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NestedDataField;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.function.FunctionParametersDataFormatXML;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.MesageVariablesIndentCellRenderer;
import com.ixnodor.transform.design.ui.SelectMessageVariablePanel;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class FunctionParametersPanel extends ParametersPanel {

	private ExtendedAction modifyFieldAction;
	
	FunctionParametersPanel(){
		DataFormatUIPanel.RequiredColumn requiredColumn = new DataFormatUIPanel.RequiredColumn();
		// keep the Required/Optional column compact
		requiredColumn.setMaximumWidth(70);
		requiredColumn.setPreferredWidth(60);		
		addColumn(requiredColumn);
		// The column is moved to index 2 after it is added, which places it as the third visible
		// column.
		moveColumn(requiredColumn, 2);
		removeColumn(aliasColumn);
		setDefaultNameRenderer(new MesageVariablesIndentCellRenderer() );
		getDataFormatTable().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent me) 
			{
				// Only double clicks open the editor, through the same path as the toolbar action.
				if (me.getClickCount() == 2) {
					onEdit();
				}
			}
			});
		
	}
	/**
	 * The modified event fires and the table refreshes only when the section editor reports a
	 * change.
	 */
	private void onEdit() {
		DataField selectedField = getSelectedField();
		if(modifyFieldAction.isEnabled() && selectedField instanceof NestedDataSection && 
				SelectMessageVariablePanel.onEditSection(this, (NestedDataSection)selectedField, true)) {
			fireDesignElementModified();
			refreshTable();
		}
	}
	
	/**
	 * Nested fields and nested sections both count as top-level parameters; any other field kind
	 * does not.
	 */
	private boolean isTopLevelField(DataField fld) {
		if (fld instanceof NestedDataField || fld instanceof NestedDataSection) return true;
		return false;
	}
	
	@Override
	protected void addRemoveActions() {
		removeToolBarAction(leftAction);
		removeToolBarAction(rightAction);
		removeToolBarAction(toggleViewAction);
		modifyFieldAction = new ExtendedAction("Edit Field", "/images/modifyfield.gif", "/images/modifyfielddisabled.gif", "/images/modifyfield.gif"  ) {
			@Override
            public void actionPerformed(final ActionEvent e) {
				onEdit();
            }
		};
		addToolBarAction(modifyFieldAction, addSectionAction);
	}
	
	void updateToolbarState() {
		// The action is created in addRemoveActions, so it may still be null here. It is enabled
		// only when exactly one section row is selected and the panel is not read-only.
		if (modifyFieldAction != null) {
			modifyFieldAction.setEnabled(canModifyField() && isModifiable());
		}
	}
	
	private boolean isModifiable() {
		return !isReadOnly();
	}
	
	@Override
	protected void selectionChanged() {
		super.selectionChanged();
		updateToolbarState();
	}

	public boolean canModifyField() {
    	int rows[] = getSelectedRows();
    	// No selection, or more than one selected row, disables editing.
    	if (rows.length!= 1 ) {return false;}
    	DataTableModel dataTableModel = getModel();
    	DataField fld = dataTableModel.getDataField(rows[0]);
    	return fld instanceof NestedDataSection;
	}
	
    protected boolean supportsChangeDetection() { return true; }

    protected void setDesignElement(IDesignElement designElement) {
    	super.setDesignElement(designElement);
    }
    
	@Override
	protected NewFieldInfo onAddItemImpl(int insertAfter, boolean section) {
		// Sections come from the selection dialog at insertAfter; a plain variable is created with
		// the designer string type and inserted after that row.
		if (section) {
			return SelectMessageVariablePanel.onAddSection(this, true, insertAfter);
		} else {
			NestedDataField fld = new NestedDataField("New Variable", DataTypeConstants.DESIGNER_STRING_TYPE);
			return new NewFieldInfo(true, getDataTableModel().addField(insertAfter, fld) );
		}
		
	}

	@Override
	protected IDataFormatTableView createTableView(DataFormat df) {
		return new ParamsDataFormatTableView(df, "UIState" , getUIStateManager());
	}

    public boolean selectTopLevelLocation(Object location, String property) {
    	if (location instanceof String) {
    		// A string is resolved as a qualified field name. An unresolved name gives null, which
    		// matches neither type below, so the method returns false.
    		location = getDataFormatTable().getDataFormat().getQualifiedField((String)location, true);
    	}
    	if (location instanceof NestedDataField || location instanceof NestedDataSection) {
    		return super.selectLocation(location, property);
    	}
    	return false;
    }

	public class ParamsDataFormatTableView extends IDataFormatTableView {

		public ParamsDataFormatTableView(DataFormat df, String uiFieldsFormatState, UIStateManager uiStateManager) {
			super(df, uiFieldsFormatState, uiStateManager);
		}

		@Override
        protected DataFormat createDataFormat(DataFormat df) {
			// When no format is given, an empty parameters format named "Data" is created so the
			// view always has one.
			if (df == null) {
				df = new FunctionDef.ParametersDataFormat("Data");
			}
			return df;
		}

		@Override
        protected DataFormatXML createDataFormatXML() {
			return new FunctionParametersDataFormatXML();
        }

		@Override
        protected boolean canParent(DataField parent, DataField child) {
			return false;
        }

		@Override
        public boolean canAddChild(TableViewDataField beforeField) {
			return false;
        }

		@Override
        protected boolean isStandAloneField(DataField fld) {
			if (isTopLevelField(fld)) return true;
			return false;
        }
	}


}
