/*
 * Edits an AnchorProperties option through four radio buttons, laid out under Text and Path
 * separators, plus a Set as Default checkbox. The constructor builds the layout and groups the
 * radios, then calls fill() to select the radio that matches the current option. save() writes the
 * chosen radio's constant back into the same AnchorProperties object the panel was given, so that
 * object is changed in place and nothing is returned.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.DialogPanel;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class AnchorPropertiesPanel extends DialogPanel {

	JRadioButton matchesTextRadio = new JRadioButton("Matches");
	JRadioButton containsTextRadio = new JRadioButton("Contains");
	JRadioButton startWithTextTextRadio = new JRadioButton("Starts With");
	
	JRadioButton absolutePath = new JRadioButton("Absolute Path");
	
	JCheckBox setAsDefault = new JCheckBox("Set as Default");
	
	private AnchorProperties anchorProperties;
	public AnchorPropertiesPanel(AnchorProperties anchorProperties) {
		this.anchorProperties = anchorProperties;
		
		setHelpId("Anchor Properties");
		
		setLayout(new MigLayout());
		
		
		addSeparator(this, "Text");
		
		add(matchesTextRadio, "gap para");
		add(containsTextRadio, "gap para");
		add(startWithTextTextRadio, "gap para, wrap");
		
		addSeparator(this, "Path");
		
		add(absolutePath, "gap para, wrap");
		
		
		// One group spans both the Text and Path sections, so a text match and Absolute Path can
		// never be selected together.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(matchesTextRadio);
		buttonGroup.add(containsTextRadio);
		buttonGroup.add(startWithTextTextRadio);
		buttonGroup.add(absolutePath);
		
		addSeparator(this, "Defaults");
		add(setAsDefault, "gap para, wrap");
		
		fill();
	}

	/**
	 * Each constant is tested separately. An option outside the four constants leaves every radio
	 * unselected.
	 */
	private void fill() {
		int option = anchorProperties.getOption();
		if (option == AnchorProperties.ANCHOR_MATCHES_TEXT) {
			matchesTextRadio.setSelected(true);
		}
		
		if (option == AnchorProperties.ANCHOR_CONTAINS_TEXT) {
			containsTextRadio.setSelected(true);
		}
		
		if (option == AnchorProperties.ANCHOR_STARTS_WITH_TEXT) {
			startWithTextTextRadio.setSelected(true);
		}
		
		if (option == AnchorProperties.ANCHOR_ABSOLUTE_PATH) {
			absolutePath.setSelected(true);
		}
	}
	
	/**
	 * At most one radio is selected, so at most one setOption runs. If none is selected, the
	 * option keeps its old value. The method returns true in every case.
	 */
	public boolean save() {
		if (matchesTextRadio.isSelected()) {
			anchorProperties.setOption(AnchorProperties.ANCHOR_MATCHES_TEXT);
		}
		
		if (containsTextRadio.isSelected()) {
			anchorProperties.setOption(AnchorProperties.ANCHOR_CONTAINS_TEXT);
		}
		
		if (startWithTextTextRadio.isSelected()) {
			anchorProperties.setOption(AnchorProperties.ANCHOR_STARTS_WITH_TEXT);
		}
		
		if (absolutePath.isSelected()) {
			anchorProperties.setOption(AnchorProperties.ANCHOR_ABSOLUTE_PATH);
		}

		return true;
	}
	public boolean checkValid() throws IllegalStateException {
		
		return true;
	} 
	
	/**
	 * The checkbox state is not written into AnchorProperties by save(); it can only be read
	 * through this getter.
	 */
	public boolean isSetAsDefault() {
		return setAsDefault.isSelected();
	}
	
	

}
