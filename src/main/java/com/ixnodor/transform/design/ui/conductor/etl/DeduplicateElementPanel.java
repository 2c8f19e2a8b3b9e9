/*
 * Edits a deduplicate flow element: an input section, which duplicate to retain, a sort checkbox,
 * a table of key fields, and separate output and duplicates sections. setFlowElement loads the
 * element and clones each key field into the table. updateFlowElement commits any typed text,
 * creates the needed output variables, then writes everything back, so setFlowElement must run
 * first. Choosing an input section resolves its type, which refreshes the key field names and the
 * section choices of both output fields.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.DeduplicateFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.AbstractServiceFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowVariableTextField;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DeduplicateElementPanel extends AbstractFlowElementPanel {

    /**
     * Element being edited. It is null until setFlowElement assigns it, and updateFlowElement
     * relies on it.
     */
    DeduplicateFlowElement deduplicateFlowElement = null;
    private FlowEditor flowEditor;
    
    JComboBoxExt debupInputSectionTextField = new MessageFlowVariableTextField(this);
    /**
     * Offers every DeduplicateFlowElement.DuplicateOption value; the selected one is stored as the
     * element's duplicate option.
     */
    JComboBoxExt duplicateOptionsCombo = new JComboBoxExt();
    
    ModifiableListPanel dedupPanel;
    ListTableModel dedupModel;
    
    JComboBoxExt dedupOutputSectionTextField = new MessageFlowVariableTextField(this);
    /**
     * Names the section that receives the removed duplicates, kept apart from the deduplicated
     * output.
     */
    JComboBoxExt dedupDuplicatesSectionTextField = new MessageFlowVariableTextField(this);
    
    JCheckBox sort = new JCheckBox("Sort Input (uncheck if already sorted)");
    
    
    public DeduplicateElementPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
        super(processModel);
        sort.setOpaque(false);
        debupInputSectionTextField.setMinimumWidth(240);
        dedupOutputSectionTextField.setMinimumWidth(240);
        dedupDuplicatesSectionTextField.setMinimumWidth(240);
        
        this.flowEditor = flowEditor;
        dedupModel = createModel();
        debupInputSectionTextField.setEditable(true);
        dedupOutputSectionTextField.setEditable(true);
        dedupDuplicatesSectionTextField.setEditable(true);
        duplicateOptionsCombo.setModel(new DefaultComboBoxModel(DeduplicateFlowElement.DuplicateOption.values()));
        // Add inserts a blank KeyFieldInfo rather than calling createNewItem. It selects the new
        // row, opens it for editing, and then reports the change.
        dedupPanel = new ModifiableListPanel(dedupModel) {
        	@Override
        	protected void onAdd() {
        		// Commits any edit in progress before the row list changes.
        		super.stopEditing();
        		KeyFieldInfo keyFieldInfo = new KeyFieldInfo("");
        		int row = dedupModel.addNewItem(keyFieldInfo);
        		table.setRowSelectionInterval(row, row);
        		table.startEditing(row, 1);
        		onModified();
        	}			
			
	        @Override
	        protected void onModified() {
	            fireDesignElementModified();
	        }                    
        };
        dedupPanel.setOpaque(false);
        dedupPanel.setPreferredSize(new Dimension(240, 175));
        BaseTable.enableComponentFocusTraversal(dedupPanel.getTable());
        // Two columns: labels in the first, growing fields in the second. Separators, the sort box
        // and the table span both.
        setLayout(new MigLayout("", "[][grow]"));
        
        addSeparator(this, "Input");
        add(new JLabel("Input"), "gap para");
        add(debupInputSectionTextField, "wrap, growx");
        add(new JLabel("Retain Duplicate"), "gap para");
        add(duplicateOptionsCombo, "wrap, growx");
        add(sort, "span, growx, wrap, gap para");
        
        addSeparator(this, "Key Fields");
        add(dedupPanel, "span, growx, gap para");
        addSeparator(this, "Output");
        
        add(new JLabel("Output"), "gap para");
        add(dedupOutputSectionTextField, "wrap, growx");
        add(new JLabel("Duplicates"), "gap para");
        add(dedupDuplicatesSectionTextField, "wrap, growx");

        
        // Only the input field updates the dependent choices. The other controls are only
        // registered as modifications.
        debupInputSectionTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	onInputSectionChanged();
            }
        }); 
        addModificationListener(debupInputSectionTextField);
        addModificationListener(duplicateOptionsCombo);
        addModificationListener(dedupOutputSectionTextField);
        addModificationListener(dedupDuplicatesSectionTextField);
        addModificationListener(sort);
    }
    
    /**
     * Resolves the input formula's type, ignoring errors, and offers its field names as key field
     * choices. It then has ETLHelper fill both the output and the duplicates choices for that same
     * type.
     */
    private void onInputSectionChanged() {
        Object inputType = getFormulaTypeIgnoreException(debupInputSectionTextField.getSelectedText(), model);
        ETLHelper.populateFieldNames(inputType, keyFieldNameColumn.combo);
        ETLHelper.populateSectionNames(inputType, dedupOutputSectionTextField, model);
        ETLHelper.populateSectionNames(inputType, dedupDuplicatesSectionTextField, model);
        
    }
    
    /**
     * Field initializers run before the constructor body, so this column exists when the
     * constructor calls createModel.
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
		return "Deduplicate";
	}

	@Override
    public void setFlowElement(FlowElement elm) {
        deduplicateFlowElement = (DeduplicateFlowElement)elm;
        AbstractServiceFlowElementPanel.updateVariableField(debupInputSectionTextField, getSectionVariableNames());
        debupInputSectionTextField.setSelectedItem(deduplicateFlowElement.getInputVariableName());
        dedupOutputSectionTextField.setSelectedItem(deduplicateFlowElement.getOutputVariableName());
        dedupDuplicatesSectionTextField.setSelectedItem(deduplicateFlowElement.getDuplicatesVariableName());
        // The stored value is one of the same enum values the combo was filled with in the
        // constructor.
        duplicateOptionsCombo.setSelectedItem(deduplicateFlowElement.getDuplicateOption());
        List keyFieldInfos = deduplicateFlowElement.getKeyFieldInfo();
        List variablesCopy = new ArrayList<>();
        for (int i = 0; i < keyFieldInfos.size(); i++) {
            KeyFieldInfo ds = (KeyFieldInfo) keyFieldInfos.get(i);
            variablesCopy.add(ds.clone());
        }
        dedupModel.setList(variablesCopy);
        sort.setSelected(deduplicateFlowElement.isSort());
    }

    @Override
    public boolean updateFlowElement() {
    	debupInputSectionTextField.finishEditing();
    	dedupOutputSectionTextField.finishEditing();
    	dedupDuplicatesSectionTextField.finishEditing();
    	if (!createOutputVariables()) {
    		return false;
    	}
    	deduplicateFlowElement.setInput(toFormula(debupInputSectionTextField.getSelectedText()));
        deduplicateFlowElement.setOutput(toFormula(dedupOutputSectionTextField.getSelectedText()));
        deduplicateFlowElement.setDuplicates(toFormula(dedupDuplicatesSectionTextField.getSelectedText()));
        deduplicateFlowElement.setSort(sort.isSelected());
        deduplicateFlowElement.setDuplicateOption((DeduplicateFlowElement.DuplicateOption) duplicateOptionsCombo.getSelectedItem());
        // Refills the element's existing key field list in place with the table rows instead of
        // giving it a new list.
        List list = dedupPanel.getList();
        List variables = this.deduplicateFlowElement.getKeyFieldInfo();
        variables.clear();
        variables.addAll(list);
        return true;
    }

    /**
     * Acts only when the input resolves to a DataFieldSection. Each non-empty name among the
     * output and duplicates fields is passed to addOutputVariable with the reference format of the
     * input section's format. The first failed call returns false. A blank name is skipped, and an
     * input that is not a section skips creation and returns true.
     */
    boolean createOutputVariables() {
    	Object inputType = getFormulaTypeIgnoreException(debupInputSectionTextField.getSelectedText(), model);
    	if (inputType instanceof DataFieldSection) {
    		DataFieldSection inputSection = (DataFieldSection)inputType;
    		String outputName = dedupOutputSectionTextField.getSelectedText();
    		if (StringUtils.isNotEmpty(outputName)) {
    			if (!addOutputVariable(outputName, inputSection.getSectionFormat().getReferenceFormat(), true)) {
    				return false;
    			}
    		}
    		String dupName = dedupDuplicatesSectionTextField.getSelectedText();
    		if (StringUtils.isNotEmpty(dupName)) {
    			if (!addOutputVariable(dupName, inputSection.getSectionFormat().getReferenceFormat(), true)) {
    				return false;
    			}
    		}
    	}
    	return true;
    }

    /**
     * Section names of the process model, used as the input choices.
     */
    private Object[] getSectionVariableNames() {
        return MessageFlowVariablesHelper.getSectionNames(model);
    }
    
    public FlowEditor getFlowEditor() {
    	return flowEditor;
    }

}
