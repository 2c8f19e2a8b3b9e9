/*
 * Edits the renderer settings of a text-field form field: width, max length, custom lookup,
 * transform, read-only and password. setRendererProperties reads the field's TextFieldProperties
 * into the controls, fills the lookup choices from the form options, and keeps the properties
 * object. updateRendererProperties writes the controls back into that object, so it depends on the
 * load having run first. save returns true without writing anything itself.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.TextFieldProperties;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TextFieldRendererPanel extends RendererPanel{

	/**
	 * Properties object set by setRendererProperties and changed in place by
	 * updateRendererProperties.
	 */
	TextFieldProperties txtFldProperties = null;
	JPanel basePanel = new JPanel();
	JLabel widthLabel = new JLabel("Width");
	JIntegerTextField widthTextField = new JIntegerTextField(0, Integer.MAX_VALUE, 0);
	JLabel maxLengthLabel = new JLabel("Max Length");
 	JIntegerTextField maxLengthTextField = new JIntegerTextField(0, Integer.MAX_VALUE, 0);
	
	JPanel customTextPanel = new JPanel();
	
	JLabel customLookUpsLabel = new JLabel("Custom Lookup");
	JComboBox customLookUpsComboBox = new JComboBox();
	DefaultComboBoxModel customLookUpsComboBoxModel;
	
	/**
	 * First lookup entry; choosing it stores a null lookup name.
	 */
	private static final String NO_CUSTOM_LOOKUP = "None";
	
	JComboBox transformComboBox = new JComboBox(new String[]{"None","Uppercase","Lowercase"});

	JCheckBox readOnlyCheckBox = new JCheckBox();
	JCheckBox passwordCheckBox = new JCheckBox();
	
	public TextFieldRendererPanel(WebFormsTableFormatUI webFormsTableFormatUI){
		super(webFormsTableFormatUI);
		basePanel.setOpaque(false);
		readOnlyCheckBox.setOpaque(false);
		passwordCheckBox.setOpaque(false);
		initUI();
		
	}
	
	void initUI(){
		this.setLayout(new GridLayout(1,1));
		this.add(basePanel);

		// Left group in column 3 on rows 1 to 7, right group in column 7 on rows 1 to 5.
		double[][] tableLayoutInfo = {{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 25, TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 12},
     		 {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 12}};

		basePanel.setLayout(new TableLayout(tableLayoutInfo));
  		basePanel.add(rendererLabel,"1,1");
		basePanel.add(rendererComboBox,"3,1");

		basePanel.add(widthLabel,"1, 3");
		basePanel.add(widthTextField,"3, 3");

		basePanel.add(maxLengthLabel,"1, 5");
		basePanel.add(maxLengthTextField,"3,5");

		basePanel.add(customLookUpsLabel,"1, 7");
		basePanel.add(customLookUpsComboBox,"3,7");

		basePanel.add(new JLabel("Transform"), "5, 1");
		basePanel.add(transformComboBox, "7,1");


		basePanel.add(new JLabel("Read Only"), "5, 3");
		basePanel.add(readOnlyCheckBox, "7,3");

		basePanel.add(new JLabel("Password"), "5, 5");
		basePanel.add(passwordCheckBox, "7,5");

		// Each editable control is handed to the format UI's addModificationListener.
		webFormsTableFormatUI.addModificationListener(rendererComboBox);
		webFormsTableFormatUI.addModificationListener(widthTextField);
		webFormsTableFormatUI.addModificationListener(maxLengthTextField);
		webFormsTableFormatUI.addModificationListener(customLookUpsComboBox);
		webFormsTableFormatUI.addModificationListener(transformComboBox);
		webFormsTableFormatUI.addModificationListener(readOnlyCheckBox);
		webFormsTableFormatUI.addModificationListener(passwordCheckBox);
		
	}

	public boolean save(){
		  	return true;
	}

	public boolean checkValid(){
		return true;
	}
	public void setRendererProperties(){
		txtFldProperties = (TextFieldProperties)uiDataField.getFieldRendererProperties();
		widthTextField.setIntegerValue( txtFldProperties.getWidth());
		// A max length of -1 is shown as an empty field, and updateRendererProperties turns an
		// empty field back into -1.
		maxLengthTextField.setText(txtFldProperties.getMaxLength() == -1 ? "" : 
				txtFldProperties.getMaxLength() + "");
		//put combo box items for Custom Look ups..
		List customLookUpNames = webFormOptions.getCustomLookUpManager().getCustomLookUpNames();
		// Builds the choices with "None" first and the lookup names after it; for example ["A",
		// "B"] becomes ["None", "A", "B"].
		String[] names = new String[customLookUpNames.size() + 1];
		names[0] = NO_CUSTOM_LOOKUP;
		for(int i = 0; i < customLookUpNames.size(); ++i){
			names[i + 1] = (String)customLookUpNames.get(i);
		}
		customLookUpsComboBoxModel = new DefaultComboBoxModel(names);
		customLookUpsComboBox.setModel(customLookUpsComboBoxModel);
		
		//Set Current custom look up name...
		String customLookUpName = txtFldProperties.getCustomLookUpName();
		// A null stored lookup name selects "None".
		if(customLookUpName != null){
			customLookUpsComboBox.setSelectedItem(customLookUpName);
		}else{
			customLookUpsComboBox.setSelectedItem(NO_CUSTOM_LOOKUP);
		}

		// The transform is used as an index into the None, Uppercase, Lowercase entries.
		transformComboBox.setSelectedIndex(txtFldProperties.getTransform());
		readOnlyCheckBox.setSelected(txtFldProperties.isReadOnly());
		passwordCheckBox.setSelected(txtFldProperties.isPassword());
	}

	public boolean updateRendererProperties(){
		// A blank width is saved as 10; otherwise the digits in the field are parsed.
		if(!widthTextField.getText().equals("")){
			txtFldProperties.setWidth(Integer.parseInt(widthTextField.getText()));
		}else{
			txtFldProperties.setWidth(10);
		}

		if(!maxLengthTextField.getText().equals("")){
			txtFldProperties.setMaxLength(Integer.parseInt(maxLengthTextField.getText()));
		}else{
			txtFldProperties.setMaxLength(-1);
		}
		
		// "None" is saved as a null lookup name; any other entry is saved as its text.
		if(customLookUpsComboBox.getSelectedItem().equals(NO_CUSTOM_LOOKUP)){
			txtFldProperties.setCustomLookUpName(null);
		}else{
			txtFldProperties.setCustomLookUpName((String)customLookUpsComboBox.getSelectedItem());
		}
		
		txtFldProperties.setTransform(transformComboBox.getSelectedIndex());
		txtFldProperties.setReadOnly(readOnlyCheckBox.isSelected());
		txtFldProperties.setPassword(passwordCheckBox.isSelected());
		return true;
	}
	

}
