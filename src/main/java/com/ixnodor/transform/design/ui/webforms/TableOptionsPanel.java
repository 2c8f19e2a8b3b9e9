/*
 * Edits the layout settings of a web form's table: overall width in pixels or percent, column
 * count and widths, cell padding, cell spacing, border size and style. setValues loads a
 * UITableInfo into the controls and keeps a reference to it, and getValues later writes the
 * controls back into that same object, so setValues must run first. Column widths are held as a
 * string outside any control and change only through the Width... dialog.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UITableInfo;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Swing panel that copies the table settings into its controls and back again; it does not own the
 * UITableInfo it edits.
 */
public class TableOptionsPanel extends JPanel{
	JLabel formWidthLabel = new JLabel("Width");
	JTextField formWidthTextField = new JTextField(10);
	JRadioButton formWidthInPixelsRadioButton = new JRadioButton("In pixels");
	JRadioButton formWidthInPercentRadioButton = new JRadioButton("In percent");
	ButtonGroup formWidthButtonGroup = new ButtonGroup();
	
	JLabel columnsLabel = new JLabel("Columns");
	JSpinner columnsTextField = new JSpinner(new SpinnerNumberModel(1, 0, 20, 1));
	JComboBox formTableStyleTextField = new JComboBox();
	private JSpinner cellPaddingField = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
	private JSpinner cellSpacingField = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
	private JSpinner borderSizeField = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
	/**
	 * Column widths as one string, loaded in setValues and replaced only when the dialog returns a
	 * non-null result.
	 */
	private String columnWidths;
	private UITableInfo tableInfo;

	public TableOptionsPanel(){		
		init();
	}
	
	void init(){
		
		JPanel pan3 = new JPanel();
		// Lays out the label, text box and radio buttons in columns 1, 3 and 5, with both radio
		// buttons in column 5 on rows 1 and 3.
		double formWidthPanelTableLayoutInfo[][] = {{0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}, {0, TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 0}};
		pan3.setLayout(new TableLayout(formWidthPanelTableLayoutInfo));
		pan3.add(formWidthLabel,"1,1");
		pan3.add(formWidthTextField,"3,1,l,c");
		pan3.add(formWidthInPixelsRadioButton,"5,1");
		pan3.add(formWidthInPercentRadioButton,"5,3");
		formWidthButtonGroup.add(formWidthInPixelsRadioButton);
		formWidthButtonGroup.add(formWidthInPercentRadioButton);
		
	
		JButton columnsButton = new JButton("Width...");
		// Opens the widths dialog filled with the current string, so the user edits the existing
		// value; a null result (cancel) keeps the old widths.
		columnsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String widths = showColumnWidths(TableOptionsPanel.this,
						getNoOfColumns(), columnWidths);
				if(widths != null){
					columnWidths = widths;
				}
			}
		});
		// Controls sit in column 3 on the odd rows 1 to 11, with 10-pixel gaps between rows and
		// 12-pixel margins.
		double[][] tableoptionsLayoutInfo = {{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
		   {12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, 12.00}};
		this.setLayout(new TableLayout(tableoptionsLayoutInfo));
		this.add(pan3,"1,1,3,1");
		this.add(new JLabel("Columns"),				"1,3,l,c ");
		this.add(SwingUtils.createTextBrowseButtonPanel(columnsTextField, columnsButton),	"3,3,l,c");
		this.add(new JLabel("Cell Padding"),				"1,5");
		this.add(cellPaddingField,																	"3,5,l,c");
		this.add(new JLabel("Cell Spacing"),				"1,7");
		this.add(cellSpacingField,	"3,7,l,c");
		this.add(new JLabel("Border Size"),				"1,9");
		this.add(borderSizeField,																	"3,9,l,c");
		this.add(new JLabel("Style"),				"1,11");
		this.add(formTableStyleTextField,														"3,11");
		this.setBorder(new TitledBorder("Form Table"));
	}
	
	void setValues(UITableInfo tableInfo,
			WebFormOptions webFormOptions){
		this.tableInfo = tableInfo;
		
		// Set No of Columns.
		int noOfColumns = tableInfo.getNoOfColumns();
		// A stored count of zero is shown as one column, although the spinner itself allows 0 to
		// 20.
		if(noOfColumns == 0){
			++noOfColumns;
		}
		columnsTextField.setValue(new Integer(noOfColumns));

		// Set Percentage option for FormTable Width..
		boolean formWidthInPixels = tableInfo.isFormWidthInPixels();
		if(formWidthInPixels){
			formWidthInPixelsRadioButton.setSelected(true);
		}else{
			formWidthInPercentRadioButton.setSelected(true);
		}

		// Set Width of the Form Table..
		if(tableInfo.getFormWidth() != 0){
			formWidthTextField.setText(String.valueOf(tableInfo.getFormWidth()));
		}
		
		// Set Column Widths...
		columnWidths = tableInfo.getColumnInfo().getColumnWidthStr();
		

		// Set the Table Style...
		Object[] withAuto = StylePropertiesPanel.getAllStylesWithAuto(webFormOptions);
		formTableStyleTextField.setModel(new DefaultComboBoxModel(withAuto));
		String formTableStyle = tableInfo.getStyle();
		// An empty or null style keeps the selection the new combo model starts with.
		if(!StringUtils.isEmpty(formTableStyle)){
			formTableStyleTextField.setSelectedItem(formTableStyle);
		}
		cellSpacingField.setValue(new Integer(tableInfo.getCellSpacing()));
		cellPaddingField.setValue(new Integer(tableInfo.getCellPadding()));
		borderSizeField.setValue(new Integer(tableInfo.getBorderSize()));
	}
	
	/**
	 * Writes every control into the tableInfo given to setValues.
	 */
	void getValues(){

		tableInfo.setStyle(getFormTableStyle());

		tableInfo.setFormWidthInPixels(isFormWidthInPixes());

		tableInfo.setFormWidth(getFormWidth());

		tableInfo.setColumnWidths(getColumnWidths());

		// If reading the column count fails, an error dialog appears and the count stays
		// unchanged, but the fields after it are still saved.
		try{
			tableInfo.setNoOfColumns(getNoOfColumns());
		}catch(NumberFormatException e){
			DetailMessagePane.showDetailErrorMessage(this, 
					"Illegal value for number of columns", e);
		}
		
		tableInfo.setCellSpacing( (Integer)cellSpacingField.getValue() );
		tableInfo.setCellPadding( (Integer)cellPaddingField.getValue() );
		tableInfo.setBorderSize( (Integer)borderSizeField.getValue() );
	}
	
	public int getNoOfColumns(){
		return (Integer)columnsTextField.getValue();
	}
	
	public String getFormTableStyle(){
		String selectedLabelStyleItem = (String)formTableStyleTextField.getSelectedItem();
		// The "Auto" entry is stored as null, meaning no explicit style.
		if(selectedLabelStyleItem.equals("Auto")){
			return null;
		}else{
			return (selectedLabelStyleItem);
		}
	}

	public boolean isFormWidthInPixes(){
		return formWidthInPixelsRadioButton.isSelected();
	}

	/**
	 * Blank text gives 0, and so does text that does not parse, because NumberFormatException is
	 * an IllegalArgumentException; for example " 80 " gives 80 and "80%" gives 0.
	 */
	public int getFormWidth(){
		int formWidth = 0;

			String formWidthStr = formWidthTextField.getText();
			if(!StringUtils.isEmpty(formWidthStr)){
				try {
					formWidth = Integer.parseInt(formWidthStr.trim());
				} catch (IllegalArgumentException e) {
					// Ignore
				}
			}

		return formWidth;
	}
	
	public String getColumnWidths(){
		return columnWidths;
	}

	/**
	 * Returns the text the user entered, or null if the dialog was cancelled. The columnCount
	 * argument is not read here.
	 */
	public static String showColumnWidths(Component parent,
			int columnCount, String columnWidths) {
		String widths = (String)JOptionPaneExt.showInputDialog(parent, 
		   "Column Widths", "Enter Column Width", 
		   "Applying Default Form Options", JOptionPane.QUESTION_MESSAGE, 
		   null, null, columnWidths);
		return widths;
	}
	
	
	/**
	 * Returns true for blank text or any whole number after trimming; other text such as "wide"
	 * throws IllegalStateException that includes the text, instead of returning false.
	 */
	public boolean checkValid(){
		String formWidthStr = formWidthTextField.getText();
		try{
			if (!StringUtils.isEmpty(formWidthStr)) {
				Integer.parseInt(formWidthStr.trim());
			
			}
			return true;
		}catch (Exception e){
			throw new IllegalStateException("Illegal value for form width '" +
	        		formWidthStr + "'");
		}
	}

	public boolean save(){
		return true;
	}
}
