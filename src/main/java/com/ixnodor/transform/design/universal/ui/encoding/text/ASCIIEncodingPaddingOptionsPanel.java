/*
 * Adds a padding selector at row 5 of the grid, below justification and terminator, and keeps it
 * in step with the padding of the ASCIIEncodingOption being edited. Its init runs from the base
 * constructor, and its model is installed after super returns. update writes the chosen padding
 * only when an option has been set.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

import javax.swing.DefaultComboBoxModel;

public class ASCIIEncodingPaddingOptionsPanel extends ASCIIEncodingOptionPanel {
	
	public ASCIIEncodingPaddingOptionsPanel ( JustificationOption [] justificationOptions
    		, PaddingOption [] paddingOptions
    		, String [] fieldTerminatorOptions 
    		) {
    	super(justificationOptions, fieldTerminatorOptions);
		// paddingOptionsComboBox already exists from the base class's field initializer, so only
		// its model is new here.
		paddingOptionsComboBoxModel = new DefaultComboBoxModel(paddingOptions);
		paddingOptionsComboBox.setModel(paddingOptionsComboBoxModel);
	}
	
	protected void init() {
		super.init();
		add(paddingLabel, "1,5");
		add(paddingOptionsComboBox, "3,5");
	}
   
   
   public void initParent() {
      super.initParent();
      universalFieldsFormatUI.addModificationListener(paddingOptionsComboBox);
   }

	public void setValues( UniversalDataField fld
								, EncodingOption fieldOption
								, boolean formatLevelOption
								)
   {
		super.setValues(fld, fieldOption, formatLevelOption);
   	// Any ASCIIEncodingOption works here; the subclasses narrow the cast further.
   	PaddingOption paddingOption = ((ASCIIEncodingOption)  fieldOption).getPadding();
   	paddingOptionsComboBox.setSelectedItem(paddingOption);
   }

   public void update() {
   	super.update();
		PaddingOption paddingOption = (PaddingOption) paddingOptionsComboBox.getSelectedItem();
		if( asciiEncodingOption != null ){
		   asciiEncodingOption.setPadding( paddingOption);
		}
	}


}
