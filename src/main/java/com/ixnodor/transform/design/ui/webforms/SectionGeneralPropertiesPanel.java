/*
 * Edits the general settings of a field-group section: whether its header is shown, the header
 * label, an icon chosen from a supplied image list, and two yes/no/default options for collapsing
 * and for separating repeated instances. setValues loads a section and its image list into the
 * widgets and decides which of them can be edited; the getters then read the current choices back.
 * Each editor is registered with the shared WebFormsTableFormatUI so changes count as design
 * modifications. The header label field is enabled only while the header check box is selected.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.design.webforms.YesNoDefaultOption;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class SectionGeneralPropertiesPanel extends DialogPanel{

    /**
     * Empty caption, because the visible text comes from showSectionHeaderLabel in the column
     * beside it.
     */
    JCheckBox showSectionHeaderCheckBox = new JCheckBox("");
    JLabel showSectionHeaderLabel = new JLabel("Show Section Header");
    JLabel sectionHeaderLabel = new JLabel("Section Label");
    JTextField sectionHeaderLabelTextField = new JTextField(20);
    JLabel sectionIconLabel = new JLabel("Icon");
    JComboBox sectionIconCombo = new JComboBox();
    
    /**
     * Both option combos list every YesNoDefaultOption value, which is why their selections can be
     * read back by casting to that type.
     */
    JComboBoxExt collapsibleCombo = new JComboBoxExt(new DefaultComboBoxModel(YesNoDefaultOption.values()));
    JComboBoxExt instanceSeparatorCombo  = new JComboBoxExt(new DefaultComboBoxModel(YesNoDefaultOption.values()));

	private WebFormsTableFormatUI webFormsTableFormatUI;
	
	public SectionGeneralPropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
		this.webFormsTableFormatUI = webFormsTableFormatUI;
		
		setOpaque(false);
		showSectionHeaderCheckBox.setOpaque(false);
		
		init();
	}

	void init(){
		// Two label/editor column pairs (1/3 and 7/9) are separated by column 5, which holds a
		// vertical divider.
		double[][] tableLayoutInfo = new double[][] {
				//			1		3		5		7		9
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 	10, TableLayout.PREFERRED, 12},
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 	12}
			};
		setLayout(new TableLayout(tableLayoutInfo));
		
		add(showSectionHeaderLabel, "1, 1");
		add(showSectionHeaderCheckBox, "3, 1");

		add(sectionHeaderLabel, "1, 3");
		add(sectionHeaderLabelTextField, "3, 3");
		
		add(sectionIconLabel, "1, 5");
		add(sectionIconCombo, "3, 5");
		
		// The span "5, 0, 5,6" runs the line from the top margin row through the last content row.
		add(new SimpleLine(UIManager.getColor("Line.color"), 1), "5, 0, 5,6");
		
		add(new JLabel("Collapsible"), "7, 1");
		add(collapsibleCombo, "9, 1");

		add(new JLabel("Separate Section Instances"), "7, 3");
		add(instanceSeparatorCombo, "9, 3");
		
		collapsibleCombo.setMinimumWidth(65);
		instanceSeparatorCombo.setMinimumWidth(65);
		
		showSectionHeaderCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only user clicks reach this listener. setValues enables the field itself because
				// setSelected fires no action event.
				sectionHeaderLabelTextField.setEnabled(showSectionHeaderCheckBox.isSelected());
			}			
		});

		webFormsTableFormatUI.addModificationListener(showSectionHeaderCheckBox);
		webFormsTableFormatUI.addModificationListener(sectionHeaderLabelTextField);
		webFormsTableFormatUI.addModificationListener(sectionIconCombo);
		webFormsTableFormatUI.addModificationListener(collapsibleCombo);
		webFormsTableFormatUI.addModificationListener(instanceSeparatorCombo);
		
	}

	public void setValues(UIFieldGroupBase uiDataSection, List images){
		String sectionHeaderLabel = uiDataSection.getSectionHeaderLabel();
		sectionHeaderLabelTextField.setText(sectionHeaderLabel);
		sectionHeaderLabelTextField.setCaretPosition(0);

		boolean showSectionHeader = uiDataSection.isShowSectionHeader();
		showSectionHeaderCheckBox.setSelected(showSectionHeader);

		// A repeating section's header setting is fixed: the check box shows the stored value but
		// cannot be changed.
		if(uiDataSection.isRepeating()){
			showSectionHeaderCheckBox.setEnabled(false);
		}
		else{
			showSectionHeaderCheckBox.setEnabled(true);
		}
		
		if(showSectionHeader){
			sectionHeaderLabelTextField.setEnabled(true);
		}
		else{
			sectionHeaderLabelTextField.setEnabled(false);
		}

		setImageModel(images);
		// This runs after the model is replaced so the name is matched against the new list. The
		// combo is not editable, so a name missing from the list is rejected and the blank first
		// entry stays selected.
		sectionIconCombo.setSelectedItem(uiDataSection.getImageName());

		collapsibleCombo.setSelectedItem(uiDataSection.getSpecifiedCollapsibleOption());

		instanceSeparatorCombo.setSelectedItem(uiDataSection.getSpecifiedSectionInstanceSeparator());
	}

	private void setImageModel(List images) {
		Vector imageVector = new Vector();
		// The leading empty entry stands for no icon and is the item the new model selects first.
		imageVector.add("");
		imageVector.addAll(images);
		
		sectionIconCombo.setModel(new DefaultComboBoxModel(imageVector));
	}

	public boolean isShowSectionHeader() {
		return showSectionHeaderCheckBox.isSelected();
	}

	public String getSectionHeaderLabel() {
		return sectionHeaderLabelTextField.getText().trim();
	}

	public YesNoDefaultOption getCollapsibleOption(){
		// This cast holds because the combo's model was built only from YesNoDefaultOption values.
		return (YesNoDefaultOption)collapsibleCombo.getSelectedItem();
	}

	public YesNoDefaultOption geSectionInstanceSeparator(){
		return (YesNoDefaultOption)instanceSeparatorCombo.getSelectedItem();
	}

	public String getImageName() {
		// Returns the empty string when the blank no-icon entry is chosen.
		return (String)sectionIconCombo.getSelectedItem();
	}
	

	public boolean save() {
		return true;
	}

	public boolean checkValid() {
		return true;
	}

	
}
