/*
 * Edits the list of join conditions of a join flow element in a master-detail view, plus a flag
 * for whether all inputs take part in the join. setFlowElement loads deep copies of the element's
 * conditions into the master table, which shows each condition's 1-based position and its text.
 * The selected row is edited by the shared JoinConditionPanel, which takes its input names from
 * the JoinInputOutputPanel, fills each side's field combos from the data format of the chosen
 * input, and offers the chosen inputs as local variables to the generic formula. updateFlowElement
 * saves the detail editor and copies the edited list back into the element. Modification listeners
 * on the checkbox and every editor report user edits, and they are switched off while the panel
 * fills the controls itself.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.JoinFlowElement;
import com.ixnodor.transform.design.conductor.etl.JoinFlowElement.JoinCondition;
import com.ixnodor.transform.design.conductor.etl.JoinFlowElement.JoinCondition.JoinType;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.table.ElipsisTextField;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.DetailPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.MasterDetailTablePanel;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Holds edited copies of the join conditions between setFlowElement and updateFlowElement; the
 * element's own list only changes in updateFlowElement.
 */
public class JoinDetailsPanel extends AbstractFlowElementPanel {

    JoinMasterDetailPanel joinsPanel;
    JoinConditionPanel joinConditionPanel;
    private FlowEditor flowEditor;
    private ProcessMessageFlowModel processModel;
    private JoinFlowElement joinFlowElement;
    JoinInputOutputPanel joinInputOutputPanel;
    /**
     * Mirrors the element's checkAllInputsInJoin flag: it is read in setFlowElement and written
     * back in updateFlowElement.
     */
    JCheckBox allInputsInJoin = new JCheckBox("All inputs participate in join");
    
    public JoinDetailsPanel(FlowEditor flowEditor, 
    		ProcessMessageFlowModel processModel, 
    		JoinInputOutputPanel joinInputOutputPanel) {
        super(processModel);
        this.allInputsInJoin.setOpaque(false);
        this.flowEditor = flowEditor;
        this.processModel = processModel;
        this.joinInputOutputPanel = joinInputOutputPanel;
        // The condition panel is built before joinsPanel and its init, because createDetailPanel
        // hands out this same instance as the detail editor.
        joinConditionPanel = new JoinConditionPanel();
        joinsPanel = new JoinMasterDetailPanel();
        joinsPanel.setOpaque(false);
        setLayout(new MigLayout("fill", "[grow]"));
        this.add(allInputsInJoin, "span, wrap");
        this.add(joinsPanel, "span, growx, growy");
        joinsPanel.setPreferredSize(new Dimension(650, 500));
        
        joinsPanel.init();
        BaseTable.enableComponentFocusTraversal(joinsPanel.getValuesTable());
        joinsPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        joinsPanel.setBorder(new EmptyBorder(0,0,0,0));
        
        setPreferredSize(new Dimension(950, 650));
        // Registering the checkbox makes toggling it report a modification of the design element.
        addModificationListener(allInputsInJoin);
    }
   
    @Override
    public String getPanelName() {
        return "Condition";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        // The element must be a JoinFlowElement, otherwise this cast throws ClassCastException.
        this.joinFlowElement = (JoinFlowElement) elm;
        List joins = joinFlowElement.getJoins();
        // Deep copies keep table edits away from the element's own conditions until
        // updateFlowElement copies them back.
        joinsPanel.setValues(ListUtil.deepClone(joins));
        this.allInputsInJoin.setSelected(this.joinFlowElement.isCheckAllInputsInJoin());
        joinsPanel.resizeColumns();
    }

    @Override
    public boolean updateFlowElement() {
        // save runs before the values are read so that pending edits in the detail editor can
        // reach the list being copied.
        joinsPanel.save();
        List values = joinsPanel.getValues();
        List joins = joinFlowElement.getJoins();
        // The element's list is cleared and refilled rather than replaced, so every holder of that
        // list instance sees the new conditions.
        joins.clear();
        joins.addAll(values);
        joinFlowElement.setCheckAllInputsInJoin(allInputsInJoin.isSelected());
        // Always reports success; no validation happens here, and the detail panel's checkValid
        // also always returns true.
        return true;
    }

    /**
     * Refreshes the detail panel's input combos from the current input names, keeping existing
     * selections where they can be restored.
     */
    public void reinitializeInput() {
        joinConditionPanel.reinitialize();
    }

    /**
     * Master-detail table of JoinCondition values: the list shows number and text, the detail
     * editor is the shared JoinConditionPanel, and modifications are forwarded to the enclosing
     * panel.
     */
    class JoinMasterDetailPanel extends MasterDetailTablePanel {

        @Override
        public void init() {
            super.init();
            setOpaque(false);
            resizeColumns();
        }

        @Override
        protected void onModified() {
            // Forwards modifications reported by the master-detail panel to the outer panel's
            // listeners.
            JoinDetailsPanel.this.fireDesignElementModified();
        }
        
        /**
         * Column 0 holds only the row number, so it is fixed at a preferred and maximum width of
         * 40 pixels.
         */
        void resizeColumns() {
            getUIList().getColumnModel().getColumn(0).setPreferredWidth(40);
            getUIList().getColumnModel().getColumn(0).setMaxWidth(40);
        }
        
        @Override
        protected TableModel createModel(final List values) {
            return new AbstractDisplayListModel() {
                {
                    setDisplayList(values);
                }
                
                @Override
                protected int getDefaultColumn() {
                    return 0;
                }
                
                @Override
                public Object getValueAt(Object toDisplay, int columnIndex) {
                    if (columnIndex == 0) {
                        // The row number is the 1-based position found by indexOf, so the third
                        // condition shows "3"; two equal entries would both show the first one's
                        // position.
                        return Wrapper.toString(values.indexOf(toDisplay) + 1);
                    } else if (columnIndex == 1) {
                        JoinCondition joinCondition = (JoinCondition) toDisplay;
                        // Column 1 shows the condition's own text form; any other index yields an
                        // empty string.
                        return joinCondition.toString();
                    }
                    return "";
                }
                
                @Override
                public String getColumnName(int column) {
                    // Headers come from the shared static columns array: an empty header over the
                    // number column and "Condition" over the text.
                    return columns[column];
                }
                
                @Override
                public int getColumnCount() {
                    return 2;
                }
            };
        }

        @Override
        protected DetailPanel createDetailPanel() {
            return joinConditionPanel;
        }

        @Override
        protected Object onCreateNewValue() {
            // New rows start as a default JoinCondition that the detail panel then fills in.
            return new JoinCondition();
        }
    }
    
    static String[] columns = new String[] { "", "Condition" };
    
    /**
     * Detail editor for a single JoinCondition: join type, two inputs, up to two field pairs
     * compared between them, and a free formula. Choosing an input rebuilds that side's field
     * lists.
     */
    class JoinConditionPanel extends DetailPanel {
    	/**
    	 * Pixel limits for combo widths; the minimum applies to input and field combos, the
    	 * maximum only to field combos.
    	 */
    	public static final int MIN_COMBO_WIDTH = 150;
    	public static final int MAX_COMBO_WIDTH = 300;
        JoinCondition joinCondition;
        JComboBoxExt joinTypeCombo = new JComboBoxExt();
        JComboBoxExt firstInput = new JComboBoxExt();
        JComboBoxExt secondInput = new JComboBoxExt();
        JComboBoxExt firstField1 = new JComboBoxExt();
        JComboBoxExt secondField1 = new JComboBoxExt();
        JComboBoxExt firstField2 = new JComboBoxExt();
        JComboBoxExt secondField2 = new JComboBoxExt();
        FormulaTextArea codeTextField;

        JoinConditionPanel() {
            setLayout(new MigLayout("fill", "[][grow][grow]"));
            setOpaque(false);
            
            populateInputCombos();
            joinTypeCombo.setModel(new DefaultComboBoxModel(JoinCondition.JoinType.values()));
            
            // Editable combos let the user type names that are not in the offered lists.
            firstInput.setEditable(true);
            secondInput.setEditable(true);
            firstField1.setEditable(true);
            secondField1.setEditable(true);
            firstField2.setEditable(true);
            secondField2.setEditable(true);
            
	        firstInput.setMinimumWidth(MIN_COMBO_WIDTH);
	        secondInput.setMinimumWidth(MIN_COMBO_WIDTH);
	        firstField1.setMinimumWidth(MIN_COMBO_WIDTH);
	        secondField1.setMinimumWidth(MIN_COMBO_WIDTH);
	        firstField1.setMaximumWidth(MAX_COMBO_WIDTH);
            secondField1.setMaximumWidth(MAX_COMBO_WIDTH);
	        firstField2.setMinimumWidth(MIN_COMBO_WIDTH);
	        secondField2.setMinimumWidth(MIN_COMBO_WIDTH);
	        firstField2.setMaximumWidth(MAX_COMBO_WIDTH);
            secondField2.setMaximumWidth(MAX_COMBO_WIDTH);
            
            // Each input combo drives its own pair of field combos: the first input feeds
            // firstField1 and firstField2, the second feeds secondField1 and secondField2.
            hookListener(firstInput, new JComboBoxExt[] { firstField1, firstField2 });
            hookListener(secondInput, new JComboBoxExt[] { secondField1, secondField2 });

            addSeparator(this, "Join");
            add(new JLabel("Join Type"));
            add(joinTypeCombo, "wrap, growx");
            
            addSeparator(this, "Inputs");
            add(new JLabel("Input"));
            add(firstInput, "growx");
            add(secondInput, "wrap, gap 25, grow");
            
            addSeparator(this, "Condition 1");
            add(new JLabel("Field"));
            add(firstField1, "growx");
            add(secondField1, "wrap, gap 25, growx");

            addSeparator(this, "Condition 2");
            add(new JLabel("Field"));
            add(firstField2, "growx");
            add(secondField2, "wrap, gap 25, growx");

            addSeparator(this, "Generic Condition");
            // formulaDesignContextProvider is declared further down, but as a field initializer it
            // is already set when this constructor body runs, so the text area gets a non-null
            // provider.
            codeTextField = createFormulaTextArea(processModel);
            add(codeTextField, "span, wrap, growx");
            
            // Any action on an input or field combo also tells the master panel that the selection
            // changed.
            hookJoinComponentsListener(firstInput);
            hookJoinComponentsListener(secondInput);
            hookJoinComponentsListener(firstField1);
            hookJoinComponentsListener(firstField2);
            hookJoinComponentsListener(secondField1);
            hookJoinComponentsListener(secondField2);
            
            // Registering each editor makes user changes mark the design element as modified;
            // setValue and inputComboChanged switch this off while they fill the controls.
            JoinDetailsPanel.this.addModificationListener(joinTypeCombo);
            JoinDetailsPanel.this.addModificationListener(firstInput);
            JoinDetailsPanel.this.addModificationListener(secondInput);
            JoinDetailsPanel.this.addModificationListener(firstField1);
            JoinDetailsPanel.this.addModificationListener(firstField2);
            JoinDetailsPanel.this.addModificationListener(secondField1);
            JoinDetailsPanel.this.addModificationListener(secondField2);
            JoinDetailsPanel.this.addModificationListener(codeTextField);
        }
        
        private void hookJoinComponentsListener(final JComboBoxExt firstInput) {
			firstInput.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					joinsPanel.fireSelectionChanged();
				}
			});
        }
        
	    /**
	     * Builds a one-row, 40-column formula field with syntax checking; both it and the formula
	     * support use this panel's context provider, so formulas see the chosen inputs.
	     */
	    public FormulaTextArea createFormulaTextArea(ProcessMessageFlowModel processModel) {
	        ElipsisTextField formulaTextArea = new ElipsisTextField(formulaDesignContextProvider, true);
	        formulaTextArea.setRows(1);
	        formulaTextArea.setColumns(40);

	        formulaTextArea.enableSyntaxChecking(true);

	        FormulaEditorHelper.enableFormulaSupport(formulaTextArea, formulaDesignContextProvider);

	        return formulaTextArea;
        }
        
        /**
         * Builds the formula context from the process model's provider and adds the currently
         * selected first and second inputs as local variables; empty selections are skipped.
         */
        FormulaDesignContextProvider formulaDesignContextProvider = new FormulaDesignContextProvider() {
            @Override
            public FormulaDesignContext getFormulaDesignContext() {
                FormulaDesignContextProvider source = processModel.getFormulaDesignContextProvider();
                FormulaDesignContext formulaDesignContext = source.getFormulaDesignContext();
                
                String in1 = firstInput.getSelectedText();
                if (StringUtils.isNotEmpty(in1)) {
                	addVariable(in1, formulaDesignContext);
                }
                
                String in2 = secondInput.getSelectedText();
                if (StringUtils.isNotEmpty(in2)) {
                	addVariable(in2, formulaDesignContext);
                }
                return formulaDesignContext;
            }

        };

        /**
         * The input name is resolved to an id through joinInputOutputPanel; only when that id
         * yields a DataFieldSection is a variable added, under the input name with the section's
         * format, and otherwise nothing is added.
         */
        private void addVariable(String inName, FormulaDesignContext formulaDesignContext) {
            String resolvedId = joinInputOutputPanel.resolveInput(inName);
            if (resolvedId != null) {
                Object variable = JoinDetailsPanel.this.getFormulaTypeIgnoreException(resolvedId, JoinDetailsPanel.this.model);
                if (variable instanceof DataFieldSection) {
                    DataFormat format = ((DataFieldSection) variable).getSectionFormat();
                    formulaDesignContext.addLocalVariable(inName, format);
                }
            }
        }
        
        void reinitialize() {
            populateInputCombos();
        }
        
        /**
         * Only the input combos get new models here; field combos are rebuilt through the input
         * combos' listeners.
         */
        void populateInputCombos() {
        	String[] names = joinInputOutputPanel.getInputNames();
        	// Each input comes before its fields, so restoring an input selection fires
        	// inputComboChanged and rebuilds that side's field lists before the field selections
        	// are restored.
        	JComboBoxExt[] jComboBoxes = new JComboBoxExt[] { firstInput, firstField1, firstField2, secondInput, secondField1, secondField2 };
        	
        	// Setting new models resets the selections, so save them first
        	Object[] oldSelections = saveSelection(jComboBoxes);
        	
			firstInput.setModel(new DefaultComboBoxModel(names));
        	secondInput.setModel(new DefaultComboBoxModel(names));
        	restoreSelection(jComboBoxes, oldSelections);
		}
        
		/**
		 * Records the selected text of each combo by position; restoreSelection matches the values
		 * back by the same index.
		 */
		private Object[] saveSelection(JComboBoxExt[] jComboBoxes) {
        	Object[] toRet = new Object[jComboBoxes.length];
			for (int i = 0; i < jComboBoxes.length; i++) {
				JComboBoxExt jComboBox = jComboBoxes[i];
				toRet[i] = jComboBox.getSelectedText();
			}
			return toRet;
		}
        
        private void restoreSelection(JComboBox[] jComboBoxes, Object[] selections) {
        	Object[] os = new Object[jComboBoxes.length];
			for (int i = 0; i < jComboBoxes.length; i++) {
				JComboBox jComboBox = jComboBoxes[i];
				jComboBox.setSelectedItem(selections[i]);
			}
		}

        private void hookListener(final JComboBoxExt inputCombo, final JComboBoxExt[] fields) {
            inputCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    inputComboChanged(inputCombo, fields);
                }
            });
        }
        
        /**
         * Notifications are off during the rebuild so it is not reported as a user edit. For an
         * input whose format has fields id and name, the field combos get [null, id, name], the
         * null serving as the blank choice. If no input variable is found, the field combos keep
         * their models; if it is not a DataFieldSection, they are emptied.
         */
        private void inputComboChanged(JComboBoxExt inputCombo, JComboBox[] subComboFields) {
            JoinDetailsPanel.this.enableModifications(false);
            String selectedName = inputCombo.getSelectedText();
            Object[] items = new Object[0];
            String inputVariable = joinInputOutputPanel.getInputVariable(selectedName);
            if (inputVariable != null) {
                Object variable = JoinDetailsPanel.this.getFormulaTypeIgnoreException(inputVariable, JoinDetailsPanel.this.model);
                if (variable instanceof DataFieldSection) {
                    DataFormat format = ((DataFieldSection) variable).getSectionFormat();
                    List fieldNames = format.getFieldNames();
                    ArrayList allNames = new ArrayList(fieldNames);
                    allNames.add(0, null);
                    items = allNames.toArray();
                }
                for (int i = 0; i < subComboFields.length; i++) {
                    JComboBox field = subComboFields[i];
                    field.setModel(new DefaultComboBoxModel(items));
                }
            }
	        // The formula context is rebuilt on every input change, so local variables follow the
	        // newly chosen inputs.
	        codeTextField.setFormulaDesignContext(formulaDesignContextProvider.getFormulaDesignContext());

	        JoinDetailsPanel.this.enableModifications(true);
        }

        @Override
        public boolean save() {
            // Nothing is written when no condition is bound; the formula text is converted through
            // processModel.toFormula.
            if (joinCondition != null) {
                joinCondition.setInput1(firstInput.getSelectedText());
                joinCondition.setInput1Field1(firstField1.getSelectedText());
                joinCondition.setInput1Field2(firstField2.getSelectedText());
                joinCondition.setInput2(secondInput.getSelectedText());
                joinCondition.setInput2Field1(secondField1.getSelectedText());
                joinCondition.setInput2Field2(secondField2.getSelectedText());
                joinCondition.setJoinType((JoinType) joinTypeCombo.getSelectedItem());
                joinCondition.setJoinCondition(processModel.toFormula(codeTextField.getText()));
            }

            return true;
        }

        @Override
        public boolean checkValid() throws IllegalStateException {
            return true;
        }

        @Override
        public void setValue(Object value) {
        	// reinitialize runs first so the input lists reflect the current inputs before the
        	// condition's values are selected.
        	reinitialize();
            JoinDetailsPanel.this.enableModifications(false);
            try {
                joinCondition = (JoinCondition) value;
                if (joinCondition != null) {
                    // Inputs are set before fields because selecting an input replaces its field
                    // combos' models, which would drop field values set earlier.
                    firstInput.setSelectedItem(joinCondition.getInput1());
                    secondInput.setSelectedItem(joinCondition.getInput2());
                    
                    firstField1.setSelectedItem(joinCondition.getInput1Field1());
                    firstField2.setSelectedItem(joinCondition.getInput1Field2());

                    secondField1.setSelectedItem(joinCondition.getInput2Field1());
                    secondField2.setSelectedItem(joinCondition.getInput2Field2());

                    joinTypeCombo.setSelectedItem(joinCondition.getJoinType());
                    codeTextField.setText(joinCondition.getJoinConditionString());
                }
                // A null value leaves the controls showing their previous contents but disables
                // every editor.
                boolean hasValue = value != null;
                joinTypeCombo.setEnabled(hasValue);
                firstInput.setEnabled(hasValue);
                secondInput.setEnabled(hasValue);
                firstInput.setEnabled(hasValue);
                firstField1.setEnabled(hasValue);
                firstField2.setEnabled(hasValue);
                secondField1.setEnabled(hasValue);
                secondField2.setEnabled(hasValue);
                codeTextField.setEnabled(hasValue);
            } finally {
                JoinDetailsPanel.this.enableModifications(true);
            }
        }

        @Override
        public Object getValue() {
            return joinCondition;
        }
    }
}
