/*
 * Edits the renderer settings of a text-area form field: width, rows, text transform and
 * read-only. setRendererProperties reads the field's TextAreaProperties into the controls and
 * keeps that object. save then writes the controls back into it through updateRendererProperties,
 * so the load must happen before the save.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.TextAreaProperties;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TextAreaRendererPanel extends RendererPanel{
	JPanel basePanel = new JPanel();
	JLabel widthLabel = new JLabel("Width");
	JLabel rowsLabel = new JLabel("Rows");
	
	JIntegerTextField widthTextField = new JIntegerTextField(0, Integer.MAX_VALUE, 0);
 	JIntegerTextField rowsTextField = new JIntegerTextField(0, Integer.MAX_VALUE, 0);
 	
 	JComboBox transformComboBox = new JComboBox(new String[]{"None","Uppercase","Lowercase"});
	JCheckBox readOnlyCheckBox = new JCheckBox();
	

	TextAreaProperties  txtAreaProperties = null;
	
	public TextAreaRendererPanel(WebFormsTableFormatUI webFormsTableFormatUI){
		super(webFormsTableFormatUI);
		basePanel.setOpaque(false);
		// Any exception while building the controls is printed and the panel is left partly built.
		try{
			initUI();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	void initUI(){

		this.setLayout(new GridLayout(1,1));
		this.add(basePanel);

     	// Renderer, width and rows go in column 3; transform and read-only go in column 7, with a
     	// 25-pixel gap between the two groups.
     	double[][] tableLayoutInfo = {{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 25, TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 12},
     		{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}};
				
		basePanel.setLayout(new TableLayout(tableLayoutInfo));
  		basePanel.add(rendererLabel,"1,1");
		basePanel.add(rendererComboBox,"3,1");

		basePanel.add(widthLabel,"1, 3");
		basePanel.add(widthTextField,"3, 3");

		basePanel.add(rowsLabel,"1, 5");
		basePanel.add(rowsTextField,"3, 5");

		basePanel.add(new JLabel("Transform"), "5, 1");
		basePanel.add(transformComboBox, "7,1");

		basePanel.add(new JLabel("Read Only"), "5, 3");
		basePanel.add(readOnlyCheckBox, "7,3");

		// Registers each control with the format UI so that edits can be reported as changes.
		webFormsTableFormatUI.addModificationListener(rendererComboBox);
		webFormsTableFormatUI.addModificationListener(widthTextField);
		webFormsTableFormatUI.addModificationListener(rowsTextField);
		webFormsTableFormatUI.addModificationListener(transformComboBox);
		webFormsTableFormatUI.addModificationListener(readOnlyCheckBox);

	}

	
	public boolean save(){
		return updateRendererProperties();
	}
	
	public boolean checkValid(){
		return true;
	}
	
	public void setRendererProperties(){
		txtAreaProperties = (TextAreaProperties)uiDataField.getFieldRendererProperties();
		widthTextField.setText(txtAreaProperties.getWidth() + "");
		rowsTextField.setText(txtAreaProperties.getRows() + "");
		// The stored transform is used as an index into None, Uppercase, Lowercase, so 0, 1 and 2
		// match that order.
		transformComboBox.setSelectedIndex(txtAreaProperties.getTransform());
		readOnlyCheckBox.setSelected(txtAreaProperties.isReadOnly());
	}

	public boolean updateRendererProperties(){
		// A blank width is saved as 10 and blank rows as 3. Otherwise the text is parsed, for
		// example "40" gives 40.
		if(!widthTextField.getText().equals("")){
			txtAreaProperties.setWidth(Integer.parseInt(widthTextField.getText()));
		}else{
			txtAreaProperties.setWidth(10);
		}

		if(!rowsTextField.getText().equals("")){
			txtAreaProperties.setRows(Integer.parseInt(rowsTextField.getText()));
		}else{
			txtAreaProperties.setRows(3);
		}

		txtAreaProperties.setTransform(transformComboBox.getSelectedIndex());
		txtAreaProperties.setReadOnly(readOnlyCheckBox.isSelected());
		return true;
	}
}
