/*
 * Edits a normalize element: an input section variable, a list of key field names, an output
 * section and the field that receives normalized values. Choosing an input section fills the
 * key-field combo with that section's field names and refreshes the output choices. Choosing an
 * output section fills the Normalized Field choices. setFlowElement loads the element and clones
 * each key field entry. updateFlowElement writes all four values back, refilling the element's key
 * field list in table order.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.conductor.etl.NormalizeFlowElement;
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

public class NormalizeElementPanel extends AbstractFlowElementPanel {
    NormalizeFlowElement normalizeFlowElement = null;
    private FlowEditor flowEditor;
    JComboBoxExt normalizeInputSectionTextField = new MessageFlowVariableTextField(this);
    ModifiableListPanel normalizePanel;
    ListTableModel normalizeModel;
    JComboBoxExt normalizeOutputSectionTextField = new MessageFlowVariableTextField(this);
    /**
     * A plain combo rather than a variable field; its choices come from the output section's field
     * names.
     */
    JComboBoxExt normalizedField = new JComboBoxExt();
    /**
     * Shared with onInputSectionChanged, which fills its combo with the input section's fields.
     */
    KeyFieldNameColumn keyFieldNameColumn = new KeyFieldNameColumn();


    public NormalizeElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        normalizeInputSectionTextField.setMinimumWidth(240);
        normalizeOutputSectionTextField.setMinimumWidth(240);
        normalizedField.setMinimumWidth(240);
        normalizedField.setEditable(true);
        this.flowEditor = flowEditor;
        normalizeModel = createModel();
        normalizeInputSectionTextField.setEditable(true);
        normalizeOutputSectionTextField.setEditable(true);
        normalizePanel = new ModifiableListPanel(normalizeModel) {
            @Override
            protected void onAdd() {
                super.stopEditing();
                KeyFieldInfo enumeration = new KeyFieldInfo("");
                int row = normalizeModel.addNewItem(enumeration);
                table.setRowSelectionInterval(row, row);
                table.startEditing(row, 1);
                onModified();
            }

            // Only fires the design-modified event.
            protected void onModified() {
                fireDesignElementModified();
            }
        };
        normalizePanel.setOpaque(false);
        normalizePanel.setPreferredSize(new Dimension(240, 175));
        BaseTable.enableComponentFocusTraversal(normalizePanel.getTable());

        setLayout(new MigLayout("", "[][grow]"));
        add(new JLabel("Input"));
        add(normalizeInputSectionTextField, "wrap, growx");

        addSeparator(this, "Fields to Normalize");
        add(normalizePanel, "span, growx");
        addSeparator(this, "Output");
        add(new JLabel("Output"));
        add(normalizeOutputSectionTextField, "wrap, growx");
        add(new JLabel("Normalized Field"));
        add(normalizedField, "wrap, growx");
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
        addModificationListener(normalizeInputSectionTextField);
        addModificationListener(normalizedField);
        addModificationListener(normalizeOutputSectionTextField);
    }

    private void onOutputSectionChanged() {
        // Resolves the typed output text against the process model; the result feeds the
        // Normalized Field choices.
        Object section = getFormulaTypeIgnoreException(normalizeOutputSectionTextField.getSelectedText(), model );
        ETLHelper.populateFieldNames(section, normalizedField);
    }

    private void onInputSectionChanged() {
        Object variable = getFormulaTypeIgnoreException(normalizeInputSectionTextField.getSelectedText(), model);
        // A change of input section drives both the key field name choices and the output section
        // list.
        ETLHelper.populateFieldNames(variable, keyFieldNameColumn.combo);
        ETLHelper.populateSectionNames(variable, normalizeOutputSectionTextField, model);
    }

    ListTableModel createModel() {
        ListTableModel listModel = new ListTableModel() {
            @Override
            protected Object createNewItem() {
                // Returns null since onAdd creates rows itself.
                return null;
            }
        };
        listModel.addColumn(keyFieldNameColumn);
        return listModel;
    }

    @Override
    public String getPanelName() {
        return "Normalize";
    }

    @Override
    public void setFlowElement(FlowElement elm) {

        normalizeFlowElement = (NormalizeFlowElement) elm;
        // Input choices are refreshed from the current section names before the stored input is
        // selected.
        AbstractServiceFlowElementPanel.updateVariableField(normalizeInputSectionTextField, getSectionVariableNames());
        normalizeInputSectionTextField.setSelectedItem(normalizeFlowElement.getInputVariableName());
        normalizeOutputSectionTextField.setSelectedItem(normalizeFlowElement.getOutputVariableName());
        normalizedField.setSelectedItem(normalizeFlowElement.getNormalizedField());
        List keyFieldInfos = normalizeFlowElement.getKeyFieldInfo();
        List variablesCopy = new ArrayList();
        for (int i = 0; i < keyFieldInfos.size(); i++) {
            KeyFieldInfo keyFieldInfo = (KeyFieldInfo) keyFieldInfos.get(i);
            // Each entry is cloned so table edits stay off the element until updateFlowElement.
            variablesCopy.add(keyFieldInfo.clone());
        }
        normalizeModel.setList(variablesCopy);
    }

    @Override
    public boolean updateFlowElement() {
        // finishEditing runs on all three combos before any of their text is read for the
        // write-back.
        normalizeInputSectionTextField.finishEditing();
        normalizeOutputSectionTextField.finishEditing();
        normalizedField.finishEditing();
        normalizeFlowElement.setInput(toFormula(normalizeInputSectionTextField.getSelectedText()));
        normalizeFlowElement.setOutput(toFormula(normalizeOutputSectionTextField.getSelectedText()));
        normalizeFlowElement.setNormalizedField(normalizedField.getSelectedText());
        List list = normalizePanel.getList();
        List variables = normalizeFlowElement.getKeyFieldInfo();
        // Clears and refills the element's list in place, in table order.
        variables.clear();
        variables.addAll(list);
        return true;
    }

    private Object[] getSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(model);

    }

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }

   protected DesignerType getInputVariableType() {
        // Both type getters throw UnsupportedOperationException whenever they are called.
        throw new UnsupportedOperationException("getInputVariableType");
    }
   protected DesignerType getOutputVariableType() {
       throw new UnsupportedOperationException("getOutputVariableType");
   }
}
