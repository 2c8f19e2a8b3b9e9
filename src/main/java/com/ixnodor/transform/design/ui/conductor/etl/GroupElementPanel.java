/*
 * Provides the property panel for a group step: the user picks an input section variable, lists
 * the key fields to group by in an editable table, and names an output variable. setFlowElement
 * loads the element into the widgets and gives the table clones of its key fields.
 * updateFlowElement writes the input, the output and the key list back. Changing the input refills
 * the key column's choices from that input and, for a section input, narrows the output choices to
 * its format.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.GroupFlowElement;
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

public class GroupElementPanel extends AbstractFlowElementPanel {
    GroupFlowElement groupFlowElement = null;

    private FlowEditor flowEditor;

    /**
     * The combos are made editable in the constructor, so new variable names can be typed.
     */
    JComboBoxExt groupInputSectionTextField = new MessageFlowVariableTextField(this);
    ModifiableListPanel groupPanel;
    ListTableModel groupModel;
    JComboBoxExt groupOutputSectionTextField = new MessageFlowVariableTextField(this);

    public GroupElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        groupInputSectionTextField.setMinimumWidth(240);
        groupOutputSectionTextField.setMinimumWidth(240);

        this.flowEditor = flowEditor;
        // createModel uses keyFieldNameColumn, which its field initializer has already set before
        // this body runs, although it is declared further down.
        groupModel = createModel();
        groupInputSectionTextField.setEditable(true);
        groupOutputSectionTextField.setEditable(true);
        groupPanel = new ModifiableListPanel(groupModel) {
            // The panel adds rows itself because the model's createNewItem returns null. It stops
            // any open edit, appends a KeyFieldInfo with an empty name, selects the new row, opens
            // its cell at column index 1 for typing, and marks the panel modified.
            protected void onAdd() {
                super.stopEditing();
                KeyFieldInfo keyFieldInfo = new KeyFieldInfo("");
                int row = groupModel.addNewItem(keyFieldInfo);
                table.setRowSelectionInterval(row, row);
                table.startEditing(row, 1);
                onModified();
            }
        };
        groupPanel.setOpaque(false);
        groupPanel.setPreferredSize(new Dimension(240, 175));
        // The later call replaces the earlier one, so the table's preferred size ends up 240 by
        // 225.
        groupPanel.setPreferredSize(new Dimension(240, 225));
        setLayout(new MigLayout("", "[][grow]"));
        add(new JLabel("Input"));
        add(groupInputSectionTextField, "wrap, growx");
        addSeparator(this, "Group by Fields");
        add(groupPanel, "span, growx");
        addSeparator(this, "Output");
        add(new JLabel("Output"));
        add(groupOutputSectionTextField, "wrap, growx");
        groupInputSectionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onInputSectionChanged();
            }
        });
        BaseTable.enableComponentFocusTraversal(groupPanel.getTable());
    }

    private void onInputSectionChanged() {
        // ETLHelper gets the resolved type even when it is not a section, so the key column's
        // combo is refreshed on every input change; the output list changes only for sections.
        Object variable = getFormulaTypeIgnoreException(groupInputSectionTextField.getSelectedText(), model);
        ETLHelper.populateFieldNames(variable, keyFieldNameColumn.combo);
        if (variable instanceof DataFieldSection) {
            DataFormat format = ((DataFieldSection) variable).getSectionFormat();
            AbstractServiceFlowElementPanel.updateVariableField(groupOutputSectionTextField,
                    getSectionVariableNames(format));
        }
    }

    /**
     * The only column of the key table; ETLHelper.populateFieldNames fills its combo from the
     * current input.
     */
    KeyFieldNameColumn keyFieldNameColumn = new KeyFieldNameColumn();

    ListTableModel createModel() {
        ListTableModel listModel = new ListTableModel() {
            @Override
            protected Object createNewItem() {
                // Yields no item; rows are added instead by the onAdd override above with an
                // explicit KeyFieldInfo.
                return null;
            }
        };
        listModel.addColumn(keyFieldNameColumn);
        return listModel;
    }

    @Override
    public String getPanelName() {
        return "Group";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        // The cast throws ClassCastException for any element that is not a GroupFlowElement.
        groupFlowElement = (GroupFlowElement) elm;
        AbstractServiceFlowElementPanel.updateVariableField(groupInputSectionTextField,
                getSectionVariableNames());
        groupInputSectionTextField.setSelectedItem(groupFlowElement.getInputVariableName());
        groupOutputSectionTextField.setSelectedItem(groupFlowElement.getOutputVariableName());
        List<KeyFieldInfo> keyFieldInfos = groupFlowElement.getKeyFieldInfo();
        // The table works on clones, so row edits stay out of the element's own key objects until
        // updateFlowElement copies the list back.
        List<KeyFieldInfo> variablesCopy = new ArrayList<KeyFieldInfo>();
        for (int i = 0; i < keyFieldInfos.size(); i++) {
            KeyFieldInfo keyFieldInfo = keyFieldInfos.get(i);
            variablesCopy.add((KeyFieldInfo) keyFieldInfo.clone());
        }
        groupModel.setList(variablesCopy);
    }

    @Override
    public boolean updateFlowElement() {
        // Typed text is committed first; unlike the filter step, no output variable is registered
        // here and the method always returns true.
        groupInputSectionTextField.finishEditing();
        groupOutputSectionTextField.finishEditing();
        groupFlowElement.setInput(toFormula(groupInputSectionTextField.getSelectedText()));
        groupFlowElement.setOutput(toFormula(groupOutputSectionTextField.getSelectedText()));
        List keyFields = groupPanel.getList();
        List variables = groupFlowElement.getKeyFieldInfo();
        // This empties the list the element returns and refills it with the table rows, so the
        // element receives the table's objects themselves.
        variables.clear();
        variables.addAll(keyFields);
        return true;
    }

    private Object[] getSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(model);
    }

    /**
     * A null format falls back to all section names in the model.
     */
    private Object[] getSectionVariableNames(DataFormat messageStructure) {
        if (messageStructure != null)
            return MessageFlowVariablesHelper.getMessageVariableNames(model, messageStructure);
        else
            return MessageFlowVariablesHelper.getSectionNames(model);
    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

    /**
     * Any caller of either variable type accessor on this panel gets an
     * UnsupportedOperationException.
     */
    @Override
    protected DesignerType getInputVariableType() {
        throw new UnsupportedOperationException("getInputVariableType");
    }

    @Override
    protected DesignerType getOutputVariableType() {
        throw new UnsupportedOperationException("getOutputVariableType");
    }

}
