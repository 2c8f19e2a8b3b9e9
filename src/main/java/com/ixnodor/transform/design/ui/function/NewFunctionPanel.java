/*
 * A dialog panel that asks for a new function's name and one function type. The caller passes
 * parallel arrays of type names and descriptions. Each type becomes a radio button with its
 * description beneath it. getSelectedFunctionIndex returns the chosen position in the names array,
 * and getFunctionName returns the trimmed name. checkValid and save always return true.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.TableLayout;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class NewFunctionPanel extends DialogPanel {

	JLabel functionNameLabel = new JLabel("Name");
	JTextField functionNameTextField = new JTextField(15);
	
	String[] functionNames;
	String[] functionDescriptions;
	ButtonGroup functionTypesButtonGroup = new ButtonGroup();
	
	public NewFunctionPanel(String[] functionNames, String[] functionDescriptions) {
		this.functionNames = functionNames;
		this.functionDescriptions = functionDescriptions;
		initUI();
		functionNameTextField.setRequestFocusEnabled(true);
		functionNameTextField.requestFocus();
	}
	
	public boolean checkValid() {
		return true;
	}
	
	public boolean save() {
		return true;
	}
	
	public void initUI() {
		// Column 1 is only 1 pixel wide. The name label and field sit in columns 3 and 5, and the
		// type panel spans columns 1 to 7 in fill row 3.
		double[][] tableLayoutInfo = {{12, 1, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},  //Columns
				  {17, TableLayout.PREFERRED, 10, TableLayout.FILL, 17
				  //Rows
				  }  
                };
		TableLayout tableLayout = new TableLayout(tableLayoutInfo);
		setLayout(tableLayout);
		add(functionNameLabel,"3,1");
		add(functionNameTextField,"5,1");
		JPanel functionTypesPanel = new JPanel();
		populateFunctionTypesPanel(functionTypesPanel);
		add(functionTypesPanel,"1,3,7,3");	
	}
	
	private void populateFunctionTypesPanel(JPanel functionTypesPanel) {

		// With no names, the panel gets no layout or border and stays empty.
		if( (functionNames == null) || (functionNames.length <= 0) ) 
			return;

		double[]  rowArray = getRowArray();
		// Columns 1 and 2 are 10 pixels each. A button spans columns 1 to 3, while its description
		// sits in column 3 alone, so descriptions are indented 20 pixels.
		double[][] panelTableLayoutInfo = {{12, 10, 10, TableLayout.PREFERRED, 12},  //Columns
				  rowArray
				  //Rows
				  }  ;

		functionTypesPanel.setLayout(new TableLayout(panelTableLayoutInfo));
		functionTypesPanel.setBorder(new TitledBorder("Type"));
		int nameIndex = 0;
		int descriptionIndex = 0;

		// even steps add a radio button, odd steps add its description below it
		for (int i = 0; i < functionNames.length*2; i++) {
			
			// j = 2i+1 maps step i to the i-th content row: steps 0, 1, 2 and 3 go to rows 1, 3, 5
			// and 7. These are the PREFERRED rows that getRowArray places at odd indices.
			int j = i + (i  +1);
			String row = String.valueOf(j);

			if ( (i % 2) == 0) {
				JRadioButton jRadioButton = new JRadioButton( functionNames[nameIndex]);
				// The first button starts selected, so whenever any types exist, the selected
				// index is never -1.
				if (nameIndex == 0)
					jRadioButton.setSelected(true);	
				functionTypesPanel.add(jRadioButton,"1," + row +",3,"+row  );
				functionTypesButtonGroup.add(jRadioButton);
				nameIndex ++;
			} else {
				JTextLabel label =  new JTextLabel( 1, 40 );
				// Descriptions are indexed in step with names, so the descriptions array needs at
				// least as many entries as names.
				label.setText(functionDescriptions[descriptionIndex]);
				functionTypesPanel.add(label,"3,"+row  );
				descriptionIndex++;
			} 
		}
		
	}
	
	/**
	 * Content rows get PREFERRED, and the first and last rows get 0. The gaps between them
	 * alternate 0 and 10, so each description sits directly under its button, with 10 pixels before the next
	 * button. For 2 names and 2 descriptions, count is 4 and the rows are
	 * [0,PREFERRED,0,PREFERRED,10,PREFERRED,0,PREFERRED,10,0].
	 */
	private double[] getRowArray(){
		
		int count =functionNames.length +functionDescriptions.length;
		boolean isSpaceBeforeLabel = true;
		
		double[] rowArray = new double[count*2 + 2];
		
		for (int i =0; i < rowArray.length; i++) {
			if (i==0 || i == rowArray.length - 1) {
				rowArray[i] = 0;
				continue;
			}
			
			if ( (i %2) == 0) {
				if (isSpaceBeforeLabel) {
					rowArray[i] = 0;
					isSpaceBeforeLabel = false;
				} else {
					rowArray[i] = 10;
					isSpaceBeforeLabel = true;
				}
			} else{
				rowArray[i] = TableLayout.PREFERRED; 
			}
		}
		return rowArray;
	}
	
	public String getFunctionName() {
		return functionNameTextField.getText().trim();
	}
	
	/**
	 * ButtonGroup enumerates buttons in the order they were added, which is the order of
	 * functionNames, so the count is that name's index. It returns -1 when no button is selected,
	 * for example when no names were given.
	 */
	public int getSelectedFunctionIndex() { 
		
		int selectedIndex = 0;
		Enumeration e = functionTypesButtonGroup.getElements();
		while (e.hasMoreElements()) {
			JRadioButton tempButton = (JRadioButton)e.nextElement();
			if (tempButton.isSelected() )
				return selectedIndex;
			selectedIndex ++;
		}
		return  -1;
	}
}
