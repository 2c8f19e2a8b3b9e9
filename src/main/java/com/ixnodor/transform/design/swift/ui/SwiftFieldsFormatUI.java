/*
 * Swing editor for a SWIFT fields format: a field tree panel inherited from FieldsFormatUI, plus a
 * side properties panel (SwiftParserPanel) that swaps in a rule panel matching the type of the
 * selected field. setDesignElement stores the format in swiftFieldsFormat, pushes the read-only
 * flag to both panels and reloads them. Tree selection events flow through setSelectedField into
 * SwiftParserPanel, which saves the outgoing rule panel before showing the next one. The Format
 * Options action edits the max length and header/trailer type and then reloads the whole editor.
 * The table models inside the rule panels write enable flags straight to the model and call
 * fireDesignElementModified. find builds a matcher whose per-type toggles come from the search
 * properties.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.swift.FixedLengthField;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftException;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.TaggedDataField;
import com.ixnodor.transform.design.swift.ui.validation.SwiftFieldValidationsPanel;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class SwiftFieldsFormatUI extends FieldsFormatUI {

    /**
     * Format being edited. It is set only by setDesignElement and stays null until then, which is
     * why getStandardName and onFormatOptions test it.
     */
    SwiftFieldsFormat swiftFieldsFormat;
	/**
	 * Created by the field initializer after the superclass constructor returns, so it already
	 * exists when the constructor body installs it with setPropertiesPanel.
	 */
	SwiftParserPanel parsingRulesPanel = new SwiftParserPanel(this);

	ExtendedAction formatPropertiesAction;

	/**
	 * Copied from isReadOnly on each setDesignElement call. onFormatOptions uses it to drop the
	 * result of a confirmed dialog.
	 */
	boolean readOnly = false;

    /**
     * Installs the properties panel, appends the Format Options action after a toolbar separator,
     * and registers a selection listener. That listener keeps the side panel in step with the tree
     * and blocks structural edits on header/trailer fields and sub-fields. It ends by showing the
     * empty rule panel.
     */
    public SwiftFieldsFormatUI() {
    	super(new SwiftFieldsFormatPanel());
    	
		setPropertiesPanel(parsingRulesPanel);
		
		formatPropertiesAction = new ExtendedAction("Format Options", "/images/properties.gif") {

			{
				// Runs in the anonymous action's instance initializer, so the help id is set as
				// soon as the action is built.
				setHelpId("Swift Format Options");
			}
			
			public void actionPerformed(ActionEvent e) {
				onFormatOptions();
			}
		};
		formatPropertiesAction.setRolloverIcon( getImageIcon("/images/properties.gif"));

		inputFieldsFormatPanel.addToolBarSeparator();
		inputFieldsFormatPanel.addToolBarAction(formatPropertiesAction);
		
    	inputFieldsFormatPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {

			// Each selection change is forwarded to setSelectedField, so the side panel always
			// shows the rule panel for the newly selected field, or the empty panel for null.
			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
				setSelectedField(fld);
				
                DataFormat dataFormat = inputFieldsFormatPanel.getSelectedDataFormat();
                
                boolean isHeader = false;
                boolean isTrailer = false;

                if (dataFormat != null) {
                	String selectedDataFormat = dataFormat.toString();
        			if (selectedDataFormat.equals("Trailer")) {
        				isTrailer = true;
        			}else if (selectedDataFormat.equals("Header")) {
        				isHeader = true;
        			}
                }
			}

			public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
				setSelectedField(fld);
			} 
			
			// A field whose root format is the header or trailer format cannot be moved, and
			// neither can any sub-field. Every other field uses the base listener's rule.
			public boolean canMove(DataField fld){
				if( isHeaderTrailerField(fld) || (fld instanceof SwiftSubField) )
					return false;
				
				return super.canMove(fld);
			}
			
			// Changing the type is barred for the same fields as moving, and also for any
			// SystemMessageField.
			public boolean canEditType(DataField fld) {
				if( isHeaderTrailerField(fld) || (fld instanceof SwiftSubField) ||
				   	(fld instanceof SystemMessageField))  {
					return false;
				}
				
				return super.canEditType(fld);
			}			

			// Modification follows the same rule as moving: header/trailer fields and sub-fields
			// are locked, and every other field defers to the base listener.
			public boolean canModify(DataField fld) {
				if( isHeaderTrailerField(fld) || (fld instanceof SwiftSubField) )
					return false;
				
				return super.canModify(fld);
			} 
			
			// Compares the field's root format by identity with the header and trailer formats of
			// the current fields format. It dereferences swiftFieldsFormat, so it needs
			// setDesignElement to have run before fields reach the listener.
			boolean isHeaderTrailerField(DataField fld) {
				DataFormat root = fld.getRootFormat();
				if( (swiftFieldsFormat.getHeaderFormat() == root)
						|| (swiftFieldsFormat.getTrailerFormat() == root) )
					return true;

				return false;
			}
			
    	});
    	
        // Goes through the guarded setSelectedField, so the parser panel starts on its empty panel
        // with modifications disabled.
        setSelectedField(null);
    }
    
    /**
     * Calls enableModifications(false) and keeps the state it returns while the parser panel loads
     * the field into its widgets. The finally block puts that earlier state back even if loading
     * throws.
     */
    private void setSelectedField(DataField fld) {
    	boolean prevState = enableModifications(false);
    	try {
    		parsingRulesPanel.setSelectedField(fld);
    	}finally {
    		enableModifications(prevState);
    	}
    }

    /**
     * Only the main data format, the one returned by getDataFormat, gets the Swift-specific indent
     * renderer. Header and trailer formats of the same parent use the base renderer. The cast
     * requires the format's parent to be a SwiftFieldsFormat.
     */
    public IndentCellRenderer createNameCellRenderer(DataFormat df) {
        SwiftFieldsFormat ff = ( SwiftFieldsFormat )df.getParent();
        if( ff.getDataFormat() == df )
            return new SwiftIndentCellRenderer();
        else 
            return super.createNameCellRenderer(df);
    }
    
    /**
     * True when the format selected in the fields panel is the same object as the header or
     * trailer format. Equal but distinct formats do not match.
     */
    private boolean isHeaderTrailer() {
        DataFormat selectedDataFormat = inputFieldsFormatPanel.getSelectedDataFormat();
        if( (selectedDataFormat == swiftFieldsFormat.getHeaderFormat())  ||
        	(selectedDataFormat == swiftFieldsFormat.getTrailerFormat())  ) {
        	return true;
        }else {
        	return false;
        }
    }
	
	/**
	 * Reads the standard name from the message that owns the format, so the parent must be an
	 * IMessage. The fallback "SWIFT" is used only before any format has been set.
	 */
	String getStandardName() {
		if( swiftFieldsFormat != null ) {
			IMessage message = (IMessage ) swiftFieldsFormat.getParent();
			return message.getStandard();
		}
		
		return "SWIFT";
	}

	/**
	 * Opens a modal dialog seeded with the current header/trailer type and max length. It returns
	 * false when no format is set, when the dialog is cancelled, or when the editor is read-only,
	 * and in every such case the model is not touched. Otherwise it flushes pending edits, applies
	 * the new length and type, rebuilds the header and trailer, and reloads the editor. It returns
	 * true even if that rebuild fails.
	 */
	public boolean onFormatOptions() {
		if( swiftFieldsFormat != null  ) {
			SwiftFormatOptionsPanel swiftFormatOptionsPanel = new
			SwiftFormatOptionsPanel(swiftFieldsFormat, swiftFieldsFormat.getHeaderAndTrailerType(),
									swiftFieldsFormat.getMaxLength());
			swiftFormatOptionsPanel.setReadOnly(readOnly);
			
			if( swiftFormatOptionsPanel.showDialog(this, getStandardName() + " Format Options") ) {
				if( readOnly )
					return false;

				// Pending GUI edits are written to the model and a modification is announced
				// before the options change the header and trailer structure.
				updateDesignElement();
				fireDesignElementModified();

				SwiftHeaderTrailerType swiftHeaderTrailerType = swiftFormatOptionsPanel.getHeaderTrailerType();
				int length = swiftFormatOptionsPanel.getMaxLength();
				swiftFieldsFormat.setMaxLength(length);
				swiftFieldsFormat.setHeaderAndTrailerType(swiftHeaderTrailerType);
				try {
					// Rebuilds the header and trailer for the newly set type. On success,
					// setDesignElement reloads every panel so the field tree shows the new
					// structure.
					swiftFieldsFormat.initializeHeaderTrailer(true);
					setDesignElement(swiftFieldsFormat);
				}catch(SwiftException se) {
					DetailMessagePane.showDetailErrorMessage(getFrame(), se.getMessage(),
													"SWIFT Header/Trailer Import Error",  
													se);
				}
				
				return true;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Tells the base editor that this UI takes part in change detection.
	 */
	protected boolean supportsChangeDetection() {
		return true;
	}

	/**
	 * Is invoked to set the design element.
	 */
	protected void setDesignElement(IDesignElement designElement) {
		// Do your initialization of the GUI with the model element. 
		// If the model is the root element then store reference for later use.
		super.setDesignElement(designElement);
		// Any element that is not a SwiftFieldsFormat makes this cast throw ClassCastException.
		swiftFieldsFormat = (SwiftFieldsFormat ) designElement;

		// Set the updated values in GUI.
		readOnly = isReadOnly();
		
		// Each panel gets the read-only flag before its element. The parser panel's
		// setDesignElement resets the selection, and that reset already passes readOnly to the
		// rule panel it picks.
		parsingRulesPanel.setReadOnly(readOnly);
		parsingRulesPanel.setDesignElement(designElement);

		inputFieldsFormatPanel.setReadOnly(readOnly);
		inputFieldsFormatPanel.setDesignElement(designElement, getContext());
		
		// The action stays enabled even for read-only formats. In that case the options dialog is
		// opened read-only and onFormatOptions discards its result.
		formatPropertiesAction.setEnabled(true);
	}
	
    /**
     * Flushes edits in order: the base editor, then the fields tree panel, then the current rule
     * panel. The returned flag comes from the parser panel, whose updateDesignElement always
     * reports true.
     */
    public boolean updateDesignElement() {
		// Update your GUI fields to the model element. 
    	super.updateDesignElement();
    	inputFieldsFormatPanel.updateDesignElement();
    	boolean isModified = parsingRulesPanel.updateDesignElement();
        
        // Write back all modifications to the model
        return isModified;
	}
    
    /**
     * Read by SmartTable, the table models and the validations dialog to decide whether
     * per-qualifier and per-option Enabled columns are offered.
     */
    boolean isCustomizable() {
    	return swiftFieldsFormat.isCustomizable();
    }
    
    boolean isModifiable() {
    	return swiftFieldsFormat.isModifiable();
    }
	
	public Insets getInsets() {
		return DEFAULT_INSETS;
	}
	
	/**
	 * Table used by the rule panels. When the format is customizable, each renderer is enabled or
	 * disabled on every call to match that cell's editability. Renderers are shared across cells,
	 * so both branches must set the state explicitly. If the format is not customizable, the
	 * renderer is left unchanged.
	 */
	class SmartTable extends BaseTable {
		
		public SmartTable() {
			
		}

		public TableCellRenderer getCellRenderer(int row, int column) {
			TableCellRenderer renderer = super.getCellRenderer(row, column);
			
			if( isCustomizable() && (renderer instanceof JComponent) ) {
				if( isCellEditable(row, column) ) {
					((JComponent) renderer).setEnabled(true );
				}else {
					((JComponent) renderer).setEnabled(false );
				}
			}
			return renderer;
		}

	}

	static final Color VALIDATIONS_HIGHLIGHT_COLOR = Color.red;
	/**
	 * Not final. Each SwiftSubFieldRulePanel constructor overwrites it with its button's default
	 * foreground, so "normal" matches the look and feel rather than staying black.
	 */
	static Color VALIDATIONS_NORMAL_COLOR = Color.black;

	/**
	 * Rule panel for a SwiftSubField. It shows a read-only table of the sub-field definition's
	 * options and a Validations button. The button edits validations stored on the enclosing
	 * SwiftField's definition, keyed by the sub-field's name.
	 */
	class SwiftSubFieldRulePanel extends RulePanel {
		private SwiftSubField fld;
		
		JTable propertiesTable;

		SubFieldTableModel subFieldModel = new SubFieldTableModel();
		
		JButton validationsButton;

		
		SwiftSubFieldRulePanel() {
			this.propertiesTable = new SmartTable();

			this.validationsButton = new JButton("Validations");

			setOpaque(false);
			initUI();
			initHooks();

			SwingUtils.ignoreReadOnly(validationsButton);
			// Captured before any highlight is applied, so this is the look-and-feel foreground of
			// an unhighlighted button.
			VALIDATIONS_NORMAL_COLOR = validationsButton.getForeground();
		}

		/**
		 * The Validations button is enabled only for a sub-field that is not a format-option field
		 * and has a SwiftField among its ancestors. For a null field the enabled state is left as
		 * it was. The button colour is refreshed in every case.
		 */
		public void setDataField0(DataField fldset) {
			fld = (SwiftSubField )fldset;
			subFieldModel.setSwiftSubField( fld);
			
			if( fld != null )
				validationsButton.setEnabled(!fld.isFormatOptionField() &&
											 getParentField() != null);

			setValidationButtonColor();
		}
		
		/**
		 * Red when the parent field's definition holds validations registered under this
		 * sub-field's name. The normal colour is used when there is no field, no SwiftField
		 * ancestor, or no validations.
		 */
		void setValidationButtonColor() {
			boolean hasValidations = false;
			if( fld != null ) {
				SwiftField swiftField = getParentField();
				if( swiftField != null ) {
					SwiftSubFieldValidations tempValidation = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations().getSubFieldValidations(fld.getName());
					hasValidations = tempValidation != null;
				}
			}
			
			if( hasValidations ) {
				validationsButton.setForeground(VALIDATIONS_HIGHLIGHT_COLOR);
			}else {
				validationsButton.setForeground(VALIDATIONS_NORMAL_COLOR);
			}

		}	

		/**
		 * Nothing in this panel edits the sub-field, so the save step just hands back the same
		 * field.
		 */
		public DataField updateDataField0() {
			return fld;
		}

		/**
		 * TableLayout grid: 12-pixel margins and a 10-pixel gutter. The options table fills column
		 * 1 across rows 1 to 3, and the button sits at its preferred size in column 3, row 1.
		 */
		void initUI() {
			propertiesTable.setModel(subFieldModel );
			TableHelper.initTable(propertiesTable, false);
			JScrollPane jsp = new JScrollPane(propertiesTable );
			
			double[][] tableLayoutInfo = {
					{12, TableLayout.FILL, 10, TableLayout.PREFERRED, 12},	 // Columns
					{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12}  // Rows
				}; 
			
			setLayout( new TableLayout(tableLayoutInfo));
			add(jsp, "1, 1,1,3");
			add(validationsButton, "3, 1,3,1");
			
			setPreferredSize(new Dimension( 200, 125 ));
		}

		private void initHooks() {
			// Add a listener to the validations button for creating an edit dialog box
			validationsButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showSwiftFieldValidationsDialog();
				}
			});
		}

		/**
		 * Modal dialog seeded with the format's read-only, customizable and modifiable flags. A
		 * confirmed dialog announces a modification. The button colour is recomputed after the
		 * dialog closes whether it was confirmed or cancelled.
		 */
		private void showSwiftFieldValidationsDialog() {
			SwiftFieldValidationsPanel panel = new SwiftFieldValidationsPanel(getParentField(), fld.getName());

			boolean readOnly = isReadOnly();
			panel.setReadOnly(readOnly);
			
			panel.setCustomizable(isCustomizable());
			panel.setModifiable(isModifiable());
			JVDialog dlg = new JVDialog(getFrame(), 
										"Swift Field Validations - " + fld.getName(),
										true,
										panel);
			dlg.setSize(570,  555);
			dlg.setLocationRelativeTo(getFrame());
			dlg.setHelpId("Adding validations for a sub-field");
			if( dlg.showDialog() ) {
				fireDesignElementModified();
			}

			setValidationButtonColor();
		}
		
		/**
		 * Walks the ancestor list in the order getAncestors returns it, treating each entry as a
		 * DataFormat. It returns the first parent section that is a SwiftField, or null if none is
		 * found.
		 */
		private SwiftField getParentField() {
			List ancestors = fld.getAncestors();

			for( int i=0; i<ancestors.size(); ++i) {
				DataFormat parentFormat = (DataFormat )ancestors.get(i);
				DataFieldSection sec = parentFormat.getParentSection();

				if( sec instanceof SwiftField )
					return (SwiftField )sec;
			}
			
			return null;
		}

		/**
		 * One row per option of the sub-field definition, with columns Option, Format and
		 * Optional. Every cell is read-only and setValueAt ignores its input.
		 */
		class SubFieldTableModel extends AbstractTableModel{
			int OPTION_COLUMN = 0;
			int FORMAT_COLUMN = 1;
			int OPTIONAL_COLUMN = 2;

			String[] columnNames = {"Option", "Format", "Optional"};
			SwiftSubField subField;
			SubFieldDef subFieldDef;

			void setSwiftSubField(SwiftSubField subField) {
				this.subField = subField;
				// A null sub-field clears the definition as well, so getRowCount becomes 0 and the
				// table empties.
				this.subFieldDef = subField != null ? subField.getSubFieldDef() : null;
				fireTableDataChanged();
			}
						
			public int getColumnCount() {
				return columnNames.length;
			}

			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			public Class getColumnClass(int columnIndex) {
				if (columnIndex == OPTIONAL_COLUMN) 
					return Boolean.class;

				return String.class;
			}

			public int getRowCount() {
				if( subFieldDef != null )
					return subFieldDef.getOptionCount();

				return 0;
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				SubFieldDef.OptionInfo info = subFieldDef.getOptionInfo(rowIndex);
				
				if( columnIndex == OPTION_COLUMN ) {
					String option = info.getOptionName();
					// An option with an empty name is displayed as "No Letter" instead of a blank
					// cell.
					if(  option.equals("") )
						option = "No Letter";
					
					return option;
				}else if( columnIndex == FORMAT_COLUMN ) {
					return info.getFormat();
				}else if( columnIndex == OPTIONAL_COLUMN ) {
					// Returned as Boolean so the Optional column, declared Boolean.class, renders
					// as a check box.
					return info.isOptional() ? Boolean.TRUE : Boolean.FALSE;
				}

				return "";
			}
				
		}
	}

	/**
	 * Fallback panel for any field the parser panel does not route elsewhere, including null. It
	 * only holds the field so that the save step can return it.
	 */
	class SwiftEmptyPanel extends RulePanel {

		protected DataField fld;
						
		SwiftEmptyPanel() {
			setPreferredSize(new Dimension( 200, 125 ));
		}

		public void setDataField0(DataField fldset) {
			fld = fldset;
		}

		public DataField updateDataField0() {
			return fld;
		}

	}

	/**
	 * Shared base for the sequence and field rule panels. It reflects the section's repeating and
	 * optional flags in check boxes. Subclasses place the components in initUI, which
	 * SwiftParserPanel calls once when it is constructed.
	 */
	abstract class SwiftSectionRulePanel extends RulePanel {

		JLabel labelRepeating = new JLabel("Repeating");
		JLabel labelOptional = new JLabel("Optional");
		protected JCheckBox jRepeatingCheckBox = new JCheckBox();
		protected JCheckBox jOptionalCheckBox = new JCheckBox();
		protected DataFieldSection fld;

			
		SwiftSectionRulePanel() {
			jRepeatingCheckBox.setOpaque(false);
			jOptionalCheckBox.setOpaque(false);
		}

		protected abstract void initUI();
		
		/**
		 * The cast requires a DataFieldSection, or null. A null field clears both check boxes.
		 */
		public void setDataField0(DataField fldset) {
			fld = (DataFieldSection )fldset;
			setRepeatingOptional(fld);
		}

		public DataField updateDataField0() {
			return fld;
		}
		
		/**
		 * Null clears both boxes. The boxes are disabled on every call, so these flags are shown
		 * here but never edited.
		 */
		public void setRepeatingOptional(DataFieldSection fldset) {
			if( fldset == null ) {
				jRepeatingCheckBox.setSelected(false);
				jOptionalCheckBox.setSelected(false);
			}else {
				jRepeatingCheckBox.setSelected(fldset.isRepeating());
				jOptionalCheckBox.setSelected(fldset.isOptional());
			}

			jRepeatingCheckBox.setEnabled(false);
			jOptionalCheckBox.setEnabled(false);
		}
	}

	/**
	 * Rule panel for a SwiftCopyOfFields that shows only its optional flag, in a check box that is
	 * always disabled.
	 */
	class CopyOfFieldsRulePanel extends RulePanel {

		JLabel labelOptional = new JLabel("Optional");
		protected JCheckBox jOptionalCheckBox = new JCheckBox();
		protected SwiftCopyOfFields fld;

			
		CopyOfFieldsRulePanel() {
			setOpaque(false);
			jOptionalCheckBox.setOpaque(false);
		}

		protected void initUI() {
			
			double[][] tableLayoutInfo = {
					{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},	 // Columns
					{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}  // Rows
				}; 
			
			setLayout( new TableLayout(tableLayoutInfo));
			add(labelOptional, "1, 1");
			add(jOptionalCheckBox, "3, 1");
			
			setPreferredSize(new Dimension( 200, 125 ));
		}
		
		/**
		 * The cast requires a SwiftCopyOfFields, or null. The optional box is cleared for null and
		 * disabled in every case.
		 */
		public void setDataField0(DataField fldset) {
			fld = (SwiftCopyOfFields )fldset;
			
			if( fldset == null ) {
				jOptionalCheckBox.setSelected(false);
			}else {
				jOptionalCheckBox.setSelected(fldset.isOptional());
			}

			jOptionalCheckBox.setEnabled(false);
		}

		public DataField updateDataField0() {
			return fld;
		}
	}

	/**
	 * Adds the sequence definition's code to the repeating and optional display, in a text field
	 * that stays disabled.
	 */
	class SwiftSequenceRulePanel extends SwiftSectionRulePanel { 
		
		JLabel sequenceCodeLabel = new JLabel("Code");
		JTextField sequenceCodeTextField = new JTextField( 14 );
		
		SwiftSequenceRulePanel() {
			setOpaque(false);
		}
		
		protected void initUI() {

			// Four component columns, 12-pixel margins, 10-pixel gutters and a 40-pixel gap before
			// the code label. The flags go in rows 1 and 3, and the code sits beside them in row
			// 1.
			double[][] tableLayoutInfo = {
					{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 40, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12	},	 // Columns
					{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}  // Rows
				}; 
			
			setLayout( new TableLayout(tableLayoutInfo));
			add(labelRepeating, "1, 1");
			add(jRepeatingCheckBox, "3, 1");
			jRepeatingCheckBox.setOpaque(false);
			add(labelOptional, "1, 3");
			add(jOptionalCheckBox, "3, 3");
			jOptionalCheckBox.setOpaque(false);
			add(sequenceCodeLabel, "5, 1");
			add(sequenceCodeTextField, "7, 1, l, c");
			setPreferredSize(new Dimension( 200, 125 ));
			sequenceCodeTextField.setEnabled( false );
			setVisible( true );
		}
		
		public void setDataField0(DataField fldset) {
			super.setDataField0(fldset);
			
			// fld was just set by the superclass, so a non-null field here must be a
			// SwiftSequence. A null field shows an empty code.
			String text = fld == null ? "" : ((SwiftSequence )fld).getSwiftSequenceDef().getCode();
			sequenceCodeTextField.setText( text );
			sequenceCodeTextField.setEnabled( false );
		}
	
	}
	
	/**
	 * Rule panel shared by SwiftField and SwiftQualifierField. Beside the repeating and optional
	 * flags, one table switches between the qualifier list of a generic field and the options of a
	 * non-generic field or of a qualifier.
	 */
	class SwiftFieldRulePanel extends SwiftSectionRulePanel {

		JScrollPane jsp;
		FieldInstanceTableModel fieldInstanceTableModel = new FieldInstanceTableModel();
		QualifierOptionsTableModel qualifierOptionsTableModel = new QualifierOptionsTableModel();
		
		JTable propertiesTable; 
		
		SwiftFieldRulePanel() {
			propertiesTable = new SmartTable();
			setOpaque(false);
		}
		
		protected void initUI() {
			
			double[][] tableLayoutInfo = {
					{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, TableLayout.FILL, 12},	 // Columns
					{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12}  // Rows
				}; 
			
			propertiesTable.setModel( fieldInstanceTableModel );
			TableHelper.initTable(propertiesTable, false);

			jsp = new JScrollPane(propertiesTable );
			
			setLayout( new TableLayout(tableLayoutInfo));
			add(labelRepeating, "1, 1");
			add(jRepeatingCheckBox, "3, 1");
			add(labelOptional, "1, 3");
			add(jOptionalCheckBox, "3, 3");
			// The table spans column 5 from row 1 to row 5, filling the remaining width and height
			// beside the check boxes.
			add(jsp, "5, 1, 5, 5");
			
			setPreferredSize(new Dimension( 200, 125 ));
		}
		
		/**
		 * Generic SwiftField: one row per qualifier. Non-generic SwiftField: the field's option
		 * list. SwiftQualifierField: that qualifier's options. Column widths are set again after
		 * every setModel because JTable rebuilds its columns from a new model when auto-creation
		 * is on. The Enabled width is set only when that column exists (index not -1). Any other
		 * type leaves the table as it was.
		 */
		public void setDataField0(DataField fld) {
			super.setDataField0(fld);
			
			if( fld instanceof SwiftField ) {
				SwiftField swiftField = (SwiftField )fld;

				SwiftFieldInstance fldIns = swiftField.getSwiftFieldInstance();
				if( fldIns.isGeneric() ) {
					fieldInstanceTableModel.setSwiftField(swiftField);
					// Replaces the section-level repeating flag that the superclass set with the
					// field instance's own repeating value.
					jRepeatingCheckBox.setSelected( ((SwiftField )fld).getSwiftFieldInstance().isRepeating() );

					propertiesTable.setModel(fieldInstanceTableModel);

					if( fieldInstanceTableModel.ENABLED_COLUMN != -1 )
						propertiesTable.getColumnModel().getColumn(fieldInstanceTableModel.ENABLED_COLUMN).setPreferredWidth(40);
					propertiesTable.getColumnModel().getColumn(fieldInstanceTableModel.PRESENCE_COLUMN).setPreferredWidth(50);
					propertiesTable.getColumnModel().getColumn(fieldInstanceTableModel.QUALIFIER_COLUMN).setPreferredWidth(50);
					propertiesTable.getColumnModel().getColumn(fieldInstanceTableModel.REPEATING_COLUMN).setPreferredWidth(50);
					propertiesTable.getColumnModel().getColumn(fieldInstanceTableModel.OPTIONS_COLUMN).setPreferredWidth(60);
					propertiesTable.getColumnModel().getColumn(fieldInstanceTableModel.DESCRIPTION_COLUMN).setPreferredWidth(175);
				}else {
					// Show details of non-generic field 
					qualifierOptionsTableModel.setNonGenericSwiftField(swiftField);
					propertiesTable.setModel(qualifierOptionsTableModel);
					if( qualifierOptionsTableModel.ENABLED_COLUMN != -1 )
						propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.ENABLED_COLUMN).setPreferredWidth(40);
					propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.OPTION_COLUMN).setPreferredWidth(60);
					propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.FORMAT_COLUMN).setPreferredWidth(100);
					propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.SPECFICATION_COLUMN).setPreferredWidth(200);
				}
				jsp.setVisible(true);
			}else if( fld instanceof SwiftQualifierField) {
				SwiftQualifierField swiftQualifierField = (SwiftQualifierField )fld;
				SwiftFieldQualifierDef swiftQualifier = swiftQualifierField.getSwiftFieldQualifier();
				qualifierOptionsTableModel.setSwiftQualifierField(swiftQualifierField);
				propertiesTable.setModel(qualifierOptionsTableModel);
				if( qualifierOptionsTableModel.ENABLED_COLUMN != -1 )
					propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.ENABLED_COLUMN).setPreferredWidth(40);
				propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.OPTION_COLUMN).setPreferredWidth(60);
				propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.FORMAT_COLUMN).setPreferredWidth(100);
				propertiesTable.getColumnModel().getColumn(qualifierOptionsTableModel.SPECFICATION_COLUMN).setPreferredWidth(200);
				jsp.setVisible(true);
			}
			
			// Runs after whichever model was chosen, and also for fields matching neither branch.
			TableHelper.resizeColumnsToFit(propertiesTable);
		}
		
		public DataField updateDataField0() {
			return fld;
		}

		/**
		 * Lists the qualifiers of a generic field instance. The column indexes shift by one when
		 * the format is customizable, because an Enabled column is put in front. Example:
		 * customizable gives Enabled 0, Presence 1 to Description 5; otherwise Enabled is -1 and
		 * Presence 0 to Description 4.
		 */
		class FieldInstanceTableModel extends AbstractTableModel{
			int ENABLED_COLUMN;
			int PRESENCE_COLUMN;
			int QUALIFIER_COLUMN;
			int REPEATING_COLUMN;
			int OPTIONS_COLUMN;
			int DESCRIPTION_COLUMN;

			String[] columnNames; 
			SwiftFieldInstance fieldInstance;
			SwiftField swiftField;
			/**
			 * Customizability the current column layout was built for. It starts false, so the
			 * first layout has no Enabled column.
			 */
			boolean modelCustomizable;

			FieldInstanceTableModel() {
				initColumnIndex();
			}
			
			void setSwiftField(SwiftField swiftField) {
				this.swiftField = swiftField;
				setSwiftFieldInstance(swiftField.getSwiftFieldInstance());
			}
			
			/**
			 * When the format's customizability differs from the cached layout, the column indexes
			 * are rebuilt and a structure change is fired so the table recreates its columns.
			 * Otherwise only a data change is fired.
			 */
			private void setSwiftFieldInstance(SwiftFieldInstance fieldInstance) {
				this.fieldInstance = fieldInstance;

				if( modelCustomizable != isCustomizable() ) {
					modelCustomizable = isCustomizable();
					initColumnIndex();
					fireTableStructureChanged();
				}else {
					fireTableDataChanged();
				}
			}
			
			void initColumnIndex() {
				int offset = 0;
				if( modelCustomizable ) {
					ENABLED_COLUMN = 0;
					offset = 1;
					
					columnNames = new String[] { "Enabled", "Presence", "Qualifier", "Repeating", "Options", "Description"};
				}else {
					ENABLED_COLUMN = -1;
					columnNames = new String[] { "Presence", "Qualifier", "Repeating", "Options", "Description"};
				}
			
				this.PRESENCE_COLUMN = 0 + offset;
				this.QUALIFIER_COLUMN = 1 + offset;
				this.REPEATING_COLUMN = 2 + offset;
				this.OPTIONS_COLUMN = 3 + offset;
				this.DESCRIPTION_COLUMN = 4 + offset;
			}
						
			public int getColumnCount() {
				return columnNames.length;
			}

			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			/**
			 * Enabled and Repeating render as check boxes. When Enabled is absent its index is -1,
			 * which no real column matches.
			 */
			public Class getColumnClass(int columnIndex) {
				if (columnIndex == ENABLED_COLUMN) 
					return Boolean.class;
				else if (columnIndex == REPEATING_COLUMN) 
					return Boolean.class;

				return String.class;
			}

			public int getRowCount() {
				if( fieldInstance != null )
					return fieldInstance.getQualifierCount();

				return 0;
			}

			/**
			 * Only the Enabled cell is editable, only in customizable layout, and only for
			 * qualifiers that are not mandatory. This keeps mandatory qualifiers from being
			 * switched off.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if( modelCustomizable ) {
					if( columnIndex == ENABLED_COLUMN ) {
						SwiftFieldQualifierDef qualifierDef = fieldInstance.getQualifier(rowIndex);
						return !qualifierDef.isMandatory();
					}
				}
				
				return false;
			}

			/**
			 * The toggle is stored on the qualifier field that the SwiftField holds for this row's
			 * definition, and a model modification is announced.
			 */
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				if( modelCustomizable  ) {
					if( columnIndex == ENABLED_COLUMN ) {
						SwiftFieldQualifierDef qualifierDef = fieldInstance.getQualifier(rowIndex);
						SwiftQualifierField qualifierField = swiftField.getSwiftQualifierField(qualifierDef);
						qualifierField.setEnabled( ((Boolean )aValue).booleanValue() );

						fireDesignElementModified();
					}
				}
			}

			/**
			 * The Enabled column is checked first because its index shifts the others. Any index
			 * that no branch matches yields an empty string.
			 */
			public Object getValueAt(int rowIndex, int columnIndex) {
				SwiftFieldQualifierDef qualifierDef = fieldInstance.getQualifier(rowIndex);

				if( modelCustomizable ) {
					if( columnIndex == ENABLED_COLUMN ) {
						SwiftQualifierField qualifierField = swiftField.getSwiftQualifierField(qualifierDef);
						return qualifierField.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
					}
				}

				if( columnIndex == PRESENCE_COLUMN ) {
					return qualifierDef.getPresence();
				}else if( columnIndex == QUALIFIER_COLUMN ) {
					return qualifierDef.getQualifier();
				}else if( columnIndex == OPTIONS_COLUMN ) {
					return qualifierDef.getOptionsString();
				}else if( columnIndex == REPEATING_COLUMN ) {
					return qualifierDef.isRepeating() ? Boolean.TRUE : Boolean.FALSE;
				}else if( columnIndex == DESCRIPTION_COLUMN ) {
					return qualifierDef.getDescription();
				}

				return "";
			}
		}

		/**
		 * Lists options from one of two sources. Either a non-generic SwiftField is set with
		 * swiftQualifierField null, or a SwiftQualifierField is set with swiftField null. That
		 * choice decides where each option's enabled state is read and written.
		 */
		class QualifierOptionsTableModel extends AbstractTableModel{
			String[] columnNames;
			int ENABLED_COLUMN;
			int OPTION_COLUMN;
			int FORMAT_COLUMN;
			int SPECFICATION_COLUMN;
			
			boolean modelCustomizable;
			SwiftFieldQualifierDef qualifierDef;
			SwiftField swiftField;
			SwiftQualifierField swiftQualifierField;
			
			QualifierOptionsTableModel() {
				initColumnIndex();
			}
			
			/**
			 * Same offset scheme as the field instance model. Customizable gives Enabled 0, Option
			 * 1, Format 2, Specification 3. Otherwise Enabled is -1 and Option to Specification
			 * are 0 to 2.
			 */
			void initColumnIndex() {
				int offset = 0;
				if( modelCustomizable ) {
					ENABLED_COLUMN = 0;
					offset = 1;
					
					columnNames = new String[] { "Enabled", "Option", "Format", "Specification"};
				}else {
					ENABLED_COLUMN = -1;
					columnNames = new String[] { "Option", "Format", "Specification"};
				}
			
				this.OPTION_COLUMN = 0 + offset;
				this.FORMAT_COLUMN = 1 + offset;
				this.SPECFICATION_COLUMN = 2 + offset;
			}

			void setNonGenericSwiftField( SwiftField swiftField ) {
				SwiftFieldsFormatUI.logassert(!swiftField.isGeneric(), "View options for generic field");

				this.swiftField = swiftField;
				// Clearing the qualifier source makes enabled-state reads and writes go to the
				// field.
				swiftQualifierField = null;
				setSwiftFieldQualifierDef(swiftField.getSwiftFieldInstance().getNonGenericFieldOptions());
			}
			
			void setSwiftQualifierField(SwiftQualifierField swiftQualifierField) {
				this.swiftQualifierField = swiftQualifierField;
				this.swiftField = null;
				setSwiftFieldQualifierDef(swiftQualifierField.getSwiftFieldQualifier());
			}
			
			/**
			 * Rebuilds the columns and fires a structure change only when customizability has
			 * changed since the last load. Otherwise it fires a plain data change.
			 */
			private void setSwiftFieldQualifierDef( SwiftFieldQualifierDef qualifierDef ) {
				this.qualifierDef = qualifierDef;
				if( modelCustomizable != isCustomizable() ) {
					modelCustomizable = isCustomizable();
					initColumnIndex();
					fireTableStructureChanged();
				}else {
					fireTableDataChanged();
				}
			}
						
			public int getColumnCount() {
				return columnNames.length;
			}

			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			public Class getColumnClass(int columnIndex) {
				if (columnIndex == ENABLED_COLUMN) 
					return Boolean.class;
				
				return String.class;
			}

			public int getRowCount() {
				if( qualifierDef != null )
					return qualifierDef.getOptionCount();

				return 0;
			}

			/**
			 * Editable only for the Enabled column. When the format is not customizable that index
			 * is -1, so no cell is editable. Unlike the qualifier model there is no mandatory
			 * check here.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if( columnIndex == ENABLED_COLUMN ) {
					return true;
				}
				
				return false;
			}

			/**
			 * The row's option letter is recorded as enabled or disabled on whichever source is
			 * set, and a model modification is announced.
			 */
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				if( columnIndex == ENABLED_COLUMN ) {
					SwiftFieldOptionDef optionDef = qualifierDef.getOption(rowIndex);
					if( swiftField != null ) {						
						swiftField.addOptionEnabled( optionDef.getOption(), ((Boolean )aValue).booleanValue() );
					}else {
						swiftQualifierField.addOptionEnabled( optionDef.getOption(), ((Boolean )aValue).booleanValue() );
					}
					
					fireDesignElementModified();
				}
			}

			/**
			 * A row without an option definition shows FALSE in the Enabled column and an empty
			 * string in every other column.
			 */
			public Object getValueAt(int rowIndex, int columnIndex) {
				SwiftFieldOptionDef optionDef = qualifierDef.getOption(rowIndex);

				if( columnIndex == ENABLED_COLUMN ) {
					if( optionDef == null )
						return Boolean.FALSE;
					
					if( swiftField != null ) {						
						return swiftField.isOptionEnabled( optionDef.getOption() ) ? Boolean.TRUE : Boolean.FALSE;
					}else {
						return swiftQualifierField.isOptionEnabled( optionDef.getOption() ) ? Boolean.TRUE : Boolean.FALSE;
					}
				}else {					
					if( optionDef != null ) {
						if( columnIndex == FORMAT_COLUMN ) {
							return optionDef.getFormat();
						}else if( columnIndex == OPTION_COLUMN ) {
							return optionDef.getOption();
						}else if( columnIndex == SPECFICATION_COLUMN ) {
							return optionDef.getSpecification();
						}
					}
				}

				return "";
			}
		}
	}

	/**
	 * Holds one instance of each rule panel and shows exactly one of them at a time in the
	 * BorderLayout centre. The visible panel's edits are saved through updateDataField before the
	 * panel is switched and whenever the editor flushes.
	 */
	class SwiftParserPanel extends JPanel {

		SystemMessageFieldPanel systemMessageFieldPanel = new SystemMessageFieldPanel();

		SwiftSubFieldRulePanel subFieldRulesPanel = new SwiftSubFieldRulePanel();
		SwiftFieldRulePanel fieldRulesPanel = new SwiftFieldRulePanel();
		SwiftSequenceRulePanel sequenceRulesPanel = new SwiftSequenceRulePanel();
		CopyOfFieldsRulePanel copyOfMsgRulePanel = new CopyOfFieldsRulePanel();
		SwiftEmptyPanel emptyPanel = new SwiftEmptyPanel();
		SwiftHeaderTrailerPanel headerTrailerPanel;
		
		SwiftFieldsFormat fieldFormat;
		RulePanel currentPanel;
		boolean readOnly = false;
		private SwiftFieldsFormatUI swiftFieldsFormatUI;
		
		/**
		 * Three panels are laid out here. The sub-field panel lays itself out in its own
		 * constructor. The empty panel is shown first, so currentPanel is never null after
		 * construction.
		 */
		SwiftParserPanel(SwiftFieldsFormatUI swiftFieldsFormatUI ) {
			setOpaque(false);

			this.swiftFieldsFormatUI = swiftFieldsFormatUI;
			headerTrailerPanel = new SwiftHeaderTrailerPanel();
			
			fieldRulesPanel.initUI();
			sequenceRulesPanel.initUI();
			copyOfMsgRulePanel.initUI();

			// Show an empty panel
			setLayout(new BorderLayout(0, 0));
			setCurrentPanel(emptyPanel);
		}

		/**
		 * Only the header/trailer panel is told here. The other panels receive the flag each time
		 * setSelectedField passes it to setDataField.
		 */
		private void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;

			headerTrailerPanel.setReadOnly(readOnly);
		}


		/**
		 * Always saves the outgoing panel first. If the same panel is requested again, nothing is
		 * swapped. A new panel takes this container's background and is revalidated and repainted
		 * so it appears at once.
		 */
		void setCurrentPanel(RulePanel panel) {
			saveRule();

			if (panel != currentPanel) {
				if (currentPanel != null)
					remove(currentPanel);

				panel.setBackground(getBackground());
				add( panel
								, BorderLayout.CENTER);
				currentPanel = panel;
				validate();
				repaint();
			}
		}

		/**
		 * Resetting the selection to null saves the previous panel and shows the empty panel.
		 */
		void setDesignElement( IDesignElement designElement ) {
			fieldFormat = (SwiftFieldsFormat)designElement;

			setSelectedField(null);
		}

		/**
		 * Routes by field type, and order matters. SwiftField and SwiftSequence are used as
		 * DataFieldSection by SwiftSectionRulePanel, so they must be tested before the general
		 * DataFieldSection branch that leads to the header/trailer panel. Anything unmatched,
		 * including null, goes to the empty panel.
		 */
		void setSelectedField(DataField fld) {
			saveRule();
			if ( fld instanceof SwiftSequence ) {
				SwiftSequence sequence = (SwiftSequence )fld;

				sequenceRulesPanel.setDataField(fld, readOnly);
				setCurrentPanel(sequenceRulesPanel);
			} else if (fld instanceof SwiftField || fld instanceof SwiftQualifierField) {
				fieldRulesPanel.setDataField(fld, readOnly);
				setCurrentPanel(fieldRulesPanel);
			}else if( fld instanceof SwiftCopyOfFields ) {
				copyOfMsgRulePanel.setDataField(fld, readOnly);
				setCurrentPanel(copyOfMsgRulePanel);
			}else if( fld instanceof SwiftSubField ) {
				subFieldRulesPanel.setDataField(fld, readOnly);
				setCurrentPanel(subFieldRulesPanel);
			}else if ((fld instanceof SystemMessageTaggedField) || 
					  (fld instanceof SystemMessageTaggedSection) ||
					  (fld instanceof SwiftSystemGroup)){
				systemMessageFieldPanel.setDataField(fld, readOnly);
				setCurrentPanel(systemMessageFieldPanel);

				// Uses the outer editor's swiftFieldsFormat. When editing is allowed but that
				// format is not modifiable, every control on the system message panel is disabled.
				boolean modifiable = swiftFieldsFormat.isModifiable();
				if( !readOnly && !modifiable ) {
					systemMessageFieldPanel.disableAll();
				}
			}
			else if( (fld instanceof FixedLengthField) ||
					 (fld instanceof TaggedDataField   ) ||
					 (fld instanceof DataFieldSection) ) {

				headerTrailerPanel.setDataField(fld, readOnly);
				setCurrentPanel(headerTrailerPanel);				
			} else {
				emptyPanel.setDataField(fld, readOnly);
				setCurrentPanel(emptyPanel);
			}
		}

		/**
		 * Asks the visible panel to write its widgets back to its field. It is skipped only before
		 * the first panel has been shown.
		 */
		void saveRule() {
			if (currentPanel != null)
				currentPanel.updateDataField();
		}

		/**
		 * Always reports true, whether or not the saved panel actually changed anything.
		 */
		public boolean updateDesignElement() {
			saveRule();
			return true;
		}
		
		/**
		 * Resets the field, sequence and copy-of-fields panels to a null field, which clears their
		 * check boxes and code text.
		 */
		public void clearDesignElement() {
			fieldRulesPanel.setDataField(null, readOnly);
			sequenceRulesPanel.setDataField(null, readOnly); 
			fieldRulesPanel.setDataField(null, readOnly);
			copyOfMsgRulePanel.setDataField(null, readOnly); 
			
		}

	}
	
    /**
     * Looked up by getFindXML next to this class with getResourceAsStream, which returns null when
     * the resource is absent.
     */
    public static final String SWIFT_SEARCH_XML = "SwiftSearch.xml";
    /**
     * Search property keys. Each one toggles a field type or tag matching in find.
     */
    static String SHOULD_SEARCH_SEQUENCE = "Search.Swift.Sequence";
    static String SHOULD_SEARCH_FIELD = "Search.Swift.Field";
    static String SHOULD_SEARCH_QUALIFIER = "Search.Swift.Qualifier";
    static String SHOULD_SEARCH_SUB_FIELD = "Search.Swift.SubField";
    static String SHOULD_SEARCH_FIELD_TAG = "Search.Swift.Field.Tag";

	public InputStream getFindXML() {
    	return SwiftFieldsFormatUI.class.getResourceAsStream( SWIFT_SEARCH_XML );
    }

	/**
	 * The matcher skips Swift field types whose toggle is off. Sequence, field, qualifier and
	 * sub-field toggles default to true, and tag search defaults to false. With tag search on, a
	 * SystemMessageField also matches when its tag matches the search text. The search runs on
	 * whichever data format panel is currently selected.
	 */
	public boolean find(FindProperties propertiesMap) {
        Component selectedPanel = inputFieldsFormatPanel.getSelectedDataFormatUIPanel();
		
        IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DefaultDataFieldMatcher( propertiesMap) {
        	
        	// These instance initializers run when the anonymous matcher is built, after its
        	// superclass constructor. The toggles are therefore read once per find call from the
        	// properties passed in.
        	boolean searchSequence = FindProperties.toBooleanValue( super.getProperty(SHOULD_SEARCH_SEQUENCE), true);
        	boolean searchField = FindProperties.toBooleanValue( super.getProperty(SHOULD_SEARCH_FIELD), true);
        	boolean searchQualifier = FindProperties.toBooleanValue( super.getProperty(SHOULD_SEARCH_QUALIFIER), true);
        	boolean searchSubField = FindProperties.toBooleanValue( super.getProperty(SHOULD_SEARCH_SUB_FIELD), true);
        	boolean searchTag = FindProperties.toBooleanValue( super.getProperty(SHOULD_SEARCH_FIELD_TAG), false);
        	
        	// A field of a type whose toggle is off is skipped, and every other field uses the
        	// default matcher's rule.
        	public boolean shouldIgnore(DataField fld) {
        		if( !searchSequence && (fld instanceof SwiftSequence) )
        			return true;
        		
        		if( !searchField && (fld instanceof SwiftField) )
        			return true;

        		if( !searchQualifier && (fld instanceof SwiftQualifierField) )
        			return true;
        		
        		if( !searchSubField && (fld instanceof SwiftSubField) )
        			return true;

        		return super.shouldIgnore(fld);
        	}
        	
        	protected boolean isCustomizedMatch(DataField fld) {
        		if( searchTag && (fld instanceof SystemMessageField) && 
        			isMatch(((SystemMessageField)fld).getTag(), getSearchText() ) ) {
        			return true;
        		}
        		
        		return false;
        	}
        };

        // A selected panel that is not a DataFormatUIPanel is cast to SwiftDataFormatUIPanel and
        // searched through that class.
        if( selectedPanel instanceof DataFormatUIPanel ) {
        	return ((DataFormatUIPanel)selectedPanel).find(matcher);
        }else {
        	return ((SwiftDataFormatUIPanel)selectedPanel).find(matcher);
        }
	}
}
