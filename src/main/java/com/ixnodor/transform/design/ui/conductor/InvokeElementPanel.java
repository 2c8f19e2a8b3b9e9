/*
 * Builds the editor panel for an invoke step: a field supplied by a subclass for picking the
 * target flow, then one table for input parameters and one for output parameters. setFlowElement
 * copies the element's input and output formats into fields. The subclass's updateInvokeParameters
 * rebuilds those formats and binds them to the tables, and updateFlowElement flushes the tables
 * and stores the formats back on the element. For the undefined flow both tables become editable
 * so parameters can be defined by hand; otherwise names and types are locked. createInputVariables
 * and createOutputVariables then register the variables named in the value column.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ValueField;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.MesageVariablesIndentCellRenderer;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class contains UI for Invoke message flow
 */
abstract class InvokeElementPanel extends AbstractServiceFlowElementPanel implements FormulaDesignContextProvider {

	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

	JLabel messageFlowLabel = new JLabel("Message Flow to be invoked");
	JLabel sourceLabel = new JLabel("Message Flow Input Parameter(s)");
	JLabel destinationLabel = new JLabel("Message Flow Output Parameter(s)");

	/**
	 * The flag goes straight to the table's FormulaValueColumn: true for the input table, false
	 * for the output table.
	 */
	InvokeInputOutputPanel inputPanel = new InvokeInputOutputPanel(true);
	InvokeInputOutputPanel outputPanel = new InvokeInputOutputPanel(false);

	/**
	 * Stays null until setFlowElement runs, so updateFlowElement and the variable-creation methods
	 * need that call first.
	 */
	InvokeMessageFlowFlowElement invokeMessageFlowFlowElement = null;

	InvokeMessageFlowFlowElement.InvokeDataFormat inputFormat;
	InvokeMessageFlowFlowElement.InvokeDataFormat outputFormat;
	
	DesignUIContext cxt;

	public InvokeElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt) {
		super(model);
		this.cxt = cxt;
		// initUI calls the abstract getServiceElementField while the subclass is still being
		// constructed. Any exception here is logged at debug level and swallowed, which can leave
		// the panel partly built.
		try {
			initUI();
			BaseTable.enableComponentFocusTraversal(inputPanel.getDataFormatTable());
			BaseTable.enableComponentFocusTraversal(outputPanel.getDataFormatTable());
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}
	
	class InvokeInputOutputPanel extends ParamDataFormatUIPanel {
		boolean editable = false;
		/**
		 * Strips the base parameter table down to name, type and the added value column. It hides
		 * the toolbar, removes the left, right and toggle-view actions, and locks name and type
		 * until setEditable(true) is called.
		 */
		InvokeInputOutputPanel(boolean valueIsFormula) {
			super(false);
			setDefaultNameRenderer(new MesageVariablesIndentCellRenderer());
			
			toolBar.setVisible(false);
			
			removeToolBarAction(leftAction);
			removeToolBarAction(rightAction);
			removeToolBarAction(toggleViewAction);
			
			removeDescriptionColumn();
			removeColumn(aliasColumn);
			((DataFormatUIPanel.NameColumn) (Object) nameColumn).setEditable(false);
			dataTypeColumn.setEditable(false);
			
			FormulaValueColumn valueColumn = 
						new FormulaValueColumn(InvokeElementPanel.this, valueIsFormula);
			addColumn(valueColumn);
			
			setFieldColumnName("Invoked flow");
		
			// Delete and move are refused while editable is false; when it is true, the base
			// listener's rules decide.
			setFieldSelectionListener(new AbstractFieldSelectionListener() {
				public boolean canDelete(DataField fld) {
					if ((editable) && (super.canDelete(fld) == true))
						return true;
					return false;
				}
				public boolean canMove(DataField fld) {
					if ((editable) && (super.canMove(fld) == true))
						return true;
					return false;
				}
			});
			
			enableModifications(false);
			
		}
		public void fireDesignElementModified() {
			InvokeElementPanel.this.fireDesignElementModified();
		}
		
		/**
		 * Refuses to parent one field under another and to add children, so each parameter list
		 * stays flat.
		 */
		protected IDataFormatTableView createTableView(DataFormat df) {
			return new IDataFormatTableView(df, "UIState", getUIStateManager()) {
				protected boolean canParent(DataField parent, DataField child) {
					return false;
				}
				
				public boolean canAddChild(TableViewDataField beforeField) {
					return false;
				} 
				
				
			};
		}
		
		/**
		 * Switches toolbar visibility and name and type editing together, then reruns
		 * selectionChanged so state that depends on the selection reflects the new flag.
		 */
		void setEditable(boolean editable) {
			this.editable = editable;
			
			toolBar.setVisible(editable);
			
			((DataFormatUIPanel.NameColumn) (Object) nameColumn).setEditable(editable);
			dataTypeColumn.setEditable(editable);
			
			super.selectionChanged();
		}
		
		void setTypeEditable(boolean editable) {
			dataTypeColumn.setEditable(editable);
		}
		
		/**
		 * New rows are allowed only when the panel is editable and the base class also permits
		 * them.
		 */
		protected boolean canAddNewItems() {
			if ((editable) && (super.canAddNewItems() == true)) return true;
			return false;
		}
		
		protected DataTypeColumn createDataTypeColumn() {
			return new ParamDataFormatUIPanel.DataTypeColumnExt();
		}
		
	}
	
	
	/**
	 * Column 1 holds the labels and column 3 fills the remaining width, with 12-pixel margins and
	 * a 10-pixel gap. Rows 1, 3 and 9 hold the picker and the two labels, and the tables sit in
	 * the fill rows 7 and 13. For example, "1, 7, 3, 7" spans the input table from column 1 to
	 * column 3 in row 7. Rows 5 and 11 receive no component.
	 */
	void initUI() {
		double sizes[][] = {
			{12, TableLayout.PREFERRED, 10, 
								TableLayout.FILL, 12},
			{12, TableLayout.PREFERRED, 10, 
								TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 0,
								TableLayout.FILL, 10, 
								TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 0,
								TableLayout.FILL, 12
			}
		};
		setLayout(new TableLayout(sizes));

		add(messageFlowLabel, "1, 1");
		add(getServiceElementField(), "3, 1");
		
		add(sourceLabel, "1, 3,3,3");
		add(inputPanel, "1, 7, 3, 7");
		
		add(destinationLabel, "1, 9,3,9");
		add(outputPanel, "1, 13, 3, 13");
		
		// Gives each table a preferred size of 400 by 150, which the layout uses as a starting
		// size.
		inputPanel.setPreferredSize(new Dimension(400, 150));
		outputPanel.setPreferredSize(new Dimension(400, 150));
	}
	
	protected abstract JComponent getServiceElementField();	
	
	protected abstract void updateInvokeParameters();

	/**
	 * Used for the undefined flow, which has no declared parameters. Each current format is
	 * wrapped in a new InvokeDataFormat with sections enabled and rebound to its table together
	 * with the design context.
	 */
	protected void setUpUndefinedFlowParameters(){
		inputFormat = new InvokeMessageFlowFlowElement.InvokeDataFormat(inputFormat);
		inputFormat.setSectionSupported(true);
		
		inputPanel.setDesignElement(inputFormat, cxt);
		
		outputFormat = new InvokeMessageFlowFlowElement.InvokeDataFormat(outputFormat);
		outputFormat.setSectionSupported(true);
		
		outputPanel.setDesignElement(outputFormat, cxt);
	}

	/**
	 * True (undefined flow) unlocks both tables for defining parameters; false locks them to the
	 * selected flow's declared parameters.
	 */
	void setInputOutputEditable(boolean undefinedFlow) {
		inputPanel.setEditable(undefinedFlow);
		outputPanel.setEditable(undefinedFlow);
	}
	
	void updateVariableFields() {
		updateInvokeParameters();
	}

	protected Object[] getSourceVariableNames() {
		return new Object[0];
	}

	protected Object[] getDestinationVariableNames() {
		return new Object[0];
	}

	public String getPanelName() {
		return "Invoke";
	}

	/**
	 * The cast requires an InvokeMessageFlowFlowElement. The element's current input and output
	 * formats become the starting point for later rebuilds.
	 */
	public void setFlowElement(FlowElement elm) {
		invokeMessageFlowFlowElement = (InvokeMessageFlowFlowElement) elm;
		inputFormat = invokeMessageFlowFlowElement.getInvokeInput();
		outputFormat = invokeMessageFlowFlowElement.getInvokeOutput();
	}
	/**
	 * Both tables are flushed before the formats held in the fields are stored on the element.
	 * This method always returns true; validation is left to overrides.
	 */
	public boolean updateFlowElement() {
		inputPanel.updateDesignElement();
		outputPanel.updateDesignElement();
		
		invokeMessageFlowFlowElement.setInvokeInput(inputFormat);
		invokeMessageFlowFlowElement.setInvokeOutput(outputFormat);
		return true;
	}

	/**
	 * Returns true without creating anything when the flow is undefined or null. Otherwise it
	 * pairs field i of outputFormat with field i of the flow's freshly built output format, and
	 * calls addOutputVariable with the name from the value column and the flow field's type. Data
	 * sections pass their repeating flag; other fields pass false. For example, outputs [total,
	 * items] with items a repeating section give addOutputVariable(total's value, type, false) and
	 * then (items' value, type, true). The loop stops at the first false.
	 */
	boolean createOutputVariables(MessageFlow messageFlow) {
		
		if (messageFlow == MessageFlow.getUndefinedMessageFlow()) {
			return true;
		}
		// If message flow is not selected, do nothing
		if (messageFlow == null) return true;
		
		// Create a variable for each output field of the invoked flow
		DataFormat flowOutputFormat = messageFlow.getModel().getVariables().createOutputDataFormat();
		
		// Pairing is by position, so both formats must list the same fields in the same order, and
		// the flow's format needs at least as many fields.
		for (int i = 0; i < outputFormat.getFieldCount(); i++) {
			MessageFlowField flowField = (MessageFlowField) flowOutputFormat.getField(i);
			InvokeMessageFlowFlowElement.InvokeField fld = (InvokeMessageFlowFlowElement.InvokeField) outputFormat.getField(i);
			String variableName = fld.getValue();
			
			if (flowField instanceof MessageFlowDataSection) {
				MessageFlowDataSection flowSection = (MessageFlowDataSection) flowField;
				if (addOutputVariable(variableName, flowField.getMessageFlowType(), flowSection.isRepeating()) == false) {
					return false;
				}
			} else {
				if (addOutputVariable(variableName, flowField.getMessageFlowType(), false) == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same pattern as createOutputVariables, but each input field supplies its own flow field
	 * through getOriginalField instead of being paired by index.
	 */
	boolean createInputVariables(MessageFlow messageFlow) {

		if (messageFlow == MessageFlow.getUndefinedMessageFlow()) {
			return true;
		}

		// If message flow is not selected, do nothing
		if (messageFlow == null) return true;
		
		// Create simple variable only. Formula variable are not created.
		for (int i = 0; i < inputFormat.getFieldCount(); i++) {
			ValueField fld = (ValueField) inputFormat.getField(i);
			MessageFlowField flowField = (MessageFlowField) fld.getOriginalField();
			String variableName = fld.getValue();
			// Values that isSimpleVariable rejects are skipped without failing the method.
			if (isSimpleVariable(variableName) == false) continue;
			
			if (flowField instanceof MessageFlowDataSection) {
				MessageFlowDataSection flowSection = (MessageFlowDataSection) flowField;
				if (addInputVariable(variableName, flowField.getMessageFlowType(), flowSection.isRepeating()) == false) {
					return false;
				}
			} else {
				if (addInputVariable(variableName, flowField.getMessageFlowType(), false) == false) {
					return false;
				}
			}
		}
		return true;
	}
	
	protected DesignerType getInputVariableType() {
		return null;
	}

	protected DesignerType getOutputVariableType() {
		return null;
	}

	/**
	 * Supplies the choices for the flow picker; the subclass sorts this list in place.
	 */
	List getAvailableFormats() {
		return getMessageFlows();
	}

	public FormulaDesignContext getFormulaDesignContext() {
		return super.getFormulaDesignContext();
	}

}
