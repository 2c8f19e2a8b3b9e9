/*
 * Base editor for the text encoding settings of a field: justification, an editable terminator
 * combo and, when a field is given, parsed and serialized value formula fields. The argument
 * constructor calls init() before its own body, so subclass init overrides run first and place
 * their components on the grid defined by setTableLayout. Subclasses install their combo models
 * after super returns. setValues stores the field and option and fills the widgets, while update
 * and save copy the widget values back into the field's value option and the encoding option.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.ui.table.FormulaTextField;
import com.ixnodor.transform.design.universal.FieldValueOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingOptionPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ASCIIEncodingOptionPanel extends EncodingOptionPanel
		implements FormulaDesignContextProvider {
	
	DefaultComboBoxModel justificationOptionsComboBoxModel;
	/**
	 * Initialized at declaration, which Java runs before this class's constructor body calls
	 * init(), so these components exist when init places them.
	 */
	JComboBox justificationOptionsComboBox = new JComboBox();
	JLabel justificationLabel = new JLabel("Justification");
	
	DefaultComboBoxModel paddingOptionsComboBoxModel;

	JComboBoxExt paddingOptionsComboBox = new JComboBoxExt();
	JLabel paddingLabel = new JLabel("Padding");

	ASCIIEncodingOption asciiEncodingOption;
	JLabel fieldTerminatorLabel = new JLabel("Terminator");
	JComboBoxExt fieldTerminatorOptionsComboBox = new JComboBoxExt();
	DefaultComboBoxModel fieldTerminatorOptionsComboBoxModel;
	
	boolean formatLevelOption;
	
	FormulaTextField parsedValueTextField = new FormulaTextField(1,45,this);
	FormulaTextField serializedValueTextField = new FormulaTextField(1,45,this);
	JLabel parsedValueLabel = new JLabel("Parsed Value ");
	JLabel serializedValueLabel = new JLabel("Serialized Value ");
	/**
	 * The field last passed to setValues. A null value hides the value editors and leaves formulas
	 * without a root format.
	 */
	private UniversalDataField fld;
	
	/**
	 * Does not call init() and sets no models, so the grid is not laid out and no components are
	 * added.
	 */
	public ASCIIEncodingOptionPanel () {
		
	}

	public ASCIIEncodingOptionPanel(JustificationOption [] justificationOptions
														,String [] fieldTerminatorOptions) {
		// Virtual call: for a subclass, this runs the subclass's init before the subclass
		// constructor continues.
		init();
		justificationOptionsComboBoxModel = new DefaultComboBoxModel(justificationOptions);
		justificationOptionsComboBox.setModel(justificationOptionsComboBoxModel);

		fieldTerminatorOptionsComboBoxModel = new DefaultComboBoxModel(fieldTerminatorOptions);
		fieldTerminatorOptionsComboBox.setModel(fieldTerminatorOptionsComboBoxModel);
	}
	
	public FormulaDesignContext getFormulaDesignContext() {
	    // Builds a fresh context on each call, using the field's root format for both formats, or
	    // null for both when no field is set. The three local variables $record, $entity and $text
	    // are registered on it.
	    FormulaDesignContext formulaDesignContext = new FormulaDesignContext(getDataFormat(),getDataFormat());
	    if(fld != null) {
	    	formulaDesignContext.setDefaultField(fld);
	    }
	    formulaDesignContext.addLocalVariable("$record", Object.class);
	    formulaDesignContext.addLocalVariable("$entity", Object.class);
    	formulaDesignContext.addLocalVariable("$text", FormulaTypeConstants.STRING_TYPE);
	    return formulaDesignContext;

	}
	
	public void initParent() {
		super.initParent();
		universalFieldsFormatUI.addModificationListener(justificationOptionsComboBox);
		universalFieldsFormatUI.addModificationListener(paddingOptionsComboBox);
		universalFieldsFormatUI.addModificationListener(fieldTerminatorOptionsComboBox);
		universalFieldsFormatUI.addModificationListener(parsedValueTextField);
		universalFieldsFormatUI.addModificationListener(serializedValueTextField);

	}
	
	private DataFormat getDataFormat(){
	    if(fld != null){
	      return fld.getRootFormat();
	    }
	    return null;
	 }
	
	protected final void setTableLayout() {
		// Nine columns and thirteen rows: odd indices hold preferred-size content, even indices
		// are 10-pixel gaps, and the outer margins are 12. For example, cell "1,5" is the label
		// column of the third content row.
		double [][]tableLayoutInfo = {{ 12,
														TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 12}
												,   {12,
														TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 10,
														 TableLayout.PREFERRED, 10,
														TableLayout.PREFERRED, 12
														}};
		setLayout(new TableLayout(tableLayoutInfo));
	}

	protected void init() {
		// Enabled once here, because init runs only from the constructor.
		FormulaEditorHelper.enableFormulaSupport(parsedValueTextField, this);
		FormulaEditorHelper.enableFormulaSupport(serializedValueTextField, this);
		
		setTableLayout();

		add(justificationLabel, "1,1");
		add(justificationOptionsComboBox, "3,1");
		
		add(fieldTerminatorLabel, "1,3");
		add(fieldTerminatorOptionsComboBox, "3,3");
		// Editable, so a terminator can be typed as well as picked; update reads it with
		// getSelectedText.
		fieldTerminatorOptionsComboBox.setEditable(true);
	}
	
	public void setValues( UniversalDataField fld
							 , EncodingOption encodingOption
							 , boolean formatLevelOption
							 ) {
		asciiEncodingOption = (ASCIIEncodingOption) encodingOption;
		this.fld = fld;
		if( fld != null ){
			// Each editor gets its own context built from the new field, so formulas resolve
			// against that field's root format.
			parsedValueTextField.setFormulaDesignContext(getFormulaDesignContext());
			serializedValueTextField.setFormulaDesignContext(getFormulaDesignContext());
			FieldValueOption valueOption = fld.getFieldValueOption();
			parsedValueTextField.setText(valueOption.getParsedValue());
			serializedValueTextField.setText(valueOption.getSerializedValue());
			// The value editors join the grid on the first call that has a field and stay there;
			// later calls only change their visibility.
			if(parsedValueLabel.getParent() == null ){
				//Add values.
				add(parsedValueLabel, "5, 1");
				add(parsedValueTextField, "7, 1");
				add(serializedValueLabel, "5, 3");
				add(serializedValueTextField, "7, 3");
			}
			// Shown only when the field is not a UniversalFillerField; a filler field, like a null
			// field, hides all four value components.
			showParsedValue(! (fld instanceof UniversalFillerField));
		} else {
			showParsedValue(false);
		}
		this.formatLevelOption= formatLevelOption;

		JustificationOption justification = asciiEncodingOption.getJustification();
		justificationOptionsComboBox.setSelectedItem(justification);
		fieldTerminatorOptionsComboBox.setSelectedItem(asciiEncodingOption.getFieldTerminator());
	}
	
	private void showParsedValue(boolean show){
		parsedValueTextField.setVisible(show);
		parsedValueLabel.setVisible(show);
		serializedValueTextField.setVisible(show);
		serializedValueLabel.setVisible(show);
	}

	public void update() {
		JustificationOption justification = (JustificationOption) justificationOptionsComboBox.getSelectedItem();
		String fieldTerminator = fieldTerminatorOptionsComboBox.getSelectedText();
		// Parsed and serialized text is stored untrimmed, and only when a field was set.
		if (fld != null){
			FieldValueOption valueOption = fld.getFieldValueOption();
			valueOption.setParsedValue(parsedValueTextField.getText());
			valueOption.setSerializedValue(serializedValueTextField.getText());
		}
		// Subclasses reach this method first through super.update(); the option writes are skipped
		// when no option has been set.
		if ( asciiEncodingOption != null ){
			asciiEncodingOption.setJustification(justification);
			asciiEncodingOption.setFieldTerminator(fieldTerminator);
		}
	 }
	
	public boolean save() {
		// Always returns true; a failure inside update propagates as an exception instead.
		update();
	    return true;
	}

}
