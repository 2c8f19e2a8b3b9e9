/*
 * Shows checkboxes for schema import choices: whether fixed attributes and fixed elements are
 * skipped, and how model groups are flattened. setDefaultValues copies flags from a DTDOptions and
 * its model reduction options into the checkboxes, and saveValues writes them back in the same
 * pairing. A caller loads the values, lets the user edit them, then saves into a DTDOptions.
 * checkValid and save both return true, and no setting reaches a DTDOptions until saveValues runs.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SchemaImportOptionsPanel extends BannerDialogPanel implements WizardPanel {
	JCheckBox ignoreFixedAttributesCheckBox = new JCheckBox( "Ignore Fixed Attributes" );
	JCheckBox ignoreFixedElementsCheckBox = new JCheckBox( "Ignore Fixed Elements" );
	JCheckBox flattenOptionalGroupCheckBox = new JCheckBox( "Flatten optional groups" );
	JCheckBox flattenChoiceCheckBox = new JCheckBox( "Flatten non-repeating choice groups" );
	JCheckBox allowNamedGroupFlattening = new JCheckBox("Allow named groups to be flattened (check for 4.x compatibility)");

	/**
	 * Tooltips are set after init; order does not matter, because the checkbox fields already
	 * exist and init only places them.
	 */
	public SchemaImportOptionsPanel() {
		init();
		flattenOptionalGroupCheckBox.setToolTipText("<html>Selecting this will flatten the following non-repeating groups <ul>" +
		"<li>Optional sequence model</li><li>Optional all model<li>Optional choice model (if flatten choice is also selected)" +
		"   </ul>All the fields inside the group are made optional.<br><br>Note that,<ul><li>Mandatory sequence groups are " +
		"always flattened.<li>Repeating groups are never flattened.</html>");

		flattenChoiceCheckBox.setToolTipText("<html>Selecting this will flatten the following non-repeating groups <ul>" +
		"<li>Choice model</ul>All the fields inside the group are made optional.");

		allowNamedGroupFlattening.setToolTipText("<html>Normally groups that are named in the schema are not flattened. " +
		"Selecting this will flatten named groups if other conditions are satisfied");

	}

	public void init() {
		// A 24-unit left margin, with the ignore panel in row 1 and the flatten panel in row 3.
		double tableLayoutInfo[][] = {{24, TableLayout.PREFERRED, 12}, {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}};
		TableLayout tableLayout = new TableLayout( tableLayoutInfo );
		this.setLayout( tableLayout );

		this.add( createIgnoreOptionsPanel(), "1,1" );
		this.add( createFlattenOptionsPanel(), "1,3" );
		this.setBanner( ImageUtils.getImage( "/images/xml.gif", this ), "Import Options",
			"Settings you make here allow you to control the elements/attributes that will be imported from the schema." );

	}

	/**
	 * Builds a new panel on each call around the shared checkbox fields. A component has one
	 * parent in Swing, so a second call would move those checkboxes out of the first panel.
	 */
	JPanel createIgnoreOptionsPanel() {
		JPanel ignorePanel = new JPanel();
		double tableLayoutInfo[][] = {{12, TableLayout.PREFERRED, 12}, {12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 12}};
		TableLayout panelTableLayout = new TableLayout( tableLayoutInfo );
		ignorePanel.setLayout( panelTableLayout );
		ignorePanel.add( ignoreFixedAttributesCheckBox, "1,1" );
		TitledBorder border = new TitledBorder( "Ignore Elements/Atrributes" );
		ignorePanel.setBorder( border );
		ignorePanel.add( ignoreFixedElementsCheckBox, "1,3" );
		return ignorePanel;
	}

	/**
	 * Same pattern as the ignore panel, with the three flattening checkboxes in rows 1, 3 and 5.
	 */
	JPanel createFlattenOptionsPanel() {
		JPanel flattenPanel = new JPanel();
		double tableLayoutInfo[][] = {{12, TableLayout.PREFERRED, 12}, {12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 12}};
		TableLayout panelTableLayout = new TableLayout( tableLayoutInfo );
		flattenPanel.setLayout( panelTableLayout );
		flattenPanel.add( flattenOptionalGroupCheckBox, "1,1" );
		TitledBorder border = new TitledBorder( "Flatten model groups" );
		flattenPanel.setBorder( border );
		flattenPanel.add( flattenChoiceCheckBox, "1,3" );
		flattenPanel.add( allowNamedGroupFlattening, "1,5" );
		return flattenPanel;
	}

	public boolean checkValid() {
		return true;
	}

	public boolean save() {
		return true;
	}

	public String getDisplayName() {
		return "Schema Import Options";
	}

	/**
	 * Expects both dtdOptions and its model reduction options to be non-null. No listeners link
	 * these checkboxes, so each flag loads independently; the flatten-choice box is not disabled
	 * when optional-group flattening is off.
	 */
	public void setDefaultValues( DTDOptions dtdOptions ) {
		ignoreFixedAttributesCheckBox.setSelected( dtdOptions.isIgnoreFixedAttributes() );
		ignoreFixedElementsCheckBox.setSelected( dtdOptions.isIgnoreFixedElements() );
		flattenChoiceCheckBox.setSelected( dtdOptions.getModelReductionOptions().isFlattenChoice() );
		flattenOptionalGroupCheckBox.setSelected( dtdOptions.getModelReductionOptions().isFlattenOptionalGroup() );
		allowNamedGroupFlattening.setSelected(dtdOptions.getModelReductionOptions().isAllowNamedGroupFlattening());
	}

	/**
	 * Mirrors setDefaultValues flag for flag. It writes into the objects returned by the getters,
	 * so the changes land in that same DTDOptions.
	 */
	public void saveValues( DTDOptions dtdOptions ) {
		dtdOptions.setIgnoreFixedAttributes( ignoreFixedAttributesCheckBox.isSelected() );
		dtdOptions.setIgnoreFixedElements( ignoreFixedElementsCheckBox.isSelected() );
		dtdOptions.getModelReductionOptions().setFlattenChoice( flattenChoiceCheckBox.isSelected() );
		dtdOptions.getModelReductionOptions().setFlattenOptionalGroup( flattenOptionalGroupCheckBox.isSelected() );
		dtdOptions.getModelReductionOptions().setAllowNamedGroupFlattening(allowNamedGroupFlattening.isSelected());
	}
}
