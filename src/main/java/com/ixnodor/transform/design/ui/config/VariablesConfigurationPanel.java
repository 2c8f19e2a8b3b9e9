/*
 * Lets the user add, edit and delete named variables of a VariablesConfiguration in a two-column
 * Name/Value table. init loads clones of the configured variables into the table model, the user
 * edits those clones, and save validates the edited list before replacing the contents of the
 * configuration's own list with it. Validation rejects any row with an empty name or value and any
 * name that occurs twice. Because save changes the configuration's list in place rather than
 * replacing it, code that later calls getVariables on the configuration, such as
 * MacroListPanel.getMacroDefs, sees the saved variables.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.EnvironmentVariable;
import com.ixnodor.transform.design.config.VariablesConfiguration;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class VariablesConfigurationPanel extends BannerDialogPanel implements ConfigurationPanel, InfoProvider
{
    ModifiableListPanel variablesListPanel;
    /**
     * Initialised before the constructor body runs, so the list panel and its onAdd override can
     * already use it.
     */
    final ListTableModel model = createModel();
    
    private VariablesConfiguration variablesConfiguration;    
    
    public VariablesConfigurationPanel()
    {
        setHelpId("Variables Configuration");
        setBanner(null, "Manage Path Variables", "Add/Edit/Delete application wide variables (typically paths). You can refer to these variables in number of other locations, such as Code Generation Settings, using the syntax ${variable_name}. By default, variables by name project.home or cartridge.home and designer.home are automatically available");
        variablesListPanel = new ModifiableListPanel(model)
        {
            // Commits any cell being edited before the new row is inserted. It then adds a
            // variable with an empty name and value, selects that row and opens the editor at
            // column index 1. Until both fields are filled in, verify rejects the list.
            protected void onAdd()
            {
                super.stopEditing();
                EnvironmentVariable environmentVariable = new EnvironmentVariable("", "");
                int row = model.addNewItem(environmentVariable);
                table.setRowSelectionInterval(row, row);
                table.startEditing(row, 1);
            }
        };
        // Zero-size first and last rows and columns surround one filling cell, so the list panel
        // placed at cell 1,1 takes all the available space.
        double tableLayoutInfo[][] = { {0,TableLayout.FILL,0}, {0,TableLayout.FILL,0} };
        setLayout(new TableLayout(tableLayoutInfo));
        add(variablesListPanel, "1,1");
    }
    
    ListTableModel createModel()
    {
        ListTableModel listModel = new ListTableModel() {
            protected Object createNewItem()
            {
                return null;
            }
        };
        listModel.addColumn(new AbstractListTableColumn("Name") {
            public Object getValue(Object fld) {
                return ((EnvironmentVariable)fld).getName(); 
            }
            public void setValue(Object fld,Object value) {
                ((EnvironmentVariable)fld).setName((String)value);
            }
        });
        listModel.addColumn(new AbstractListTableColumn("Value") {
            public Object getValue(Object fld) {
                return ((EnvironmentVariable)fld).getValue(); 
            }
            public void setValue(Object fld,Object value) {
                ((EnvironmentVariable)fld).setValue((String)value);
            }
        });
        return listModel;        
    }
    /**
     * The table gets clones rather than the configured objects, so edits made in the table reach
     * the configuration only when save copies the list back.
     */
    public void init(Configuration config)
    {
        variablesConfiguration = (VariablesConfiguration)config;
        List variables = variablesConfiguration.getVariables();
        List variablesCopy = new ArrayList();
        for (int i = 0; i < variables.size(); i++)
        {
            EnvironmentVariable environmentVariable = (EnvironmentVariable)variables.get(i);            
            variablesCopy.add(environmentVariable.clone());
        }
        model.setList(variablesCopy);        
    }

    public void stopEditing()
    {        
        variablesListPanel.stopEditing();
    }

    /**
     * When verify fails, this returns false without touching the configuration; the error dialog
     * has already been shown.
     */
    public boolean save()
    {
        if(!verify())
            return false;
        
        variablesListPanel.save();        
        List list = variablesListPanel.getList();
        List variables = variablesConfiguration.getVariables();
        // Clearing and refilling keeps the configuration's list object the same, so anyone holding
        // a reference to it sees the new contents.
        variables.clear();
        variables.addAll(list);
        
        return true;
    }

    public boolean canComplete()
    {
        return true;
    }

    public boolean isValidData()
    {
        return true;
    }

    /**
     * A failed check shows an error dialog before returning false.
     */
    public boolean checkValid() throws IllegalStateException
    {
        return verify();
    }

    @SuppressWarnings("unchecked")
    private boolean verify() 
    {
        Set names = new HashSet();        
        
        List list = variablesListPanel.getList();
        for(int i=0;i<list.size();i++)
        {
            EnvironmentVariable environmentVariable = (EnvironmentVariable)list.get(i);
            String name = environmentVariable.getName();
            if(StringUtils.isEmpty(name) || StringUtils.isEmpty(environmentVariable.getValue()))
            {
                JOptionPane.showMessageDialog(this, "Variable name/value cannot be empty", "Invalid variable", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if(names.contains(name))
            {
                JOptionPane.showMessageDialog(this, new StringBuffer("Duplicate Variable by name ").append(name).toString(), "Invalid variable", JOptionPane.ERROR_MESSAGE);
                return false;
            }            
            names.add(name);
        }        
        return true;
    }    
    
    /**
     * Returns the table model's working list, which includes edits that have not been saved yet,
     * not the configuration's list.
     */
    public List getVariables() 
    {
        return model.getList();
    }
    
    /**
     * Passes the read-only state on to the list panel as well, so the table follows the same
     * setting as this panel.
     */
    public void setReadOnly(boolean readOnly) 
    {
        super.setReadOnly(readOnly);
        variablesListPanel.setReadOnly(readOnly);
    }
    
    public String getDisplayName() {
        return "Variables";
    }

    public Icon getIcon() {
        return ImageUtils.getImage("/images/variables.gif", this);
    }    
}
