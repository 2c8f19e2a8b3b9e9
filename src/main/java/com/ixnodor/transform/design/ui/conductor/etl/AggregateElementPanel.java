/*
 * Edits an aggregate flow element through four controls: an input section, a sort checkbox, a
 * table of key fields to group by, and an output section. setFlowElement loads the element into
 * the controls and clones each key field, so table edits stay local until updateFlowElement copies
 * every control back into the element. updateFlowElement needs setFlowElement to have run first,
 * because the element field starts as null. Picking an input section resolves its type, which
 * refreshes the field names offered in the key field column and the choices of the output field.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.AggregateFlowElement;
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

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class AggregateElementPanel extends AbstractFlowElementPanel {

    /**
     * Element being edited. It is null until setFlowElement assigns it.
     */
    AggregateFlowElement aggregateFlowElement = null;
    private FlowEditor flowEditor;
    
    JComboBoxExt groupInputSectionTextField = new MessageFlowVariableTextField(this);
        
    /**
     * Table of KeyFieldInfo rows. Its model, groupModel, comes from createModel and has the key
     * field name column.
     */
    ModifiableListPanel groupPanel;
    ListTableModel groupModel;
    
    JComboBoxExt groupOutputSectionTextField = new MessageFlowVariableTextField(this);
    JCheckBox sort = new JCheckBox("Sort Input (uncheck if already sorted)");
    
    
    public AggregateElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        sort.setOpaque(false);
        groupInputSectionTextField.setMinimumWidth(240);
        groupOutputSectionTextField.setMinimumWidth(240);
        this.flowEditor = flowEditor;
        groupModel = createModel();
        groupInputSectionTextField.setEditable(true);
        groupOutputSectionTextField.setEditable(true);
        // Add does not use the model's createNewItem. It inserts a blank KeyFieldInfo itself,
        // selects the new row, opens column 1 of that row for editing, and then reports the
        // change.
        groupPanel = new ModifiableListPanel(groupModel) {
        	@Override
        	protected void onAdd() {
        		// Ends any edit in progress so its value is committed before the row list changes.
        		super.stopEditing();
        		KeyFieldInfo keyFieldInfo = new KeyFieldInfo("");
        		int row = groupModel.addNewItem(keyFieldInfo);
        		table.setRowSelectionInterval(row, row);
        		table.startEditing(row, 1);
        		onModified();
        	}

	        @Override
	        protected void onModified() {
	            fireDesignElementModified();
	        }                    
        };
        groupPanel.setOpaque(false);
        groupPanel.setPreferredSize(new Dimension(240, 175));
        BaseTable.enableComponentFocusTraversal(groupPanel.getTable());
        // Two columns: labels go in the first and fields in the growing second. Items marked span
        // take the full width.
        setLayout(new MigLayout("", "[][grow]"));
        addSeparator(this, "Input");
        add(new JLabel("Input"), "gap para");
        
        add(groupInputSectionTextField, "wrap, growx");

        add(sort, "span, growx, wrap, gap para");
        addSeparator(this, "Aggregate by Fields");
        add(groupPanel, "span, growx, gap para 0");
        addSeparator(this, "Output");
        
        add(new JLabel("Output"), "gap para");
        add(groupOutputSectionTextField, "wrap, growx");
        
        // Only the input field drives the dependent choices. Changes to the output field and to
        // sort are only registered as modifications.
        groupInputSectionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	onInputSectionChanged();
            }
        });        
        addModificationListener(groupInputSectionTextField);
        addModificationListener(groupOutputSectionTextField);
        addModificationListener(sort);
    }
    
    /**
     * Resolves the type of the input formula, ignoring errors, and offers that type's field names
     * in the key field column. The output choices are reset to all section names, because null is
     * passed as the structure.
     */
    private void onInputSectionChanged() {
        Object inputType = getFormulaTypeIgnoreException(groupInputSectionTextField.getSelectedText(), model);
        ETLHelper.populateFieldNames(inputType, keyFieldNameColumn.combo);
        AbstractServiceFlowElementPanel.updateVariableField(groupOutputSectionTextField, getSectionVariableNames(null, model));
        
    }
    
    /**
     * Returns the message variable names of the given structure when one is given, and otherwise
     * every section name of the model.
     */
    public static Object[] getSectionVariableNames(DataFormat messageStructure, ProcessMessageFlowModel model) {
        if (messageStructure != null) {
        	return MessageFlowVariablesHelper.getMessageVariableNames(model, messageStructure);
        }
        return MessageFlowVariablesHelper.getSectionNames(model);
    }
    
    /**
     * Shared column whose combo holds the key field names to choose from. Java runs field
     * initializers before the constructor body, so this field is already set when the constructor
     * calls createModel, even though it is declared below it.
     */
    KeyFieldNameColumn keyFieldNameColumn = new KeyFieldNameColumn();
    
	ListTableModel createModel(){
  		ListTableModel model = new ListTableModel() {
			@Override
			protected Object createNewItem() {
    	    	return null;
    	    }
    	};
    	model.addColumn(keyFieldNameColumn);
    	return model;
    }

    
	@Override
	public String getPanelName() {
		return "Group/Aggregate";
	}

	@Override
    public void setFlowElement(FlowElement elm) {
        aggregateFlowElement = (AggregateFlowElement)elm;
        AbstractServiceFlowElementPanel.updateVariableField(groupInputSectionTextField, getSectionVariableNames());
        groupInputSectionTextField.setSelectedItem(aggregateFlowElement.getInputVariableName());
        groupOutputSectionTextField.setSelectedItem(aggregateFlowElement.getOutputVariableName());
        
        List keyFieldInfos = aggregateFlowElement.getKeyFieldInfo();
        List variablesCopy = new ArrayList<>();
        for (int i = 0; i < keyFieldInfos.size(); i++) {
            KeyFieldInfo ds = (KeyFieldInfo) keyFieldInfos.get(i);
            variablesCopy.add(ds.clone());
        }
        groupModel.setList(variablesCopy);
        sort.setSelected(aggregateFlowElement.isSort());
    }

    @Override
    public boolean updateFlowElement() {
    	aggregateFlowElement.setInput(toFormula(groupInputSectionTextField.getSelectedText()));
        aggregateFlowElement.setOutput(toFormula(groupOutputSectionTextField.getSelectedText()));
        aggregateFlowElement.setSort(sort.isSelected());
        List list = groupPanel.getList();
        List variables = this.aggregateFlowElement.getKeyFieldInfo();
        variables.clear();
        variables.addAll(list);
        return true;
    }

    /**
     * Section names of the process model, used as the input choices.
     */
    private Object[] getSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(model);
    }
    
    /**
     * Makes the same choice as the static overload, but uses this panel's model.
     */
    private Object[] getSectionVariableNames(DataFormat messageStructure) {
        if (messageStructure != null) {
        	return MessageFlowVariablesHelper.getMessageVariableNames(model, messageStructure);
        }
        return MessageFlowVariablesHelper.getSectionNames(model);
    }
    
    
    public FlowEditor getFlowEditor() {
    	return flowEditor;
    }

	@Override
	protected DesignerType getInputVariableType() {
		throw new UnsupportedOperationException("getInputVariableType");
	}

	@Override
	protected DesignerType getOutputVariableType() {
		// Same as above for the output type.
		throw new UnsupportedOperationException("getOutputVariableType");
	}
}
