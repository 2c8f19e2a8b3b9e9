package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldHelper;
import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.CheckBoxGroupPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.ListUtil;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the validations of one subfield of a SwiftField. It shows a table of validations and, for
 * the selected row, its qualifiers, options, null field, comment and type-specific pattern. It
 * works on a copy that save() writes back.
 */
public class SwiftFieldValidationsPanel extends DialogPanel implements ValidationContext
{
	// Validations table objects
	ValidationTypesTableModel validationTypesTableModel = new ValidationTypesTableModel();
	BaseTable validationTypesTable = new BaseTable();
    JComboBox validationTypesComboBox = new JComboBox();
     
	// Toolbar actions
	ActionToolBar validationToolbar = new ActionToolBar();
	ExtendedAction addValidationButton;
	ExtendedAction removeValidationButton;
	ExtendedAction moveUpValidationButton;
	ExtendedAction moveDownValidationButton;

    // Components
	CheckBoxGroupPanel qualifiersCheckBoxGroupPanel = new CheckBoxGroupPanel(4);
	CheckBoxGroupPanel optionsCheckBoxGroupPanel = new CheckBoxGroupPanel(4);
	JComboBox notNullFieldComboBox = new JComboBox();
	DefaultComboBoxModel notNullFieldComboBoxModel = new DefaultComboBoxModel();
	JTextArea commentTextArea = new JTextAreaExt(3,30);

	/**
	 * Keyed by SubFieldValidationType. Every type the combo box offers must have an entry here,
	 * because updateCurrentSwiftSubFieldValidation and updateValidationPatternPanel use the
	 * looked-up panel without a null check. One panel instance per type is reused for every
	 * validation of that type.
	 */
	Map validationPatternPanelsMap = new HashMap();

	final String subFieldName;  // The name of the subfield for which these validations are to be defined.
	final SwiftField swiftField;
	
	// A copy of SwiftSubFieldValidations (which may be associated to a swiftField or a particular subfield within a
	// swiftField) that are being edited.
	final SwiftSubFieldValidations swiftSubFieldValidations;
	
	// The SwiftSubFieldValidation in swiftSubFieldValidations that is currently selected in the main table. Will be null if nothing
	// is selected
	SwiftSubFieldValidation currentSwiftSubFieldValidation;
	
	boolean readOnly = false;
	
	private boolean customizable;
	private boolean modifiable;
	
	
	public SwiftFieldValidationsPanel(SwiftField swiftField, String subFieldName)
	{
		super();
		this.swiftField = swiftField;
		this.subFieldName = subFieldName;
		// initUI runs before swiftSubFieldValidations is assigned, so the table model may be asked
		// for rows while it is still null; getRowCount answers 0 for that case.
		initUI();
		
		SwiftSubFieldValidations tempValidation = swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations()
		                                                    .getSubFieldValidations(subFieldName);
		if (tempValidation != null)
		{
            // Edits go to this copy. The field definition only changes when save() stores the copy
            // back, so closing without save leaves the definition as it was.
            swiftSubFieldValidations = createCopy(tempValidation);
		}
		else
		{
			swiftSubFieldValidations = new SwiftSubFieldValidations(subFieldName);
		}
		if (swiftSubFieldValidations.getValidations().size() > 0)
		{
			// Selecting row 0 fires the selection listener, which loads the first validation into
			// the qualifier, option, null-field, comment and pattern components.
			validationTypesTable.setRowSelectionInterval(0,0);
		}
		else
		{
			// With no validations there is nothing to edit, so the detail components start
			// disabled.
			enableDisableComponents(false);
		}
	}

	/**
	 * Stores the edited validations back into the field definition.
	 * 
	 * @return true if all information in the panel is valid; false otherwise
	 */
	public boolean save()
	{
		// Just stop cell editing. Changes will be in the table anyway as the data in the table is directly linked
		// to the SwiftSubFieldValidations object.
		if ( validationTypesTable.isEditing() )
		{
			// Commits a value still held by the cell editor through setValueAt before validation
			// runs.
			validationTypesTable.getCellEditor().stopCellEditing();
		}
		// Make sure any changes in the value panel of the selected validation are accounted for.
		updateCurrentSwiftSubFieldValidation();		
		
		// On failure a dialog has already been shown and the offending row selected; nothing is
		// written to the field definition.
		if ( ! validateSwiftSubFieldValidations() )
		{
			return false;
		}
		
		SwiftSubFieldValidations swiftSubFieldValidations = this.swiftSubFieldValidations;
		
		// An empty set is stored as null rather than as an empty SwiftSubFieldValidations.
		if (swiftSubFieldValidations.getValidations().size() == 0)
		{
			swiftSubFieldValidations = null;
		}

		swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations().setSubFieldValidations(subFieldName,swiftSubFieldValidations);
		return true;
	}

	/**
	 * Performs no checks; always returns true.
	 */
	public boolean checkValid()
	{
		return true;
	}

	/**
	 * If readOnly is set to true, all the components should be disabled.
	 */
	public void setReadOnly( boolean v )
	{
		readOnly = v;
		SwingUtils.setReadOnly(this, readOnly);
		validationToolbar.enableAllActions( ! v );
		qualifiersCheckBoxGroupPanel.enableDisablePanel( ! v );
		optionsCheckBoxGroupPanel.enableDisablePanel( ! v );
		Iterator it = validationPatternPanelsMap.values().iterator();
		while( it.hasNext() )
		{
			ValidationPatternPanel panel = (ValidationPatternPanel)it.next();
			panel.setReadOnly(v);
		}
		// The validationTypesTable needs to be always set to "editable" as we allow clicking on the checkboxes of the table. 
		// The editability of each row is controlled by the isCellEditable() method of the table model.
		validationTypesTable.setEditable( true );
	}

	/**
	 * If true the user is allowed to change some validation default properties. 
	 * Default is false (validations are not customizable).
	 *
	 */
	public void setCustomizable( boolean v )
	{
		customizable = v;
		if ( customizable )
		{
			// The Enabled column is in the table from setModel onward and disappears only when
			// setCustomizable(false) is called.
			validationTypesTable.addColumn( ValidationTypesTableModel.ENABLED_COLUMN );			
		}
		else
		{
			validationTypesTable.removeColumn( ValidationTypesTableModel.ENABLED_COLUMN );
		}
	}	

	public void setModifiable( boolean v )
	{
		modifiable = v;
		if ( !modifiable )
		{
			// A non-modifiable panel disables every toolbar action, including Add, regardless of
			// the selection.
			disableActions(modifiable);
			enableDisableComponents(false);
		}	
		else
		{
			updateToolbarState();
			// Components are enabled only when there is at least one validation to edit.
			enableDisableComponents(swiftSubFieldValidations.getValidations().size() > 0);
		}
	}
	
	
	private void initUI()
	{
		createActions();
		addActions();
		initHooks();
		
		// Set the layout
		double[][] tableLayoutInfo = new double[][] { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 },
		                                              { 12, TableLayout.FILL, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 }
		                                            };
		this.setLayout(new TableLayout( tableLayoutInfo ));

		// Add the Validations Toolbar add the validations table
		createValidationsPanel( );
		
		
		JPanel qualifiersOptionsPanel = new JPanel();
		qualifiersOptionsPanel.setLayout( new BoxLayout( qualifiersOptionsPanel, BoxLayout.X_AXIS ) );
		
		// Create panel containing list of qualifiers
		if ( swiftField.isGeneric() )
		{
			// Qualifiers apply to generic fields only; validateQualifiers and
			// updateCurrentSwiftSubFieldValidation use the same test.
			qualifiersOptionsPanel.add(createQualifersPanel());
			qualifiersOptionsPanel.add(Box.createHorizontalStrut(25));
		}
		
		// Add the Field Options panel
		qualifiersOptionsPanel.add(createFieldOptionsPanel());
		qualifiersOptionsPanel.add(Box.createHorizontalStrut(25));
		
		// Create panel containing not null field combo box
		qualifiersOptionsPanel.add(createNotNullFieldPanel());
		// This row spans columns 1 to 5. Rows 1, 3, 5 and 7 hold the validations table, this row,
		// the comment and the pattern panel.
		this.add( qualifiersOptionsPanel, "1,3,5,3" );
		
		
		// Add the Comment panel
		createCommentPanel(  );		

		// HOOK: Add stuff related to new validation patterns here.
		// Register one pattern panel per validation type.
		validationPatternPanelsMap.put(SubFieldValidationType.CODE,new CodeValidationPatternPanel());
		validationPatternPanelsMap.put(SubFieldValidationType.DATE,new DateValidationPatternPanel());
		validationPatternPanelsMap.put(SubFieldValidationType.DECIMAL,new DecimalValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.T14,new T14ValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.BIC,new BICValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.BIC_NO_BEI,new BICNOBEIValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.T26,new T26ValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.TIME_OFFSET,new TimeOffsetValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.UTC_OFFSET,new UTCOffsetValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.UTC_SIGN,new UTCSignValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.CURRENCY_CODE,new CurrencyCodeValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.COUNTRY_CODE,new CountryCodeValidationPatternPanel());
        validationPatternPanelsMap.put(SubFieldValidationType.PARTY_IDENTIFICATION,new PartyIdentificationValidationPatternPanel());
	}
	

	/**
	 * Create the actions for the toolbar
	 */
	private void createActions()
	{
		addValidationButton = new ExtendedAction( "Add Validation", 
		                                          "/images/add.gif",        // small icon
		                                          "/images/adddisabled.gif",    // disabled icon
		                                          "/images/add.gif" )       // large icon
		{
			public void actionPerformed( ActionEvent e )
			{
				onAddNewValidation();
			}
		};
		
		
		removeValidationButton = new ExtendedAction( "Remove Validation(s)",
		                                             "/images/remove.gif",      // small icon
		                                             "/images/removedisabled.gif",  // disabled icon
		                                             "/images/remove.gif" )
		{
			public void actionPerformed( ActionEvent e )
			{
				onRemoveValidation();
			}
		};

		
		moveUpValidationButton = new ExtendedAction( "Move Validation(s) Up",
		                                             "/images/upfaded.gif",    // small icon
		                                             "/images/updisabled.gif",   // disabled icon
		                                             "/images/up.gif" )
		{
			public void actionPerformed( ActionEvent e )
			{
				onMoveValidationUp();
			}
		};
		moveDownValidationButton = new ExtendedAction( "Move Validation(s) Down",
		                                               "/images/downfaded.gif",    // small icon
		                                               "/images/downdisabled.gif", // disabled icon
		                                               "/images/down.gif" )
		{
			public void actionPerformed( ActionEvent e )
			{
				onMoveValidationDown();
			}
		};
		
		removeValidationButton.setEnabled( false );
		moveUpValidationButton.setEnabled( false );
		moveDownValidationButton.setEnabled( false );
		
	}
	
	
	private void addActions()
	{
		validationToolbar.addToolBarAction( addValidationButton );
		validationToolbar.addToolBarAction( removeValidationButton );
		validationToolbar.addToolBarAction( moveUpValidationButton );
		validationToolbar.addToolBarAction( moveDownValidationButton );
		
		validationToolbar.setBackground( getBackground() );
		validationToolbar.initToolbar();
		validationToolbar.initTableToolBarBorder();
	}

    public List getSubFieldList()
    {
        return SwiftFieldHelper.getSubFieldList( swiftField);
    }
	    
	/**
	 * Create a deep copy of the passed SwiftSubFieldValidations.
	 *
	 */
	private static SwiftSubFieldValidations createCopy( SwiftSubFieldValidations tempValidation )
	{
		// Serializing and reading back gives a deep copy, so edits never reach the definition's
		// own objects. Any exception yields null.
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(tempValidation);
			objectOutputStream.flush();
			byteArrayOutputStream.close();
			byte[] data = byteArrayOutputStream.toByteArray();
	
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			byteArrayInputStream.close();
			return (SwiftSubFieldValidations)objectInputStream.readObject();
		}
		catch( Exception e )
		{
			return null;
		}
	}	

	
	/**
	 * This method creates and maintains the Validations panel under the toolbar of the panel.
	 */
	private void createValidationsPanel(  )
	{
		// Create the layout for the validations panel
		JPanel validationsPanel = new JPanel();
		double[][] tableLayoutInfo = new double[][] { { 0, TableLayout.FILL, 0 },
		                                              { 0, TableLayout.PREFERRED, 0, TableLayout.FILL, 0 }
		                                            };
		validationsPanel.setLayout(new TableLayout( tableLayoutInfo ));

		// Initialize the table.  Make the first column small.
		validationTypesTable.setModel( validationTypesTableModel );
		TableHelper.initTable( validationTypesTable, true );
		// Column 0 is kept narrow and the Enabled column at most 60 pixels wide.
		validationTypesTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
		validationTypesTable.getColumnModel().getColumn(1).setMaxWidth(60);

		// Add a combo box in the main validations table so that it can be easily edited
		// Also set the col widths
		validationTypesTable.getColumnModel().getColumn(ValidationTypesTableModel.TYPE_COLUMN).setCellEditor(new DefaultCellEditor(validationTypesComboBox));
		validationTypesTable.getColumnModel().getColumn(ValidationTypesTableModel.TYPE_COLUMN).setPreferredWidth(30);
		validationTypesTable.getColumnModel().getColumn(ValidationTypesTableModel.ERROR_CODE_COLUMN).setPreferredWidth(75);
		validationTypesTable.getColumnModel().getColumn(ValidationTypesTableModel.APPLIES_TO_COLUMN).setPreferredWidth(200);		
		// Put the table in a scrollarea.
		JScrollPane validationTypesScrollPane = new JScrollPane();
		validationTypesScrollPane.getViewport().add( validationTypesTable, null );

		// The type combo lists only SubFieldValidationType.supportedValues(), and each of these
		// needs a panel in validationPatternPanelsMap.
		validationTypesComboBox.setModel(new DefaultComboBoxModel(SubFieldValidationType.supportedValues()));
		validationTypesTable.getColumnModel().getColumn(ValidationTypesTableModel.TYPE_COLUMN).setCellEditor(new DefaultCellEditor(validationTypesComboBox));

		validationsPanel.add( validationToolbar, "1,1" );
		validationsPanel.add( validationTypesScrollPane, "1,3" );

		this.add( validationsPanel, "1,1,5,1" );
	}

	private JPanel createQualifersPanel( )
	{
		JPanel qualifiersPanel = new JPanel();
		JLabel qualifiersLabel = new JLabel("Qualifiers");

		double[][] tableLayoutInfo = new double[][] { { 0, TableLayout.FILL, 0 },
		                                              { 0, TableLayout.PREFERRED, 2, TableLayout.FILL, 0 }
		                                            };
		qualifiersPanel.setLayout(new TableLayout( tableLayoutInfo ));

		qualifiersCheckBoxGroupPanel.setNames( SwiftFieldHelper.getQualifiers( swiftField, subFieldName ) );
		JScrollPane qualifiersScrollPane = new JScrollPane();
		qualifiersScrollPane.getViewport().add( qualifiersCheckBoxGroupPanel, null );

		qualifiersPanel.add(qualifiersLabel, "1,1");
		qualifiersPanel.add(qualifiersScrollPane, "1,3");
		return qualifiersPanel;
	 }

	 private JPanel createFieldOptionsPanel()
	 {
		JPanel fieldOptionsPanel = new JPanel();
		JLabel fieldOptionsLabel = new JLabel("Field Options");

		double[][] tableLayoutInfo = new double[][] { { 0, TableLayout.FILL, 0 },
		                                              { 0, TableLayout.PREFERRED, 2, TableLayout.FILL, 0 }
		                                            };
		fieldOptionsPanel.setLayout(new TableLayout( tableLayoutInfo ));

		optionsCheckBoxGroupPanel.setNames( SwiftFieldHelper.getFieldOptions( swiftField, subFieldName ) );
		JScrollPane optionsScrollPane = new JScrollPane();
		optionsScrollPane.getViewport().add( optionsCheckBoxGroupPanel, null );

		fieldOptionsPanel.add(fieldOptionsLabel, "1,1");
		fieldOptionsPanel.add(optionsScrollPane, "1,3");
		return fieldOptionsPanel;
	}

	private JPanel createNotNullFieldPanel()
	{
		JPanel notNullFieldPanel = new JPanel();
		JLabel notNullFieldLabel = new JLabel("Null Field");

		double[][] tableLayoutInfo = new double[][] { { 0, TableLayout.PREFERRED, 0 },
		                                              { 0, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 0 }
		                                            };
		notNullFieldPanel.setLayout(new TableLayout( tableLayoutInfo ));
		notNullFieldPanel.add( notNullFieldLabel, "1,1" );

		List subFieldsList = getSubFieldList();
		// Remove the self-field since we dont allow a field to be null when field itself is null
		subFieldsList.remove( subFieldName ); 
		// Option field cannot be used for null field check
		subFieldsList.remove("FormatOption");
		// add an empty element at the start of the list so that any selection can be de-selected
		subFieldsList.add( 0,"" );
		notNullFieldComboBoxModel = new DefaultComboBoxModel(subFieldsList.toArray());
		notNullFieldComboBox.setModel(notNullFieldComboBoxModel);
		notNullFieldPanel.add( notNullFieldComboBox, "1,3" );

		return notNullFieldPanel;
	}

	private void createCommentPanel()
	{
		double[][] tableLayoutInfo = new double[][] { { 0, TableLayout.FILL, 0 },
		                                              { 0, TableLayout.PREFERRED, 2, TableLayout.FILL, 0 }
		                                            };
		JLabel commentLabel = new JLabel( "Comment" );
		commentTextArea.setLineWrap( true );
		commentTextArea.setWrapStyleWord( true );
		JPanel commentPanel = new JPanel();
		commentPanel.setLayout(new TableLayout( tableLayoutInfo ));
		commentPanel.add( commentLabel, "1,1" );
		commentPanel.add( new JScrollPane( commentTextArea ), "1,3" );
		this.add( commentPanel, "1,5,5,5" );

	}

	private void updateToolbarState()
	{
		// In read-only or non-modifiable mode the actions stay as setReadOnly or setModifiable
		// left them.
		if ( readOnly || ( ! modifiable ) )  return;

		int[] rows = validationTypesTable.getSelectedRows();
		int rowCount = validationTypesTable.getRowCount();

		// getSelectedRows is in ascending order, so rows[0] is the topmost selected row and the
		// last entry the bottommost. With 5 rows, selection {2,3} enables both Up and Down, {0}
		// disables Up, and {4} disables Down.
		moveUpValidationButton.setEnabled( rows.length > 0 && rows[ 0 ] != 0 );
		moveDownValidationButton.setEnabled( rows.length > 0 && rows[ rows.length - 1 ] != rowCount - 1 );
		removeValidationButton.setEnabled( rows.length > 0 );
	}
	
	private void disableActions( boolean enable )
	{
		addValidationButton.setEnabled(false);
		moveUpValidationButton.setEnabled( false );
		moveDownValidationButton.setEnabled( false );
		removeValidationButton.setEnabled( false );
	}		

	private void enableDisableComponents( boolean v )
	{
		if ( readOnly )
		{
			// In read-only mode v is ignored and both checkbox panels stay disabled; the combo box
			// and comment area are not touched here.
			qualifiersCheckBoxGroupPanel.enableDisablePanel(! readOnly);
			optionsCheckBoxGroupPanel.enableDisablePanel(! readOnly);	
		}
		else
		{
			qualifiersCheckBoxGroupPanel.enableDisablePanel(v);
			optionsCheckBoxGroupPanel.enableDisablePanel(v);
			notNullFieldComboBox.setEnabled(v);
			commentTextArea.setEnabled(v);
		}
	}
	
	/**
	 * Initialize and add validation to SwiftSubFieldValidations.
	 */
	private void onAddNewValidation()
	{
		// The new row is appended last, and editing starts on its Type cell so the type can be
		// chosen at once.
		int row = validationTypesTableModel.addNewValidation();
		validationTypesTable.startEditing( row, ValidationTypesTableModel.TYPE_COLUMN );
	}

	/**
	 * Remove selected validations.
	 * 
	 */
	private void onRemoveValidation()
	{
		// Stop editing before rows shift, so a pending value is written to the row it was typed
		// in.
		if ( validationTypesTable.isEditing() )
		{
			validationTypesTable.getCellEditor().stopCellEditing();
		}

		int[] rows = validationTypesTable.getSelectedRows();

		validationTypesTableModel.removeValidations( rows );

		if ( validationTypesTable.getRowCount() > 0 )
		{
			// The model change clears the selection, and reselecting row 0 reloads the detail
			// components. With no rows left the selection stays empty and the listener disables
			// them.
			validationTypesTable.getSelectionModel().setSelectionInterval( 0, 0 );
		}
	}

	/**
	 * Move selected validations up one position.
	 */
	private void onMoveValidationUp()
	{
		if ( validationTypesTable.isEditing() )
		{
			validationTypesTable.getCellEditor().stopCellEditing();
		}

		//Get selected rows
		int[] rows = validationTypesTable.getSelectedRows();
		

		if ( validationTypesTableModel.moveValidationsUp( rows ) )
		{
			// Only the first moved row is reselected, so a multi-row selection collapses to one
			// row.
			validationTypesTable.getSelectionModel().setSelectionInterval( rows[0] - 1, rows[0] - 1 );
		}
	}

	/**
	 * Move all selected validations down one position.
	 */
	private void onMoveValidationDown()
	{
		if ( validationTypesTable.isEditing() )
		{
			validationTypesTable.getCellEditor().stopCellEditing();
		}

		//Get selected rows
		int[] rows = validationTypesTable.getSelectedRows();

		if ( validationTypesTableModel.moveValidationsDown( rows ) )
		{
			validationTypesTable.getSelectionModel().setSelectionInterval( rows[0]  + 1, rows[0]  + 1 );
		}
	}

	/**
	 * Initialize any listeners on the components in this panel.
	 * 
	 */
	private void initHooks( )
	{
		// Attach up a listener to changes in selection to the Validations types table
		ListSelectionListener validationTypesSelListener = new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent le )
			{
				// Intermediate events during a drag are skipped, so the current validation is
				// stored and reloaded once per completed selection.
				if ( le.getValueIsAdjusting() )  return;
				validationTypeSelectionChanged();
			}
		};
		validationTypesTable.getSelectionModel().addListSelectionListener( validationTypesSelListener );

		
	}

	/**
	 * The selection in the validation types list has changed.
	 */
	private void validationTypeSelectionChanged()
	{
		//Update properties of current SwiftSubFieldValidation with values in the dialog.
		updateCurrentSwiftSubFieldValidation();		
		
		// By this point the edits of the previous selection are stored. Only now may
		// currentSwiftSubFieldValidation change; in the other order the edits would be lost or
		// land on the newly selected validation.
		updateToolbarState();
		int row = validationTypesTable.getSelectedRow();
		if (row != -1)
		{
			currentSwiftSubFieldValidation = validationTypesTableModel.getSwiftSubFieldValidation(row);
			onValidationTypeSelectionChanged( currentSwiftSubFieldValidation );
			enableDisableComponents(true);
		}
		else
		{
			// currentSwiftSubFieldValidation keeps the last selected validation while nothing is
			// selected.
			enableDisableComponents(false);			
		}
	}
	
	/**
	 * Changes the displayed properties to match those of the passed SwiftSubFieldValidation.
	 */
	private void onValidationTypeSelectionChanged( SwiftSubFieldValidation swiftSubFieldValidation )
	{
		currentSwiftSubFieldValidation = swiftSubFieldValidation;
		setValues( swiftSubFieldValidation );
	}
	
	/**
	 * Updates the current SwiftSubFieldValidation (the one in the swiftSubFieldValidations corresponding to the selection in the main 
	 * table) with all the component values set in the dialog.
	 * This is invoked first when the selection in the main table changes and then when the save method is invoked. 
	 */
	private void updateCurrentSwiftSubFieldValidation()
	{
		if (currentSwiftSubFieldValidation != null)
		{
			
			// Update the current validation (the one indicted by the row).
			currentSwiftSubFieldValidation.setComment(commentTextArea.getText().trim());

			// Look for qualifier list only in case of generic fields.
			if ( swiftField.isGeneric() )
			{
				// Qualifiers are written only for generic fields, the only case where the
				// qualifier panel is added to the layout.
				currentSwiftSubFieldValidation.setQualifiers( (String[])qualifiersCheckBoxGroupPanel.getSelectedNames() );
			}
			currentSwiftSubFieldValidation.setOptions( (String[])optionsCheckBoxGroupPanel.getSelectedNames() );

			// A null selection leaves the stored null field unchanged, while the empty first entry
			// stores an empty string.
			Object selItemObj = notNullFieldComboBox.getSelectedItem();
			if (selItemObj != null)
			{
				currentSwiftSubFieldValidation.setNullField((String)selItemObj);
			}

			// Take the pattern from the panel of the validation's type.
			ValidationPatternPanel validationPatternPanel =
					(ValidationPatternPanel)validationPatternPanelsMap.get(currentSwiftSubFieldValidation.getType());
			
			// Reads the pattern back from the shared panel of this validation's type.
			currentSwiftSubFieldValidation.setValidationPattern( validationPatternPanel.getValidationPattern()  );
		}
	}	

	/**
	 * Sets the component contents with the data form the passed SwiftSubFieldValidation.
	 * 
	 */
	private void setValues( SwiftSubFieldValidation swiftSubFieldValidation )
	{
		if ( swiftSubFieldValidation != null )
		{
			// Set null field
			notNullFieldComboBox.setSelectedItem( swiftSubFieldValidation.getNullField() );
			// The caret goes back to 0 so a long comment shows from its start.
			commentTextArea.setText(swiftSubFieldValidation.getComment());
			commentTextArea.setCaretPosition( 0 );

			if ( swiftField.isGeneric() )
			{
				qualifiersCheckBoxGroupPanel.setNames( qualifiersCheckBoxGroupPanel.getNames() );
			}
			optionsCheckBoxGroupPanel.setNames(optionsCheckBoxGroupPanel.getNames());
	
			// Sync all the checkboxes of qualifiers that are selected
			for( int i = 0; i < swiftSubFieldValidation.getQualifierCount(); i ++ )
			{
				// These loops only ever tick boxes; none is unticked here.
				qualifiersCheckBoxGroupPanel.setSelected( swiftSubFieldValidation.getQualifier( i ), true );
			}
			// Sync all the checkboxes of options that are selected
			for( int i = 0; i < swiftSubFieldValidation.getOptionCount(); i ++ )
			{
				optionsCheckBoxGroupPanel.setSelected( swiftSubFieldValidation.getOption( i ), true );
			}
			// Shows the pattern panel for this validation's type in row 7.
			ValidationPattern validationPattern = swiftSubFieldValidation.getValidationPattern();
	        updateValidationPatternPanel(swiftSubFieldValidation, validationPattern);
		}
	}

    private void updateValidationPatternPanel(
            SwiftSubFieldValidation swiftSubFieldValidation,
            ValidationPattern validationPattern)
    {
        SubFieldValidationType type = swiftSubFieldValidation.getType();
        ValidationPatternPanel validationPatternPanel = (ValidationPatternPanel)validationPatternPanelsMap.get(type);
        // Lets the pattern panel reach this panel as its ValidationContext, for example for
        // getSubFieldList.
        validationPatternPanel.setValidationContext( this );
        validationPatternPanel.setValidationPattern(validationPattern);
        // This panel's direct children are, in add order, the validations panel, the
        // qualifier/option row and the comment panel. A fourth child can only be the pattern panel
        // of an earlier selection, so index 3 is removed before the new one goes into row 7.
        // Adding any other direct child to this panel would break this count.
        if ( getComponentCount() == 4 )
        {
            remove(3);
        }
        add( validationPatternPanel, "1,7,5,7" );
        repaint();
        // revalidate lays out the swapped child; repaint alone would not.
        revalidate();
    }

    /**
	 * Validate each SwiftSubFieldValidation contained in the swiftSubFieldValidations.
	 * Returns true if all validations succeed.
	 */
	private boolean validateSwiftSubFieldValidations()
	{
		// Checks run per validation in list order: error code, options, qualifiers (generic fields
		// only), pattern, then uniqueness. The first failure shows a dialog, selects that row and
		// returns false, and later rows are not checked.
		List uniqueValidations = new ArrayList();
		List validations = swiftSubFieldValidations.getValidations( );
		for ( int i = 0; i < validations.size() ; i ++ )
		{
			SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)validations.get( i );

			if ( ! validateErrorCode(swiftSubFieldValidation,i) )
			{
				return false;
			}

			if ( ! validateOptions(swiftSubFieldValidation,i) )
			{
				return false;
			}
			
			if ( swiftField.isGeneric() && ( ! validateQualifiers(swiftSubFieldValidation,i) ) )
			{
				return false;
			}			

			//Validate each pattern to see if all runtime information required for validation is set.
			ValidationMessageListenerImpl validationMessageListener =
			         new ValidationMessageListenerImpl(null, SystemUtil.out, SystemUtil.err);
			// A new listener is made for each validation, so getErrorCount reflects only this
			// pattern.
			ValidationPattern validationPattern = swiftSubFieldValidation.getValidationPattern();
			validationPattern.validate( validationMessageListener, swiftField, subFieldName );
			if ( validationMessageListener.getErrorCount() > 0 )
			{
				// Only the first reported error is shown.
				DesignerTask task = (DesignerTask)validationMessageListener.getTasks().get(0);
				String message = task.getMessage();

				DetailMessagePane.showMessageDialog(this,message,"Validation Error",JOptionPane.ERROR_MESSAGE, null);
				validationTypesTable.setRowSelectionInterval(i,i);
				return false;
			}

			// At this point everything is fine with the validation.
			// Ensure each SwiftSubFieldValidations has unique validations (type, qualifier, option)
			String uniqueValidation = swiftSubFieldValidation.getType().toString();
			
			// Append the string version of the options and qualifiers (comma separated)
			uniqueValidation += ListUtil.toCSV(swiftSubFieldValidation.getOptions());
			// The key is the type string followed directly by the options CSV and then the
			// qualifiers CSV. Neither the enabled flag nor the error code is part of it, so two
			// validations differing only in those count as duplicates.
			uniqueValidation += ListUtil.toCSV(swiftSubFieldValidation.getQualifiers());
			if ( uniqueValidations.contains(uniqueValidation) )
			{
				DetailMessagePane.showMessageDialog(this,"Validation with same type, qualifier(s) and format(s) already specified ","Duplicate Validation",JOptionPane.ERROR_MESSAGE, null);
				validationTypesTable.setRowSelectionInterval(i,i);
				return false;
			}
			uniqueValidations.add( uniqueValidation );
		}
		
		return true;
	}

	/**
	 * Validates the error code of the passed validation. If no error code is specified an error is displayed and the
	 * passed row is selected in the validations table.
	 */
	private boolean validateErrorCode( SwiftSubFieldValidation swiftSubFieldValidation, int row )
	{
		String errorCode = swiftSubFieldValidation.getErrorCode();
		// A whitespace-only error code passes this check.
		if ( errorCode == null ||
		     errorCode.equals("") )
		{
			DetailMessagePane.showMessageDialog(this,"Error code not specified for validation.","Error Code",JOptionPane.ERROR_MESSAGE, null);
			validationTypesTable.setRowSelectionInterval(row,row);
			return false;			
		}
		return true;
	}
	
	/**
	 * Validates the qualifiers of the passed validation. If no qualifier is specified an error is displayed and the
	 * passed row is selected in the validations table.
	 */
	private boolean validateQualifiers( SwiftSubFieldValidation swiftSubFieldValidation, int row )
	{
		if ( swiftSubFieldValidation.getQualifierCount() == 0 )
		{
			DetailMessagePane.showMessageDialog(this,"No qualifier selected for validation.",
			                                   "Qualifier Specification Error",JOptionPane.ERROR_MESSAGE, null);
			validationTypesTable.setRowSelectionInterval(row,row);
			return false;			
		}
		return true;
	}	
	
	/**
	 * Validates the options of the passed validation. If no option is specified an error is displayed and the
	 * passed row is selected in the validations table.
	 */		
	private boolean validateOptions( SwiftSubFieldValidation swiftSubFieldValidation, int row )
	{
		if ( swiftSubFieldValidation.getOptionCount() == 0 )
		{
			DetailMessagePane.showMessageDialog(this,"No option selected for validation",
			                                   "Option Specification Error",JOptionPane.ERROR_MESSAGE, null);
			validationTypesTable.setRowSelectionInterval(row,row);
			return false;			
		}
		return true;
	}		
	
	class ValidationTypesTableModel extends AbstractTableModel
	{
		String[] columnNames = { BaseTable.NO_COLUMN_NAME, "Enabled", "Type", "Error Code", "Applies To" };

		static final int EMPTY_COLUMN = 0;
		static final int ENABLED_COLUMN = 1;
		static final int TYPE_COLUMN = 2;
		static final int ERROR_CODE_COLUMN = 3;
		static final int APPLIES_TO_COLUMN = 4;

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName( int columnIndex )
		{
			return columnNames[ columnIndex ];
		}
		
		public Class getColumnClass( int columnIndex )
		{
			if ( columnIndex == ENABLED_COLUMN )
			{
				return Boolean.class;
			}
			else  return String.class;
		}		

		public int getRowCount()
		{
			if ( swiftSubFieldValidations != null )
			{
				return swiftSubFieldValidations.getValidations().size();
			}
			else
			{
				return 0;
			}
		}

		public boolean isCellEditable( int rowIndex, int columnIndex )
		{
			// A read-only or non-modifiable panel locks every cell, including the Enabled
			// checkbox.
			if ( readOnly || ( ! modifiable ) )  return false;
			// The empty and "Applies To" columns are not editable
			if ( columnIndex == EMPTY_COLUMN || columnIndex == APPLIES_TO_COLUMN )
			{
				return false;
			}
			if ( customizable && columnIndex == ENABLED_COLUMN )
			{
				return true;
			}
			// Both branches return true, so Type, Error Code and Enabled are all editable. The
			// Enabled column can be reached only while setCustomizable(true) has it shown.
			return true;
		}
		
		private void onTypeChanged( SwiftSubFieldValidation swiftSubFieldValidation, SubFieldValidationType newType )
		{
			// setType must come first, because the error code and the pattern panel below are
			// taken from the pattern of the new type.
			swiftSubFieldValidation.setType( newType );

			// Update the error code to the new pattern's default error code.
			ValidationPattern validationPattern = swiftSubFieldValidation.getValidationPattern();
			
			// HOOK: populate codes for new party identification validation
			if ( newType == SubFieldValidationType.PARTY_IDENTIFICATION )
			{
				((PartyIdentificationValidationPattern)validationPattern).populateCodes();
			}
			
			// Overwrites any error code entered for the old type.
			swiftSubFieldValidation.setErrorCode( validationPattern.getDefaultErrorCode() );

			updateValidationPatternPanel(swiftSubFieldValidation, swiftSubFieldValidation.getValidationPattern());
		}


		public void setValueAt( Object aValue, int rowIndex, int columnIndex )
		{
			SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)swiftSubFieldValidations.getValidations().get( rowIndex );
			switch ( columnIndex )
			{
			case TYPE_COLUMN :
				SubFieldValidationType oldType = swiftSubFieldValidation.getType();
				SubFieldValidationType newType = (SubFieldValidationType)aValue;
				// Choosing the same type again keeps the current error code and pattern.
				if ( oldType != newType )
				{
					onTypeChanged( swiftSubFieldValidation, newType );
				}
				break;

			case ENABLED_COLUMN :
				// Values arrive as Boolean because getColumnClass reports Boolean for this column.
				swiftSubFieldValidation.setEnabled((( Boolean) aValue ).booleanValue());
				break;

			case ERROR_CODE_COLUMN :
				swiftSubFieldValidation.setErrorCode( ( String ) aValue );
				break;
			}
		}

		public Object getValueAt( int rowIndex, int columnIndex )
		{
			SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)swiftSubFieldValidations.getValidations().get( rowIndex );

			switch ( columnIndex )
			{
			case EMPTY_COLUMN :
				return "";
			case TYPE_COLUMN :
				return swiftSubFieldValidation.getType(  );
			case ERROR_CODE_COLUMN :
				return swiftSubFieldValidation.getErrorCode();
			case ENABLED_COLUMN :
				// A Boolean is returned so the column renders as a checkbox, matching
				// getColumnClass.
				return swiftSubFieldValidation.isEnabled() ? Boolean.TRUE:Boolean.FALSE;
			case APPLIES_TO_COLUMN :
				return swiftSubFieldValidation.getDisplayString();
			} 
			return "";
				
		}

		public int addNewValidation()
		{
			// A new validation starts as CODE with every field option of the subfield selected, so
			// it passes validateOptions unless the subfield has no options.
			SwiftSubFieldValidation swiftSubFieldValidation = swiftSubFieldValidations.addValidation( SubFieldValidationType.CODE );
			String[] fieldOptions = SwiftFieldHelper.getFieldOptions( swiftField, subFieldName );
			for (int i = 0; i < fieldOptions.length; i++)
			{
				swiftSubFieldValidation.addOption(fieldOptions[i]);
			}
			fireTableDataChanged();
			// The new validation is the last in the list.
			return swiftSubFieldValidations.getValidations().size() - 1;
		}

		public boolean removeValidations( int[] rows )
		{
			// Removing from the highest index down keeps the lower indices valid. For selection
			// {1,3}, row 3 goes first, then row 1.
			for( int i = rows.length-1; i >= 0; i -- )
			{
				swiftSubFieldValidations.removeValidation( rows[ i ] );
			}
			fireTableDataChanged();
			if ( rows.length > 0 )
			{
				return true;
			}
			else
			{
				// Returns false only for an empty selection.
				return false;
			}
		}

		public boolean moveValidationsUp( int[ ] rows )
		{
			if ( ! ListUtil.canMoveUp( rows, getRowCount() ) )  return false;

			for( int i = 0; i < rows.length; i ++ )
			{
				// Swapping in ascending order moves a block up intact. With A at row 1 and B, C
				// selected at rows 2 and 3, the result is B, C, A in rows 1 to 3.
				swiftSubFieldValidations.swapValidations( rows[ i ], rows[ i ] - 1 );
			}
			fireTableDataChanged();
			if ( rows.length > 0 )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public boolean moveValidationsDown( int[] rows )
		{
			if ( ! ListUtil.canMoveDown( rows, getRowCount() ) )  return false;

			for( int i = rows.length - 1; i >= 0; i -- )
			{
				swiftSubFieldValidations.swapValidations( rows[ i ], rows[ i ] + 1 );
			}
			fireTableDataChanged();
			if ( rows.length > 0 )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public SwiftSubFieldValidation getSwiftSubFieldValidation( int index )
		{
			return (SwiftSubFieldValidation)swiftSubFieldValidations.getValidations().get( index );
		}

	}
	
	public static void main( String args[] )
	{
		
	}
	
	

}
