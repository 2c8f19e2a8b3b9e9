/*
 * Edits the decimal text encoding settings of a field: decimal point style, sign, a format string
 * and whether exponent representation is allowed. These sit on top of the justification,
 * terminator and padding editors of the parent panels. setValues copies an option into the
 * widgets, and update writes them back into asciiEncodingOption, so update must follow setValues.
 * At format level the format text and exponent controls are hidden, and the decimal point selector
 * moves into the main grid.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingNumericOption;
import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.Sign;
import com.ixnodor.transform.swing.DefaultValueListCellRenderer;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ASCIIEncodingDecimalOptionsPanel extends ASCIIEncodingPaddingOptionsPanel {
	/**
	 * None of these fields has an initializer. init() assigns them while the superclass
	 * constructor runs, and an initializer here would run afterwards and replace those components
	 * with new, unplaced ones.
	 */
	DefaultComboBoxModel decimalPointOptionsComboBoxModel;
	JComboBox decimalPointOptionsComboBox;
	JLabel decimalPointOptionsLabel;

	DefaultComboBoxModel signOptionsComboBoxModel;

	JComboBox signOptionsComboBox;
	JLabel signOptionsLabel;
	
	JLabel formatLabel;
	JPanel formatPanel;
	JTextField formatTextField;
	
	JLabel expRepLabel;
	JCheckBox expRepCheckBox;

	public ASCIIEncodingDecimalOptionsPanel(JustificationOption[] justificationOptions,
						  DecimalPointOption[] decimalPointOptions,
						  PaddingOption[] paddingOptions,
						  String[] fieldTerminatorOptions
						  ) {
			super(justificationOptions, paddingOptions, fieldTerminatorOptions);
			// The combo box already exists here because the base constructor called this class's
			// init() before returning.
			decimalPointOptionsComboBoxModel = new DefaultComboBoxModel(decimalPointOptions);
			decimalPointOptionsComboBox.setModel( decimalPointOptionsComboBoxModel);
			
			justificationOptionsComboBoxModel = new DefaultComboBoxModel(justificationOptions);
			justificationOptionsComboBox.setModel(justificationOptionsComboBoxModel);
			
			// The sign list has the leading null entry, which the renderer set in init() shows as
			// "Default".
			signOptionsComboBoxModel = new DefaultComboBoxModel(ASCIIEncodingNumberOptionsPanel.signValues(true));
			signOptionsComboBox.setModel(signOptionsComboBoxModel);
	}

	
	protected void init() {
			super.init();
		decimalPointOptionsComboBox = new JComboBox( );
		decimalPointOptionsLabel= new JLabel("Decimal Point");

		signOptionsComboBox = new JComboBox( );
		signOptionsComboBox.setRenderer(new DefaultValueListCellRenderer("Default"));
		signOptionsLabel= new JLabel("Sign");
		
      formatLabel = new JLabel("Format");
      formatTextField = new JTextField(6);
      expRepLabel = new JLabel("Exp Rep");
      expRepCheckBox = new JCheckBox();


		formatPanel = new JPanel();
      // Sub-grid for formatPanel: content goes in columns 1, 3, 5 and 7 and in rows 1 and 3.
      // Column 3 is FILL, so the format field and the decimal point combo take the remaining
      // width.
      double panelTableLayoutInfo[][] =
         {
               { 0, TableLayout.PREFERRED, 10, TableLayout.FILL, 20, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0},   
			   { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}
         };
     formatPanel.setLayout(new TableLayout(panelTableLayoutInfo));

     formatPanel.add(formatLabel, "1,1");
     formatPanel.add(formatTextField, "3,1");
     expRepCheckBox.setOpaque(false);


     // The decimal point controls start inside formatPanel, and setValues checks this parent to
     // decide whether to move them.
     formatPanel.add(decimalPointOptionsLabel, "1,3");
     formatPanel.add(decimalPointOptionsComboBox, "3,3");
     formatPanel.setOpaque(false);
     formatPanel.add(expRepLabel, "5,3");
     formatPanel.add(expRepCheckBox, "7,3");


		// Row 7 of the inherited grid, the content row after padding at row 5.
		add(signOptionsLabel,"1,7");
		add(signOptionsComboBox,"3,7");
	}

	
   public void initParent() {
         super.initParent();
         universalFieldsFormatUI.addModificationListener(decimalPointOptionsComboBox);
         universalFieldsFormatUI.addModificationListener(signOptionsComboBox);
         universalFieldsFormatUI.addModificationListener(formatTextField);
       universalFieldsFormatUI.addModificationListener(expRepCheckBox);
   }
   

	public void setValues(UniversalDataField fld, EncodingOption fieldOption, boolean formatLevelOption) {
		super.setValues(fld,fieldOption, formatLevelOption);
		
		ASCIIEncodingDecimalOption decimalFieldOption = (ASCIIEncodingDecimalOption )fieldOption;
		DecimalPointOption decimalPointOption = decimalFieldOption.getDecimalPointOption();

		if (formatLevelOption) {
			// At format level the decimal point selector moves from the format panel to the main panel
			if (decimalPointOptionsLabel.getParent() == formatPanel ) {
				// Swing's add detaches the components from formatPanel, so the parent check makes
				// this a one-time move to row 9.
				add(decimalPointOptionsLabel, "1,9");
				add(decimalPointOptionsComboBox, "3,9");
			}
		}
		if (formatLevelOption) {
			formatPanel.setVisible(false);
			formatTextField.setText(decimalFieldOption.getFormat());
			expRepCheckBox.setSelected(decimalFieldOption.isAllowExpRepresentation());
		} else {
			 // Spans columns 5 to 7 and rows 5 to 7, under the parsed and serialized value
			 // editors. Adding it again on a later call moves it rather than duplicating it.
			 add(formatPanel, "5,5,7,7");
			 formatTextField.setText(decimalFieldOption.getFormat());
	       expRepCheckBox.setSelected(decimalFieldOption.isAllowExpRepresentation());
			 formatPanel.setVisible(true);
		}
		decimalPointOptionsComboBox.setSelectedItem(decimalPointOption);
		
		signOptionsComboBox.setSelectedItem(decimalFieldOption.getSign());
	}

	public void update() {
		super.update();
		DecimalPointOption decimalPointOption = (DecimalPointOption)decimalPointOptionsComboBox.getSelectedItem();
		// Needs a prior setValues with an ASCIIEncodingDecimalOption; otherwise these calls throw
		// ClassCastException or NullPointerException.
		ASCIIEncodingDecimalOption decimalOption = (ASCIIEncodingDecimalOption) asciiEncodingOption;
		decimalOption.setDecimalPointOption(decimalPointOption);
      // Trimmed, so a format typed as " 0.00 " is stored as "0.00".
      decimalOption.setFormat(formatTextField.getText().trim());
      decimalOption.setAllowExpRepresentation(expRepCheckBox.isSelected());

		Sign sign = (Sign) signOptionsComboBox.getSelectedItem();
		// The same option object, reached as ASCIIEncodingNumericOption, takes the sign; choosing
		// the "Default" entry stores null.
		ASCIIEncodingNumericOption numberOption = (ASCIIEncodingNumericOption) asciiEncodingOption;
		numberOption.setSign(sign);
	}
}
