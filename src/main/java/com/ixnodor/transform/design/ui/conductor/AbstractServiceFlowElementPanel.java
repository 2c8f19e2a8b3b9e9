/*
 * Builds the Swing panels shared by service-activity editors in a flow designer. Static factories
 * lay out three pieces: a titled options row and an input/output section, both on TableLayout, and
 * an exception-options box on BorderLayout. Subclasses state their input and output variable types
 * and candidate names through four abstract hooks. The nested TransformContextPanel edits a list
 * of name/value properties in a table whose cells use formula renderers and editors. It takes its
 * formula context from the process model's variables and reports each edit to the owning flow
 * element panel.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.TransformContextProperty;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaCellEditor;
import com.ixnodor.transform.design.ui.table.FormulaCellRenderer;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.CustomCellEditor;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class AbstractServiceFlowElementPanel extends AbstractFlowElementPanel {
	
	/**
	 * Width of column 0 in both TableLayouts, which indents the labels and fields under the
	 * separator heading.
	 */
	public static final int PARA_GAP = 12;
	/**
	 * Fixed height of row 0, the row that holds the separator heading in both TableLayouts.
	 */
	public static final double SEPARATOR_HEIGHT = 20.0d;
	/**
	 * Shared with subclasses and the nested panel, which logs setup failures here at debug level.
	 */
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
	
	public AbstractServiceFlowElementPanel(ProcessMessageFlowModel model) {
		super(model);
		
	}
	
	/**
	 * Subclasses report the designer types of their input and output variables.
	 */
	protected abstract DesignerType getInputVariableType();

	protected abstract DesignerType getOutputVariableType();
	
	/**
	 * Subclasses supply the candidate source and destination variable names as arrays.
	 */
	protected abstract Object[] getSourceVariableNames();

	protected abstract Object[] getDestinationVariableNames();
	
	protected static JPanel createServiceElementPanel(String title, JLabel composerElementLabel, JComboBox messageFormatTextField) {
		JPanel serviceElementPanel = new JPanel();
		serviceElementPanel.setOpaque(false);
		// Columns are: gap, label, 10 px, field (fills the width), 0, an optional extra column, 0.
		// Rows are: separator, content, 10 px, a second content row, 0. A constraint such as "1,
		// 1" means column 1, row 1.
		double[][] tableLayoutInfo = {{PARA_GAP, TableLayout.PREFERRED, 10, TableLayout.FILL, 0, TableLayout.PREFERRED, 0},	// columns
													  {SEPARATOR_HEIGHT, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}};				// rows
		// Only the label (1,1), the combo box (3,1) and the separator are added. The separator
		// spans columns 0 to 3 of row 0, so it stops before the extra column.
		serviceElementPanel.setLayout(new TableLayout(tableLayoutInfo));
		// Activity Type
		serviceElementPanel.add(composerElementLabel, "1, 1");
		// Type of Mapping
		serviceElementPanel.add(messageFormatTextField, "3, 1");
		// Activity Options heading
		serviceElementPanel.add(DialogPanel.createSeparator(title), "0, 0, 3, 0");  
		
		return serviceElementPanel;
	}
	
	/**
	 * Creates the panel for input/output. A null label leaves out that row,
	 * a null description leaves out that description.
	 * @param sourceLabel
	 * @param sourceTextField
	 * @param sourceDesc
	 * @param destinationLabel
	 * @param destinationTextField
	 * @param destinationDesc
	 * @return the input/output panel
	 */
	protected static JPanel createInputOutputPanel(JLabel sourceLabel, JComboBox sourceTextField, JLabel sourceDesc, JLabel destinationLabel, JComboBox destinationTextField, JLabel destinationDesc) {
		JPanel inputOutputPanel = new JPanel();
		inputOutputPanel.setOpaque(false);
		// Unlike the service panel, column 4 is a 10 px gap, so a description in column 5 sits 10
		// px right of its field. The last row adds 4 px below the destination row.
		double[][] tableLayoutInfo = {{PARA_GAP, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, TableLayout.PREFERRED, 0},	// columns
									  {SEPARATOR_HEIGHT, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 4}};			// rows
		inputOutputPanel.setLayout(new TableLayout(tableLayoutInfo));
		
		// The label gates the whole row: a null label drops the field and the description even
		// when they are given.
		if(sourceLabel != null) {
			// Input Variable Label
			inputOutputPanel.add(sourceLabel, "1, 1");
			// Input Variable Name
			inputOutputPanel.add(sourceTextField, "3, 1");
			if(sourceDesc != null) {
				// Source description
				inputOutputPanel.add(sourceDesc, "5, 1");
			}
		}
		// The destination goes on row 3, with row 2 giving 10 px between it and the source row.
		if(destinationLabel != null) {
			// Destination Variable Label
			inputOutputPanel.add(destinationLabel, "1, 3");
			// Destination Variable Name
			inputOutputPanel.add(destinationTextField, "3, 3");
			if(destinationDesc != null) {
				// Destination description
				inputOutputPanel.add(destinationDesc, "5, 3");
			}
		}
		// Activity Type heading
		String title = "Input/Output";
		// The heading spans columns 0 to 5, so it runs over the description column as well.
		inputOutputPanel.add(DialogPanel.createSeparator(title), "0, 0, 5, 0");

		return inputOutputPanel;
	} 
	
	/**
	 * Convenience overload that supplies the standard title and description text.
	 */
	public static JPanel createExceptionOptionsPanel(JCheckBox cascadeExceptions) {
		String exceptionDesc = "Select this option to continue processing in case of errors. The activity may produce both an output and cascaded exceptions.";
		String title = "Exception Options";
		return createExceptionOptionsPanel(title, cascadeExceptions, exceptionDesc);
	}
	
	public static JPanel createExceptionOptionsPanel(String title, JCheckBox cascadeExceptions, String exceptionDesc) {
		JPanel exceptionPanel = new JPanel();
		exceptionPanel.setOpaque(false);
		
		// A vertical gap of 5 px separates the checkbox in NORTH from the description below it.
		exceptionPanel.setLayout(new BorderLayout(0,5));
		
		// Cascade exceptions check box
		exceptionPanel.add(cascadeExceptions, BorderLayout.NORTH);
		
		// Design time description
		JTextLabel desc = new JTextLabel(SwingConstants.LEFT, 35, exceptionDesc);
		// Indents the description 20 px relative to the checkbox above it.
		desc.setMargin(new Insets(0,20,0,0));
		// Added without a constraint, so BorderLayout places the description in CENTER, where it
		// takes the remaining space.
		exceptionPanel.add(desc);
		
		// The titled border is on the outside, with 5 px left and 2 px bottom padding inside it.
		exceptionPanel.setBorder(new CompoundBorder(new TitledBorder(title), new EmptyBorder(0,5,2,0)));
		
		return exceptionPanel;
	}
	
	/**
	 * Makes the panel non-opaque so the parent's background shows through, like the other
	 * factories.
	 */
	static TransformContextPanel createTransformContextPanel(FlowElementPanel flowElementPanel, ProcessMessageFlowModel model, String[] predefinedProperties, boolean readOnly) {
		TransformContextPanel transformContextPanel = new TransformContextPanel(flowElementPanel, model, predefinedProperties, readOnly);
		transformContextPanel.setOpaque(false);

		return transformContextPanel;
	}

	/**
	 * Table editor for name/value transform context properties. It acts as its own formula context
	 * provider, so formula cells resolve names against the process model's variables.
	 */
	public static class TransformContextPanel extends ModifiableListPanel implements FormulaDesignContextProvider {
		/**
		 * Holds the list last given to setTransformContextProperties.
		 */
		private List transformContextProperties;
		private boolean readOnly;
		private FlowElementPanel flowElementPanel;
		protected ProcessMessageFlowModel processModel;
		private String[] predefinedProperties;

		public TransformContextPanel(FlowElementPanel flowElementPanel, ProcessMessageFlowModel processModel, String[] predefinedProperties, boolean readOnly) {
			// createModel is static because it runs inside the super call, before this object's
			// fields are assigned.
			super(createModel(flowElementPanel));
			this.flowElementPanel = flowElementPanel;
			this.processModel = processModel;
			
			// A null array becomes an empty one, so the name combo box model below always gets a
			// non-null item array.
			if(predefinedProperties == null) {
				predefinedProperties = new String[0];
			}
			this.predefinedProperties = predefinedProperties;
			
			// The table field comes from ModifiableListPanel; this fixes its scroll area at 300 by
			// 150 preferred.
			table.getScrollPane().setPreferredSize(new Dimension(300, 150));
			
			try {
				this.readOnly = readOnly;
				if(readOnly) {
					SwingUtils.setReadOnly(this, true);	// Call this after table is initialized
				}
				TableColumnModel model = table.getColumnModel();

				// Passing this as the provider makes the name editor use getFormulaDesignContext
				// for formula lookups.
				JComboBox nameFld = new FormulaComboBox(this, true);
				// Set the name combo box model so as to have the items
				// These items can be used for autocompletion
				nameFld.setModel(new DefaultComboBoxModel(predefinedProperties));
				// Index 1 is taken as the Name column and index 2 as Value. An index out of range
				// throws, lands in the catch and leaves the remaining column setup undone.
				TableColumn nameColumn = model.getColumn(1);
				this.setFormulaRenderer(nameColumn);
				nameColumn.setCellEditor(new CustomCellEditor(nameFld));
				// Editable, so users can type names outside the predefined list; the predefined
				// items serve only as choices.
				nameFld.setEditable(true);
				setFormulaEditorRenderer(model.getColumn(2));	// Value column
			} catch(Exception ex) {
				log.debug("Stack Trace : " + ex.getMessage(), ex);
			}
		}

		// AbstractListTable modified notification
		protected void onModified() {
			// Each table edit is forwarded so the owning flow element panel marks its design
			// element as modified.
			flowElementPanel.fireDesignElementModified();
		}

		/**
		 * The Value column gets both a formula renderer and a formula editor. The Name column gets
		 * the formula renderer but keeps the combo box editor.
		 */
		private void setFormulaEditorRenderer(TableColumn valueColumn) {
			setFormulaRenderer(valueColumn);
			setFormulaEditor(valueColumn);	// Value column
		}

		private void setFormulaEditor(TableColumn valueColumn) {
			// The cast assumes the helper returns a FormulaCellEditor. The renderer below sets the
			// same flag, so editing and display treat formulas alike.
			FormulaCellEditor cellEditor = (FormulaCellEditor) TableFormulaHelper.createFormulaCellEditor(this);
			cellEditor.setFormulaUsesEquals(true);
			valueColumn.setCellEditor(cellEditor);
		}

		private void setFormulaRenderer(TableColumn valueColumn) {
			FormulaCellRenderer formulaCellRenderer = (FormulaCellRenderer) TableFormulaHelper.createFormulaCellRenderer(this);
			formulaCellRenderer.setFormulaUsesEquals(true);
			valueColumn.setCellRenderer(formulaCellRenderer);
		}

		public String getDisplayName() {
			return "Options";
		}
		
		/**
		 * setList reloads the table rows from the given list.
		 */
		public void setTransformContextProperties(List properties) {
			this.transformContextProperties = properties;
			this.setList(properties);
		}
		
		/**
		 * Currently does nothing and always reports success.
		 */
		public boolean updateTransformContextProperties() {
			return true;
		}

		/**
		 * Builds a fresh context on each call from the process model's variables and the flow that
		 * owns the model.
		 */
		public FormulaDesignContext getFormulaDesignContext() {
			DataFormat df = this.processModel.getVariables();
			FormulaDesignContext accessibleFormats = new FormulaDesignContext(this.processModel.getParent(), df);
			return accessibleFormats;
		}
		
		/**
		 * Returns true whatever super.save returns.
		 */
		public boolean save() {
			super.save();
			updateTransformContextProperties();
			return true;
		}

		/**
		 * Defines the row factory and the Name and Value columns. Each row object is assumed to be
		 * a TransformContextProperty.
		 */
		static ListTableModel createModel(FlowElementPanel flowElementPanel) {
			ListTableModel listModel = new ListTableModel() {

				// New rows start named "New Property" with an empty value.
				protected Object createNewItem() {
					return new TransformContextProperty("New Property", "");
				}

				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
					super.setValueAt(aValue, rowIndex, columnIndex);
				}
			};

			// The edited value is cast to String, so a non-String cell value would throw
			// ClassCastException.
			listModel.addColumn(new AbstractListTableColumn("Name") {
				public Object getValue(Object fld) {
					return ((TransformContextProperty) fld).getName();
				}
				public void setValue(Object fld, Object value) {
					((TransformContextProperty) fld).setName(trimValue((String) value));
				}
			});

			listModel.addColumn(new AbstractListTableColumn("Value") {
				public Object getValue(Object fld) {
					return ((TransformContextProperty) fld).getValue();
				}
				public void setValue(Object fld, Object value) {
					((TransformContextProperty) fld).setValue(trimValue((String) value));
				}
			});

			return listModel;
		}
		
		/**
		 * A null value passes through unchanged; otherwise edges are trimmed, so "  a b " is
		 * stored as "a b".
		 */
		private static String trimValue(String value) {
			if(value == null) {
				return value;
			}
			return value.trim();
		}
	}
}
