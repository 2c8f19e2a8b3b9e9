/*
 * Shows the location path option of one FieldProperties object as two grouped radio buttons, with
 * a checkbox for making the choice the default. The constructor lays out the controls, then calls
 * fill to select the radio matching the current option. save writes the selected radio back to the
 * same object. isSetAsDefault only reports the checkbox, and the caller acts on it.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.DialogPanel;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Edits the location path option as used by FieldManager.setAsLocation: 1 is relative to anchor,
 * 10 is absolute.
 */
public class FieldPropertiesPanel extends DialogPanel {

	JRadioButton relativeRadio = new JRadioButton("Relative to Anchor");
	JRadioButton absoluteRadio = new JRadioButton("Absolute Path");
	JCheckBox setAsDefault = new JCheckBox("Set as Default");

	private FieldProperties fieldProperties;

	public FieldPropertiesPanel(FieldProperties fieldProperties) {
		this.fieldProperties = fieldProperties;
		setHelpId("Location Properties");
		setLayout(new MigLayout());
		addSeparator(this, "Path");
		add(relativeRadio, "gap para");
		add(absoluteRadio, "gap para, wrap");

		// Grouping makes selecting one radio clear the other, so at most one option can be chosen.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(relativeRadio);
		buttonGroup.add(absoluteRadio);
		addSeparator(this, "Defaults");
		add(setAsDefault, "gap para");
		// fill runs after the radios are grouped, so the initial selection also follows the
		// group's one-selection rule.
		fill();
	}

	/**
	 * Any other option value leaves both radios unselected, and save then keeps that value.
	 */
	private void fill() {
		int option = fieldProperties.getOption();
		if(option==FieldProperties.LOCATION_ABSOLUTE_PATH){
			absoluteRadio.setSelected(true);
		}
		if(option==FieldProperties.LOCATION_RELATIVE_TO_ANCHOR){
			relativeRadio.setSelected(true);
		}
	}
	
	public boolean isSetAsDefault(){
		return setAsDefault.isSelected();
	}
	
	public boolean save(){
		// With neither radio selected, both checks fail and the option keeps its earlier value.
		// The result is always true.
		if(absoluteRadio.isSelected()){
			fieldProperties.setOption(FieldProperties.LOCATION_ABSOLUTE_PATH);
		}
		if(relativeRadio.isSelected()){
			fieldProperties.setOption(FieldProperties.LOCATION_RELATIVE_TO_ANCHOR);
		}
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

}
