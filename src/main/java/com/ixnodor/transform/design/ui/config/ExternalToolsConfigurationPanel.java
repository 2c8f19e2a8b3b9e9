/*
 * A configuration page listing external tools in an editable Name/Description table. init fills
 * the table with clones of the configured tools, so every edit touches only the copies until save.
 * Add opens a tool dialog on a fresh definition named "New" and appends it only if the dialog is
 * confirmed; Edit opens the dialog on the selected copy and repaints its row. save first checks
 * that every name is non-empty and unique, then replaces the contents of the configuration's tool
 * list with the panel's list.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.ExternalToolDef;
import com.ixnodor.transform.design.config.ExternalToolsConfiguration;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class ExternalToolsConfigurationPanel extends BannerDialogPanel implements ConfigurationPanel, InfoProvider {
	ModifiableListPanel toolsListPanel;
	/**
	 * Initialized before the constructor body runs, so the list panel created there already has
	 * its model.
	 */
	final ListTableModel model = createModel();
	private ExternalToolsConfiguration externalToolsConfiguration;
	public ExternalToolsConfigurationPanel() {
		setHelpId("External Tools");
		setBanner(null, "Configure External Tools", "Configure external tools and applications and that can later be invoked from Designer");
		toolsListPanel = new ModifiableListPanel( model ) {
			protected void onAdd() {
				super.stopEditing();
				// The new definition joins the list only on confirmation; cancelling discards it.
				ExternalToolDef externalToolDef = new ExternalToolDef("New");
				ExternalToolDefPanel panel = new ExternalToolDefPanel( externalToolDef );
				if (panel.showDialog(this, "New Tool")) {
					// addNewItem returns the new row, which is selected and opened for editing in
					// column 1, the Description column.
					int index = ExternalToolsConfigurationPanel.this.model.addNewItem( externalToolDef );
    	        	table.setRowSelectionInterval(index, index);
	            	table.startEditing( index, 1 );
				}
			}
		};
		toolsListPanel.getToolbar().addToolBarAction( new ExtendedAction( "Edit", "/images/edit_small.gif" ) {
			public void actionPerformed(ActionEvent e) {
		        // The row is read before the dialog opens so the same row is refreshed afterwards;
		        // the dialog edits the object in place, so a repaint is all that is needed.
		        int row = toolsListPanel.getTable().getSelectedRow();		        
		        ExternalToolDef externalToolDef = (ExternalToolDef )toolsListPanel.getSelectedItem();
		        if (externalToolDef != null) {
		        	ExternalToolDefPanel panel = new ExternalToolDefPanel( externalToolDef );
		        	if (panel.showDialog(ExternalToolsConfigurationPanel.this, "Edit External Tool")) {
		        		model.fireTableRowsUpdated( row, row );
		        	}
		        }

			}			
		});
		setLayout( new BorderLayout() );
		add( toolsListPanel );
	}
	
	ListTableModel createModel() {
		ListTableModel m = new ListTableModel() {
			// Returns no item; new tools are created by the onAdd override above instead.
			protected Object createNewItem() {
				return null;
			}			
		};
		m.addColumn( new AbstractListTableColumn( "Name" ) {
			public Object getValue(Object fld) {
				return ((ExternalToolDef )fld).getName();
			}
			// Inline table edits write straight onto the cloned definitions held by the model.
			public void setValue(Object fld, Object value) {
				((ExternalToolDef )fld).setName( (String )value );
			}
		});
		m.addColumn( new AbstractListTableColumn( "Description" ) {
			public Object getValue(Object fld) {
				return ((ExternalToolDef )fld).getDescription();
			}
			public void setValue(Object fld, Object value) {
				((ExternalToolDef )fld).setDescription( (String )value );
			}
		});
		return m;
	}
	/**
	 * Must be called before save, which writes into the configuration stored here.
	 */
	public void init(Configuration config) {
		this.externalToolsConfiguration = (ExternalToolsConfiguration )config;
		List variables = externalToolsConfiguration.getTools();
		List myVariables = new ArrayList();
		for (int i = 0; i < variables.size(); i++) {
			ExternalToolDef def = (ExternalToolDef )variables.get( i );
			// Cloning keeps the configuration's own objects untouched if the page is abandoned
			// without saving.
			myVariables.add( def.clone() );
		}
		model.setList(myVariables);
	}

	public void stopEditing() {
		toolsListPanel.stopEditing();
	}

	public boolean save() {
		if (!verify()) {
        	return false;
        }
        toolsListPanel.save();
        List list = toolsListPanel.getList();
        List variables = externalToolsConfiguration.getTools();
        // Clearing and refilling keeps the list object the configuration holds, so its cloned
        // definitions become the configuration's entries.
        variables.clear();
        variables.addAll( list );
        return true;
	}

	public boolean canComplete() {
		return true;
	}

	/**
	 * Always true; the real checks run in save and checkValid through verify.
	 */
	public boolean isValidData() {
		return true;
	}
	
	public boolean checkValid() throws IllegalStateException {
		return verify();
    }

	/**
	 * Stops at the first bad entry and shows one dialog; for names Build, Build the second fails
	 * as a duplicate, and an empty name fails wherever it appears.
	 */
	private boolean verify() {
		Set names = new HashSet();
		List list = toolsListPanel.getList();
		for (int i = 0; i < list.size(); i++) {
			ExternalToolDef def = (ExternalToolDef )list.get( i );
			String name = def.getName();
			if (StringUtils.isEmpty( name ) ) {
				JOptionPane.showMessageDialog(this, "Tool name/value cannot be empty", "Invalid variable", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (names.contains(name) ) {
				JOptionPane.showMessageDialog(this, new StringBuffer("Tool by name ").append(name).toString(), "Invalid variable", JOptionPane.ERROR_MESSAGE);
		        return false;
			}
			names.add( name );
		}
		return true;
	}
	/**
	 * Returns the model's working list of copies, including unsaved edits.
	 */
	public List getTools() {
		return model.getList();
	}
	public void setReadOnly(boolean flag) {
		super.setReadOnly(flag);
		toolsListPanel.setReadOnly(flag);
	}
	public String getDisplayName() {
		return "External Tools";
	}
	public Icon getIcon() {
		return ImageUtils.getImage( "/images/externaltools.png", this );
	}

}
