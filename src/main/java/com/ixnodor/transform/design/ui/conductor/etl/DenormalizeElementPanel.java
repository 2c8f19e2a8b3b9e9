/*
 * Edits a denormalize flow element in Swing: the user picks an input section variable, a field of
 * that section, an output section variable and a table of key field rows. Selecting an input
 * resolves the typed text to a type, then fills the field combo and the output combo from it.
 * Selecting an output fills the key-field column's combo with that section's field names.
 * setFlowElement loads the element into the widgets and fills the table with clone() copies of its
 * rows. updateFlowElement writes everything back, so setFlowElement must run first.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.DenormalizeFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.AbstractServiceFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowVariableTextField;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DenormalizeElementPanel extends AbstractFlowElementPanel {
    /**
     * Null until setFlowElement casts the element in; updateFlowElement dereferences it without a
     * check.
     */
    DenormalizeFlowElement normalizeFlowElement = null;
    private FlowEditor flowEditor;
    JComboBoxExt normalizeInputSectionTextField = new MessageFlowVariableTextField(this);
    ModifiableListPanel normalizePanel;
    ListTableModel normalizeModel;
    JComboBoxExt normalizeOutputSectionTextField = new MessageFlowVariableTextField(this);
    JComboBoxExt normalizedField = new JComboBoxExt();
    /**
     * The only column the table model gets; its combo is refilled by onOutputSectionChanged, so
     * its choices follow the current output section.
     */
    KeyFieldNameColumn keyFieldNameColumn = new KeyFieldNameColumn();

    public DenormalizeElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        normalizeInputSectionTextField.setMinimumWidth(240);
        normalizeOutputSectionTextField.setMinimumWidth(240);
        normalizedField.setMinimumWidth(240);
        normalizedField.setEditable(true);
        this.flowEditor = flowEditor;
        normalizeModel = createModel();
        normalizeInputSectionTextField.setEditable(true);
        normalizeOutputSectionTextField.setEditable(true);
        // onAdd ends any edit in progress, appends a KeyFieldInfo with an empty name, selects the
        // new row and starts editing at column index 1, then reports the change.
        normalizePanel = new ModifiableListPanel(normalizeModel) {

            protected void onAdd() {
                super.stopEditing();
                KeyFieldInfo enumeration = new KeyFieldInfo("");
                int row = normalizeModel.addNewItem(enumeration);
                table.setRowSelectionInterval(row, row);
                table.startEditing(row, 1);
                onModified();
            }

            protected void onModified() {
                fireDesignElementModified();
            }
        };
        normalizePanel.setOpaque(false);
        normalizePanel.setPreferredSize(new java.awt.Dimension(240, 175));
        BaseTable.enableComponentFocusTraversal(normalizePanel.getTable());
        // Two layout columns: labels sit in the first, and the second grows so the combos stretch
        // to the panel width.
        setLayout(new net.miginfocom.swing.MigLayout("", "[][grow]"));
        addSeparator(this, "Input");
        add(new JLabel("Input"), "gap para");
        add(normalizeInputSectionTextField, "wrap, growx");
        add(new JLabel("Normalized Field"), "gap para");
        add(normalizedField, "wrap, growx");
        addSeparator(this, "Output");
        add(new JLabel("Output"), "gap para");
        add(normalizeOutputSectionTextField, "wrap, growx");
        addSeparator(this, "Denormalized Fields");
        add(normalizePanel, "span, growx, gap para");
        normalizeInputSectionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onInputSectionChanged();
            }
        });
        normalizeOutputSectionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOutputSectionChanged();
            }
        });
        // The input, normalized-field and output combos all report edits to the base panel; the
        // key-field table reports through its own onModified override instead.
        addModificationListener(normalizeInputSectionTextField);
        addModificationListener(normalizedField);
        addModificationListener(normalizeOutputSectionTextField);
    }

    /**
     * Whatever getFormulaTypeIgnoreException returns goes to populateFieldNames, which empties the
     * key-field combo unless the result is a DataFieldSection.
     */
    private void onOutputSectionChanged() {
        Object variable = getFormulaTypeIgnoreException(normalizeOutputSectionTextField.getSelectedText(), model);
        ETLHelper.populateFieldNames(variable, keyFieldNameColumn.combo);
    }

    /**
     * The same resolved section drives two combos: the field combo is emptied when it is not a
     * DataFieldSection, but the output combo is left as it was in that case.
     */
    private void onInputSectionChanged() {
        Object section = getFormulaTypeIgnoreException(normalizeInputSectionTextField.getSelectedText(), model);
        ETLHelper.populateFieldNames(section, normalizedField);
        ETLHelper.populateSectionNames(section, normalizeOutputSectionTextField, model);
    }

    /**
     * The model itself produces a null new item; onAdd supplies a KeyFieldInfo explicitly through
     * addNewItem.
     */
    ListTableModel createModel() {
        ListTableModel listModel = new ListTableModel() {
            protected Object createNewItem() {
                return null;
            }
        };
        listModel.addColumn(keyFieldNameColumn);
        return listModel;
    }

    public String getPanelName() {
        return "Denormalize";
    }

    /**
     * Commits any pending text edit in both section fields before their contents are replaced. The
     * cast throws ClassCastException for any other element type.
     */
    public void setFlowElement(FlowElement elm) {
        normalizeInputSectionTextField.finishEditing();
        normalizeOutputSectionTextField.finishEditing();
        normalizeFlowElement = (DenormalizeFlowElement) elm;
        // Input choices are refreshed from the model's section names before the stored input name
        // is selected.
        AbstractServiceFlowElementPanel.updateVariableField(normalizeInputSectionTextField, getSectionVariableNames());
        normalizeInputSectionTextField.setSelectedItem(normalizeFlowElement.getInputVariableName());
        normalizeOutputSectionTextField.setSelectedItem(normalizeFlowElement.getOutputVariableName());
        normalizedField.setSelectedItem(normalizeFlowElement.getNormalizedField());
        List keyFieldInfos = normalizeFlowElement.getKeyFieldInfo();
        List variablesCopy = new ArrayList();
        for (int i = 0; i < keyFieldInfos.size(); i++) {
            KeyFieldInfo keyFieldInfo = (KeyFieldInfo)keyFieldInfos.get(i);
            variablesCopy.add(keyFieldInfo.clone());
        }
        normalizeModel.setList(variablesCopy);
    }

    /**
     * Copies the widgets into the element and replaces the contents of the element's own key field
     * list with the table's list; always returns true.
     */
    public boolean updateFlowElement() {
        normalizeFlowElement.setInput(toFormula(normalizeInputSectionTextField.getSelectedText()));
        normalizeFlowElement.setOutput(toFormula(normalizeOutputSectionTextField.getSelectedText()));
        normalizeFlowElement.setNormalizedField(normalizedField.getSelectedText());
        List list = normalizePanel.getList();
        List variables = normalizeFlowElement.getKeyFieldInfo();
        variables.clear();
        variables.addAll(list);
        return true;
    }

    private Object[] getSectionVariableNames() {
        return (MessageFlowVariablesHelper.getSectionNames(model));
    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

    /**
     * Neither variable-type query is supported by this panel; both throw.
     */
    protected DesignerType getInputVariableType() {
        throw new UnsupportedOperationException("getInputVariableType");
    }

    protected DesignerType getOutputVariableType() {
        throw new UnsupportedOperationException("getOutputVariableType");
    }
}
