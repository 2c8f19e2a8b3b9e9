/*
 * Edits one page break's layout settings: a column count chosen from Auto or 1 to 5, a
 * column-width string edited through a separate dialog, a page title and a page name. setValues
 * copies a UIPageBreak into the widgets, and callers read the edited values back through the
 * getters. Each editable widget is registered with the shared WebFormsTableFormatUI so that edits
 * count as design changes. The width dialog reports its own change explicitly because it alters no
 * widget.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PageBreakPositioningPropertiesPanel extends DialogPanel {
	JComboBox columnsCombo = new JComboBox(new String[] {"Auto", "1", "2", "3", "4", "5"});
	JTextField pageTitleTextField = new JTextField(20);
	private JTextField pageNameTextField = new JTextField(10);
	/**
	 * Width string kept outside any widget. setValues or the browse dialog sets it, and it is only
	 * returned while a fixed column count is selected.
	 */
	private String columnWidths;

	private WebFormsTableFormatUI webFormsTableFormatUI;
	
	public PageBreakPositioningPropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
		this.webFormsTableFormatUI = webFormsTableFormatUI;

		setOpaque(false);
		init();
	}

	void init(){
		// Columns and rows alternate 12/10-pixel gaps with preferred-size cells, so labels sit in
		// column 1 and editors in column 3 on rows 1, 3 and 5.
		double[][] tableLayoutInfo = new double[][] {
			{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
			{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
		};
		setLayout(new TableLayout(tableLayoutInfo));

		add(new JLabel("Number of Columns"), "1, 1");
		JButton columnsButton = new JButton("...");
		add(SwingUtils.createTextBrowseButtonPanel(columnsCombo, columnsButton), "3,1");

		columnsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Opens the width dialog for the current count, seeded with the last widths. A
				// null result is treated as cancel and leaves both the stored widths and the
				// modification state untouched.
				String widths = TableOptionsPanel.showColumnWidths(PageBreakPositioningPropertiesPanel.this, getNoOfColumns(), columnWidths);
				if(widths != null){
					columnWidths = widths;
					webFormsTableFormatUI.fireDesignElementModified();
				}
			}
		});
		
		add(new JLabel("Page Title"), "1, 3");
		add(pageTitleTextField, "3, 3");

		add(new JLabel("Page Name"), "1, 5");
		add(pageNameTextField, "3, 5");
		

		webFormsTableFormatUI.addModificationListener(columnsCombo);
		webFormsTableFormatUI.addModificationListener(pageTitleTextField);
		webFormsTableFormatUI.addModificationListener(pageNameTextField);
	}

	public void setValues(UIPageBreak uiPageBreak){
		// A specified column count of 0 means automatic and is shown as the Auto item; a count of
		// 3 selects the item "3".
		String pageBreakStr = (uiPageBreak.getSpecifiedColumns() == 0)?"Auto":Integer.toString(uiPageBreak.getSpecifiedColumns());
		columnsCombo.setSelectedItem(pageBreakStr);
		columnsCombo.setEnabled(uiPageBreak!=null);		

		pageTitleTextField.setText(uiPageBreak.getSpecifiedPageTitle());
		pageNameTextField.setText(uiPageBreak.getPageName());
		this.columnWidths = uiPageBreak.getColumnInfo().getColumnWidthStr();
	}

	public String getPageTitle(){
		return pageTitleTextField.getText().trim();
	}

	public String getPageName(){
		return pageNameTextField.getText().trim();
	}
	
	public String getColumnWidths(){
		// With Auto selected (count 0) widths don't apply, so null is returned even if a width
		// string was stored earlier.
		if(getNoOfColumns() > 0){
			return columnWidths;
		}

		return null;
	}

	public int getNoOfColumns(){
		return getNoOfColumns(columnsCombo);
	}
	
	public static int getNoOfColumns(JComboBox columnsCombo) {
		String noOfColumnsStr = (String)columnsCombo.getSelectedItem();
		
		int noOfColumns = 0;
		// Auto maps to 0. Any other item is parsed, and an item that fails to parse also leaves 0,
		// so callers treat both cases as automatic.
		if(noOfColumnsStr.equals("Auto")){
			noOfColumns = 0;
		}
		else{
			try{
				noOfColumns = Integer.parseInt(noOfColumnsStr);
			}
			catch(IllegalArgumentException e){

			}
		}

		return noOfColumns;
	}
	
	public boolean checkValid() {
		boolean result = true;
		
		return result;
	}

	public boolean save() {
		boolean result = true;
		
		return result;
	}

	
}
