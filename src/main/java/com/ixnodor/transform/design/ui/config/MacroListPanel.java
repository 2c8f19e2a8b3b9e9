/*
 * Shows a read-only, two-column table of macro names and descriptions from which the user picks
 * one; the rows are the sixteen built-in macros followed by one entry per variable in the
 * "Variables" configuration. getMacroDefs builds the list once, when the panel is constructed, and
 * the table model keeps it for the panel's lifetime. Callers read the choice through
 * getSelectedMacro. checkValid accepts the dialog only while a row is selected, and save has
 * nothing to store.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.EnvironmentVariable;
import com.ixnodor.transform.design.config.VariablesConfiguration;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.ConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class MacroListPanel extends BannerDialogPanel
{
    MacroTableModel macroTableModel;
    BaseTable macroTable;
    
    public MacroListPanel()
    {
        // The macro list is fetched here, so variables added to the configuration after
        // construction do not appear until a new panel is created.
        macroTableModel = new MacroTableModel(this, getMacroDefs());
        macroTable = new BaseTable();
        
        setHelpId("Macro List");
        setBanner(null, "Select Macro", "Select a macro from the list below. You can also use Java system properties instead.");
        
        macroTable.setModel(macroTableModel);
        TableSupport.initTable(macroTable, false);
        setLayout(new MigLayout());
        add(new JLabel("Macros"), "wrap");
        add(macroTable.getScrollPane());
    }
    
    /**
     * Returns null when no row is selected, which getSelectedRow reports as -1; otherwise the
     * selected row number is used directly as the index into the model's list.
     */
    MacroDef getSelectedMacro()
    {
        int index = macroTable.getSelectedRow();
        if(index != -1)
        {
            // rows come from the table model, which also lists the configured variables
            return (MacroDef)macroTableModel.macroList.get(index);
        }
        return null;
    }
    
    public boolean save()
    {
        return true;
    }

    /**
     * Never throws despite its signature; returns true only while a row is selected, so a dialog
     * over an empty list can never be confirmed.
     */
    public boolean checkValid() throws IllegalStateException
    {
        int index = macroTable.getSelectedRow();
        if(index!=-1)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Adapts the macro list to the table: column 0 is the name, column 1 the description, every
     * cell is reported as a String and no cell can be edited.
     */
    static class MacroTableModel extends AbstractTableModel
    {
        String columns[];
        List macroList;
        final MacroListPanel macroListPanel;

        MacroTableModel(MacroListPanel macroListPanel, List macroList)
        {
            this.macroListPanel = macroListPanel;
            columns = new String[] {
                    "Name", 
                    "Description"
                };                
            this.macroList = macroList;
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int columnIndex) {
            return columns[columnIndex];
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getRowCount() {
            return macroList.size();
        }

        /**
         * Left empty because the table is read-only; isCellEditable returns false for every cell,
         * so edits never reach this method through the table.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            MacroDef nameVersion = (MacroDef) macroList.get(rowIndex);
            if(columnIndex==0) {
                return nameVersion.getName();                
            } else if(columnIndex==1) {
                return nameVersion.getDescription();
            }
            // Any column other than 0 or 1 yields null.
            return null;
        }

        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    }
    
    
    /**
     * Returns a fresh ArrayList on each call, because Arrays.asList gives a fixed-size list and
     * adding the variables to macroDefs itself would throw UnsupportedOperationException. With two
     * configured variables the result has 18 entries, with the variables at indexes 16 and 17.
     */
    public static List getMacroDefs()
    {
        ArrayList macroDefsCopy = new ArrayList(macroDefs);
        addEnvironmentVariables(macroDefsCopy);
        return macroDefsCopy;
    }
    
    /**
     * Appends one MacroDef per configured variable, in the configuration's order, after whatever
     * the given list already holds; the variable name is used unchanged as the macro name.
     */
    @SuppressWarnings("unchecked")
    private static void addEnvironmentVariables(List macroDefs) 
    {
        VariablesConfiguration variablesConfiguration = (VariablesConfiguration)ConfigurationManager.getInstance().getConfig("Variables");
        List variables = variablesConfiguration.getVariables();

        for(int i=0;i<variables.size();i++)
        {
            EnvironmentVariable environmentVariable = (EnvironmentVariable)variables.get(i);
            // For a variable whose value is /opt/tools the description becomes "Expands to
            // '/opt/tools'", with the value wrapped in single quotes.
            MacroDef macroDef = new MacroDef(environmentVariable.getName(), new StringBuffer("Expands to  '").append(environmentVariable.getValue()).append("'").toString());
            macroDefs.add(macroDef);
        }        
    }

    /**
     * Built-in macros in display order; this list is fixed-size and is only ever copied, never
     * modified.
     */
    static List macroDefs = Arrays.asList(new MacroDef[]{
        new MacroDef("designer.home", "Designer Home Directory"),
        new MacroDef("designer.user.home", "Designer User Home Directory"),
        new MacroDef("jre.home", "Java/JRE Home directory"),
        new MacroDef("java.home", "Java/JRE Home directory"),        
        new MacroDef("cartridge.path", "Full path of active cartridge file"),
        new MacroDef("cartridge.home", "Active Cartridge directory"),
        new MacroDef("cartridge.name", "Name of the active cartridge"),
        new MacroDef("cartridge.filename", "Active cartridge file name"),
        new MacroDef("project.path", "Full path of active project file"),
        new MacroDef("project.home", "Active project directory"),
        new MacroDef("project.name", "Name of the active project"),
        new MacroDef("project.filename", "Active project file name"),
        new MacroDef("root.path", "Full path of opened element"),
        new MacroDef("root.home", "Directory of opened element"),
        new MacroDef("root.name", "Name of the opened element"),
        new MacroDef("root.filename", "File name of opened element"),        
        }); 
}
