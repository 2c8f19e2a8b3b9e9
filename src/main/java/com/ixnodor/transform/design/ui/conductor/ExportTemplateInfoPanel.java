/*
 * Shows two editable tables: one for service element template parameters and one for variable
 * template parameters. Each row holds a reference name, a template value and a prompt. The
 * constructor builds the layout and table models, then loads each model with the getCopy results
 * of the given objects. checkValid commits any open cell edit and refuses the page while a row has
 * neither a value nor a prompt. The caller then reads the edited objects back. Both inner models
 * share one four-column layout and the same rule that value and prompt exclude each other.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ServiceElementTemplateInfo;
import com.ixnodor.transform.design.conductor.VariableTemplateInfo;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog page where each exported service element parameter and variable needs either a template
 * value or a prompt. Edits go to copies, which are read back through the getUpdated methods.
 */
public class ExportTemplateInfoPanel extends BannerDialogPanel {
    /**
     * Used only to record construction failures, at debug level.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    //UI
    JLabel serviceElementsLabel = new JLabel("Service Elements Parameters");
    JLabel variablesLabel = new JLabel("Variables Parameters");
    /**
     * The tables and their models are created in initUI, so they stay null if it fails.
     */
    JTable serviceElementsTable;
    ServiceElementsTableModel serviceElementsTableModel;
    JTable variablesTable;
    VariablesTableModel variablesTableModel;

    /**
     * A failure while building or loading is only logged, so the page can appear empty or partly
     * filled with no visible error, and later calls may hit null models.
     */
    public ExportTemplateInfoPanel(List serviceElements, List variables) {
        // initUI must run first because it creates the table models filled below.
        try {
            initUI();
            //create copy of instances
            serviceElementsTableModel.setServiceElements(serviceElements);
            variablesTableModel.setVariables(variables);

        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void initUI() {
        // Tables sit in rows 3 and 7 at a fixed 175 pixels, and their labels sit in rows 1 and 5
        // of the single content column.
        double layoutInfo[][] = {{12, TableLayout.FILL, 12}, //cols
                                {12, TableLayout.PREFERRED, 2, 175, 10, TableLayout.PREFERRED, 2, 175, 12}}; //rows

        setLayout(new TableLayout(layoutInfo));

        //for Service Elements parameters
        serviceElementsTableModel = new ServiceElementsTableModel();
        // The column model comes from the table model's four column names, which is why columns 0
        // to 3 can be sized below.
        serviceElementsTable = new BaseTable(serviceElementsTableModel);

        serviceElementsTable.setRowSelectionAllowed(true);
        serviceElementsTable.setColumnSelectionAllowed(false);
        // Column 0 is the unlabelled dummy column, capped at 20 pixels.
        serviceElementsTable.getColumnModel().getColumn(0).setMaxWidth(20);
        serviceElementsTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        serviceElementsTable.getColumnModel().getColumn(2).setPreferredWidth(150);
        serviceElementsTable.getColumnModel().getColumn(3).setPreferredWidth(175);
        TableHelper.initTable(serviceElementsTable, true);

        //for Variables parameters
        variablesTableModel = new VariablesTableModel();
        variablesTable = new BaseTable(variablesTableModel);

        variablesTable.setRowSelectionAllowed(true);
        variablesTable.setColumnSelectionAllowed(false);
        // Uses the same widths as the service element table, so the two tables line up.
        variablesTable.getColumnModel().getColumn(0).setMaxWidth(20);
        variablesTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        variablesTable.getColumnModel().getColumn(2).setPreferredWidth(150);
        variablesTable.getColumnModel().getColumn(3).setPreferredWidth(175);
        TableHelper.initTable(variablesTable, true);

        add(serviceElementsLabel, "1, 1");
        add(new JScrollPane(serviceElementsTable), "1, 3");

        add(variablesLabel, "1, 5");
        add(new JScrollPane(variablesTable), "1, 7");

        setBanner(ImageUtils.getImage("/images/messageflow.gif", this), "Message Flow Template Parameters", "Specify either the value or prompt for a parameter.");
    }

    public Icon getIcon() {
        return null;
    }

    /**
     * Nothing is written here; the caller collects the edited rows through the getUpdated methods.
     */
    public boolean save() {
        return true;
    }

    /**
     * Shows at most one error dialog, for the first empty row found. Service element rows are all
     * checked before any variable row, so a bad variable row is reported only once every service
     * element row passes.
     */
    public boolean checkValid() throws IllegalStateException {
        // Commits any cell still being edited, so the typed text reaches the model before
        // validation.
        if (serviceElementsTable.isEditing()) {
            serviceElementsTable.getCellEditor().stopCellEditing();
        }
        if (variablesTable.isEditing()) {
            variablesTable.getCellEditor().stopCellEditing();
        }
        //for Service Elements
        List serviceElementInstances = getUpdatedServiceElements();
        // Stops at the first row where both template value and prompt are empty. Both must be
        // non-null, since equals is called on them.
        for (int i = 0; i < serviceElementInstances.size(); i++) {
            // Both getters are called on each row, so a row with a null value or prompt throws
            // instead of failing validation.
            ServiceElementTemplateInfo pei = (ServiceElementTemplateInfo)serviceElementInstances.get(i);
            if (pei.getTemplateValue().equals("") && pei.getPrompt().equals("")) {
                String message = "Either template value or prompt should be specified for service element parameter '" +
                                pei.getReferenceValue() + " '.";
                DetailMessagePane.showMessageDialog(this, message,
                                                    "Parameters Error", JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
        }
        //for Variables
        List variableInstances = getUpdatedVariables();
        for (int i = 0; i < variableInstances.size(); i++) {
            VariableTemplateInfo vi = (VariableTemplateInfo)variableInstances.get(i);
            if (vi.getTemplateValue().equals("") && vi.getPrompt().equals("")) {
                String message = "Either template value or prompt should be specified for variable '" +
                                vi.getReferenceValue() + " '.";
                DetailMessagePane.showMessageDialog(this, message,
                                                    "Parameters Error", JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
        }
        return true;
    }

    public String getDisplayName() {
        return "Message Flow Template Parameters";
    }

    /**
     * Returns the model's own row list, so changes made through it also change what the table
     * shows.
     */
    public List getUpdatedServiceElements() {
        return serviceElementsTableModel.getUpdatedServiceElements();
    }

    public List getUpdatedVariables() {
        return variablesTableModel.getUpdatedVariables();
    }

    //Inner Class
    class ServiceElementsTableModel extends AbstractTableModel {
        /**
         * Rows in the order they were given, indexed directly by table row number.
         */
        List serviceElements = new ArrayList();
        boolean modified = false;

        /**
         * Column positions used by the editability and value methods; they must stay in step with
         * columnNames.
         */
        private static final int DUMMY_COLUMN = 0;
        private static final int NAME_COLUMN = 1;
        private static final int VALUE_COLUMN = 2;
        private static final int PROMPT_COLUMN = 3;

        /**
         * Order must match the column index constants above.
         */
        String[] columnNames = {BaseTable.NO_COLUMN_NAME, "Name", "Value", "Prompt"};

        /**
         * Appends copies to the existing rows; it does not replace them.
         */
        private void setServiceElements(List serviceElementInstances) {
            for (int i = 0; i < serviceElementInstances.size(); i++) {
                ServiceElementTemplateInfo pei = (ServiceElementTemplateInfo)serviceElementInstances.get(i);
                this.serviceElements.add(pei.getCopy());
            }
        }

        /**
         * Returns the live list rather than a copy.
         */
        private List getUpdatedServiceElements() {
            return this.serviceElements;
        }

        /**
         * An index outside 0 to 3 throws, because the array has four entries.
         */
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * Value and prompt exclude each other. While both are empty both can be edited; once one
         * is filled the other is locked until it is cleared again. For example, with value "abc"
         * and an empty prompt, only the value can be edited.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == DUMMY_COLUMN || columnIndex == NAME_COLUMN) {
                return false;
            }
            ServiceElementTemplateInfo pei = (ServiceElementTemplateInfo)serviceElements.get(rowIndex);
            if (pei.getPrompt().equals("") &&
                pei.getTemplateValue().equals("")) {
                return true;
            }
            // For example, with prompt "Enter id" and an empty value, the value column is locked
            // here. The prompt column passes both checks and stays editable.
            if (columnIndex == VALUE_COLUMN && !pei.getPrompt().equals("")) {
                return false;
            }
            if (columnIndex == PROMPT_COLUMN && !pei.getTemplateValue().equals("")) {
                return false;
            }
            return true;
        }

        public int getRowCount() {
            return serviceElements.size();
        }

        /**
         * Every column reports String, so the table uses text editors and the casts in setValueAt
         * receive strings.
         */
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Only the value and prompt columns are writable; any other column is ignored.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Rows are looked up by index, so the row must exist in the list.
            ServiceElementTemplateInfo vi = (ServiceElementTemplateInfo)serviceElements.get(rowIndex);
            if (columnIndex == VALUE_COLUMN) {
                vi.setTemplateValue((String)aValue);
            }
            if (columnIndex == PROMPT_COLUMN) {
                vi.setPrompt((String)aValue);
            }
        }

        /**
         * Name is read-only text taken from the reference value; value and prompt show the row's
         * current strings.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            ServiceElementTemplateInfo vi = (ServiceElementTemplateInfo)serviceElements.get(rowIndex);
            if (columnIndex == NAME_COLUMN) {
                return vi.getReferenceValue();
            }
            if (columnIndex == VALUE_COLUMN) {
                return vi.getTemplateValue();
            }
            if (columnIndex == PROMPT_COLUMN) {
                return vi.getPrompt();
            }
            // The dummy column shows empty text.
            return "";
        }

        public void fireTableDataChanged() {
            super.fireTableDataChanged();
        }
    } //end Inner Class

    //Inner class
    class VariablesTableModel extends AbstractTableModel {

        /**
         * Variable rows in the order they were given; the table row number is the list index.
         */
        List variables = new ArrayList();
        boolean modified = false;

        /**
         * Same column positions as the service element model, so both tables share one layout.
         */
        private static final int DUMMY_COLUMN = 0;
        private static final int NAME_COLUMN = 1;
        private static final int VALUE_COLUMN = 2;
        private static final int PROMPT_COLUMN = 3;

        /**
         * The first entry is the table's empty header name for the dummy column.
         */
        String[] columnNames = {BaseTable.NO_COLUMN_NAME, "Name", "Value", "Prompt"};

        /**
         * Appends to any rows already present, storing each item's getCopy result rather than the
         * item itself.
         */
        private void setVariables(List variabeInstances) {
            for (int i = 0; i < variabeInstances.size(); i++) {
                VariableTemplateInfo pei = (VariableTemplateInfo)variabeInstances.get(i);
                this.variables.add(pei.getCopy());
            }
        }

        /**
         * Returns the live row list, so checkValid and the caller see every edit made in the
         * table.
         */
        private List getUpdatedVariables() {
            return this.variables;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * Value and prompt exclude each other here too: once one is filled, the other is locked.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == DUMMY_COLUMN || columnIndex == NAME_COLUMN) {
                return false;
            }
            // For example, with value "42" and an empty prompt, the prompt column is locked and
            // only the value stays editable.
            VariableTemplateInfo vi = (VariableTemplateInfo)variables.get(rowIndex);
            if (vi.getPrompt().equals("") &&
                vi.getTemplateValue().equals("")) {
                return true;
            }
            if (columnIndex == VALUE_COLUMN && !vi.getPrompt().equals("")) {
                return false;
            }
            if (columnIndex == PROMPT_COLUMN && !vi.getTemplateValue().equals("")) {
                return false;
            }
            return true;
        }

        public int getRowCount() {
            return variables.size();
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Only the value and prompt columns are stored; a write to any other column is ignored.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            VariableTemplateInfo vi = (VariableTemplateInfo)variables.get(rowIndex);
            if (columnIndex == VALUE_COLUMN) {
                vi.setTemplateValue((String)aValue);
            }

            if (columnIndex == PROMPT_COLUMN) {
                vi.setPrompt((String)aValue);
            }
        }

        /**
         * The name column shows the reference value, which the table never edits.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            VariableTemplateInfo vi = (VariableTemplateInfo)variables.get(rowIndex);
            if (columnIndex == NAME_COLUMN) {
                return vi.getReferenceValue();
            }
            if (columnIndex == VALUE_COLUMN) {
                return vi.getTemplateValue();
            }
            if (columnIndex == PROMPT_COLUMN) {
                return vi.getPrompt();
            }

            // The dummy column and any unknown column show empty text.
            return "";
        }

        public void fireTableDataChanged() {
            super.fireTableDataChanged();
        }
    } //end Inner Class
}
