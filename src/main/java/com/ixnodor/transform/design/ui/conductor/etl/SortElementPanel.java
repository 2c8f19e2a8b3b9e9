/*
 * Edits a sort flow element: its input section variable, an ordered table of sort keys (each a
 * field name plus an order), and its output variable. setFlowElement fills the input choices and
 * loads cloned sort keys into the table. Choosing an input resolves its type, offers that
 * section's field names in the field-name editor, and narrows the output choices by the section's
 * format. updateFlowElement first registers the output variable with the input's reference format;
 * if that fails, it returns false and leaves the element untouched.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.SortFlowElement;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.AbstractServiceFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowVariableTextField;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

public class SortElementPanel extends AbstractFlowElementPanel {
    /**
     * Set by setFlowElement; updateFlowElement dereferences it, so setFlowElement must be called
     * first.
     */
    SortFlowElement sortFlowElement = null;
    private FlowEditor flowEditor;
    JComboBoxExt sortInputSectionTextField = new MessageFlowVariableTextField(this);
    JComboBoxExt sortOutputSectionTextField = new MessageFlowVariableTextField(this);
    ModifiableListPanel sortPanel;
    /**
     * Holds the cloned sort keys being edited; column 0 is the field name and column 1 is the
     * order.
     */
    ListTableModel sortModel;

    public SortElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        sortInputSectionTextField.setMinimumWidth(240);
        sortOutputSectionTextField.setMinimumWidth(240);

        this.flowEditor = flowEditor;
        sortModel = createModel();
        sortInputSectionTextField.setEditable(true);
        // onAdd is overridden because the list model's createNewItem returns null, so rows are
        // added here with an explicit item.
        sortPanel = new ModifiableListPanel(sortModel) {
            protected void onAdd() {
                super.stopEditing();
                // A new key starts with an empty field name and ascending order.
                SortFlowElement.SortByInfo enumeration = new SortFlowElement.SortByInfo("",
                        SortFlowElement.SortByInfo.Order.Ascending);
                int row = SortElementPanel.this.sortModel.addNewItem(enumeration);
                table.setRowSelectionInterval(row, row);
                // Selects the new row and opens the editor in column 1, the Order column.
                table.startEditing(row, 1);
                onModified();
            }

            @Override
            protected void onModified() {
                // Every add or table change is reported as a design modification of the panel.
                SortElementPanel.this.fireDesignElementModified();
            }

        };
        setLayout(new MigLayout("", "[][grow]"));
        addSeparator(this, "Input");
        add(new JLabel("Input"), "gap para");
        add(sortInputSectionTextField, "wrap,growx");

        addSeparator(this, "Sort By");
        add(sortPanel, "span, growx, gap para");

        addSeparator(this, "Output");
        add(new JLabel("Output"), "gap para");
        add(sortOutputSectionTextField, "wrap, growx");
        sortInputSectionTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSectionChanged();
            }
        });

        // Lets keyboard focus move through the embedded table's editors.
        BaseTable.enableComponentFocusTraversal(sortPanel.getTable());
        addModificationListener(sortInputSectionTextField);
        addModificationListener(sortOutputSectionTextField);
    }

    /**
     * With a section input, for example a variable of type DataFieldSection, its field names fill
     * the field-name editor and its format filters the output list. With any other input, the
     * format stays null.
     */
    private void onSectionChanged() {
        Object variable = getFormulaTypeIgnoreException(sortInputSectionTextField.getSelectedText(), model);
        ETLHelper.populateFieldNames(variable, fieldNameColumn.combo);
        DataFormat format = null;

        if (variable instanceof DataFieldSection) {
            format = ((DataFieldSection) variable).getSectionFormat();
        }
        AbstractServiceFlowElementPanel.updateVariableField(sortOutputSectionTextField,
                FilterElementPanel.getSectionVariableNames(format, model));
    }

    /**
     * Instance initializers run in textual order before the constructor body, so this column
     * already exists when the constructor calls createModel.
     */
    FieldNameColumn fieldNameColumn = new FieldNameColumn();

    /**
     * Builds the two-column table model that reads and writes SortByInfo rows directly.
     */
    ListTableModel createModel() {
        ListTableModel listModel = new ListTableModel() {
            protected Object createNewItem() {
                return null;
            }
        };
        listModel.addColumn(fieldNameColumn);
        listModel.addColumn(new AbstractListTableColumn("Order") {
            // The Order editor lists every value of the Order enum, so only valid orders can be
            // chosen.
            JComboBox combo = new JComboBox();
            DefaultCellEditor editor = new DefaultCellEditor(combo);
            {
                this.combo.setModel(new DefaultComboBoxModel(SortFlowElement.SortByInfo.Order.values()));
            }

            @Override
            public Object getValue(Object fld) {
                SortFlowElement.SortByInfo sortByInfo = (SortFlowElement.SortByInfo) fld;
                return sortByInfo.getOrder();
            }

            @Override
            public void setValue(Object fld, Object value) {
                SortFlowElement.SortByInfo sortByInfo = (SortFlowElement.SortByInfo) fld;
                sortByInfo.setOrder((SortFlowElement.SortByInfo.Order) value);
            }

            @Override
            public TableCellEditor getCellEditor() {
                return editor;
            }

        });
        return listModel;
    }

    @Override
    public String getPanelName() {
        return "Sort";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        sortFlowElement = (SortFlowElement) elm;

        // The output field is not filled here; it gets its choices when an input selection fires
        // onSectionChanged.
        AbstractServiceFlowElementPanel.updateVariableField(sortInputSectionTextField, getSourceSectionVariableNames());
        sortInputSectionTextField.setSelectedItem(sortFlowElement.getInputVariableName());
        sortOutputSectionTextField.setSelectedItem(sortFlowElement.getOutputVariableName());

        // Edit copies so the element only changes on update
        List sortByInfos = sortFlowElement.getSortByInfos();
        List variablesCopy = new ArrayList();
        for (int i = 0; i < sortByInfos.size(); i++) {
            SortFlowElement.SortByInfo sortByInfo = (SortFlowElement.SortByInfo) sortByInfos.get(i);
            variablesCopy.add(sortByInfo.clone());
        }
        sortModel.setList(variablesCopy);
    }

    @Override
    public boolean updateFlowElement() {
        sortInputSectionTextField.finishEditing();
        sortOutputSectionTextField.finishEditing();
        // The output variable is created before any field is changed, so a false return leaves the
        // element exactly as it was.
        if (!createOutputVariables()) {
            return false;
        }

        sortFlowElement.setInput(toFormula(sortInputSectionTextField.getSelectedText()));
        sortFlowElement.setOutput(toFormula(sortOutputSectionTextField.getSelectedText()));
        List list = sortPanel.getList();
        // Clears and refills the element's own list in place rather than replacing it, so the
        // element ends up holding the edited clones.
        List variables = sortFlowElement.getSortByInfos();
        variables.clear();
        variables.addAll(list);

        return true;
    }

    /**
     * Registers the output variable only when the input resolves to a DataFieldSection and an
     * output name is entered; in every other case it returns true and adds nothing.
     */
    boolean createOutputVariables() {
        Object inputType = getFormulaTypeIgnoreException(sortInputSectionTextField.getSelectedText(), model);
        if (inputType instanceof DataFieldSection) {
            DataFieldSection dataFieldSection = (DataFieldSection) inputType;
            String outputVariableName = sortOutputSectionTextField.getSelectedText();
            if (StringUtils.isNotEmpty(outputVariableName)) {
                // The new variable takes the reference format of the input section's format.
                if (!addOutputVariable(outputVariableName, dataFieldSection.getSectionFormat().getReferenceFormat(),
                        true)) {
                    return false;
                }
            }
        }

        return true;
    }

    private Object[] getSourceSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(this.model);
    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

    /**
     * The combo box is editable, so a field name can be typed even when it is not among the names
     * onSectionChanged loaded.
     */
    private static class FieldNameColumn extends AbstractListTableColumn {
        JComboBox combo = new JComboBox();
        DefaultCellEditor editor = new DefaultCellEditor(combo);

        public FieldNameColumn() {
            super("Field Name");
            this.combo.setEditable(true);
        }

        public Object getValue(Object fld) {
            return ((SortFlowElement.SortByInfo) fld).getFieldName();
        }

        /**
         * Table edits come from the combo box as strings and are stored as the key's field name.
         */
        public void setValue(Object fld, Object value) {
            ((SortFlowElement.SortByInfo) fld).setFieldName((String) value);
        }

        public TableCellEditor getCellEditor() {
            return editor;
        }
    }

}
