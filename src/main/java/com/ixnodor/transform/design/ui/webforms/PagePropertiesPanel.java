/*
 * Edits form-wide page options held by a WebFormOptions: whether a page title is shown, whether
 * the page number prefixes it, the title style, and the title and name of the first page. The
 * constructor builds the layout and then loads the options through setValues, which also keeps the
 * options object. getValues later writes the edited values back into that same object. The style
 * list is rebuilt from the options on every load and includes an Auto entry that maps to no style.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class PagePropertiesPanel extends DialogPanel {
	JLabel pageTitleLabel = new JLabel("Page Title");
	JTextField pageTitleTextField = new JTextField(10);
	
	JLabel pageNameLabel = new JLabel("Page Name");
	JTextField pageNameTextField = new JTextField(10);
	
	private JComboBox pageTitleStyleTextField = new JComboBox();
	
	JCheckBox showPageTitleCheck = new JCheckBox("Show Page Title");
	JCheckBox includePageNumberPrefixTitleCheck = new JCheckBox("Include Page number");
	
	/**
	 * Options object kept by setValues and written back by getValues; it is null until setValues
	 * runs.
	 */
	private WebFormOptions webFormOptions;
	
	public PagePropertiesPanel(WebFormOptions webFormOptions ){
		init();
		setValues(webFormOptions);
	}
	
	void init(){
		// An outer single column that fills the width holds the Page Title group on row 1 and the
		// First Page group on row 3.
		double[][] tableLayoutInfo = new double[][] {
			{12, TableLayout.FILL, 12},
			{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
		};
		
		setLayout(new TableLayout(tableLayoutInfo));
		
		JPanel pagePropertiesPanel = new JPanel();
		double pagePropertiesPanelTableLayoutInfo[][] = new double[][] {
				{5, TableLayout.PREFERRED, 10, TableLayout.FILL, 5},
				{0, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
		};
		pagePropertiesPanel.setLayout(new TableLayout(pagePropertiesPanelTableLayoutInfo));
		// The span "1,1,3,1" stretches each check box across both the label and editor columns,
		// since a check box carries its own caption.
		pagePropertiesPanel.add(showPageTitleCheck, "1,1,3,1");
		pagePropertiesPanel.add(includePageNumberPrefixTitleCheck, "1,3,3,3");
		
		pagePropertiesPanel.add(new JLabel("Page Title Style"), "1,5");
		pagePropertiesPanel.add(pageTitleStyleTextField, "3,5");
		
		pagePropertiesPanel.setBorder(new TitledBorder("Page Title"));

		JPanel firstPagePropertiesPanel = new JPanel();
		double fistPagePropertiesPanelTableLayoutInfo[][] = new double[][] {
				{5, TableLayout.PREFERRED, 12, TableLayout.FILL, 5},
				{0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
		};
		firstPagePropertiesPanel.setLayout(new TableLayout(fistPagePropertiesPanelTableLayoutInfo));
		firstPagePropertiesPanel.add(pageTitleLabel, "1,1");
		firstPagePropertiesPanel.add(pageTitleTextField, "3,1");
		
		firstPagePropertiesPanel.add(pageNameLabel, "1,3");
		firstPagePropertiesPanel.add(pageNameTextField, "3,3");
		
		firstPagePropertiesPanel.setBorder(new TitledBorder("First Page"));
		
		add(pagePropertiesPanel, "1,1");
		add(firstPagePropertiesPanel, "1,3");
		
	}
	
	void setValues(WebFormOptions webFormOptions){
		this.webFormOptions = webFormOptions;
		
		String pageTitle = webFormOptions.getPageTitle();		
		// An empty stored value leaves the field as it is rather than clearing it, so a repeated
		// setValues call with empty options keeps text from an earlier load.
		if(!StringUtils.isEmpty(pageTitle)){
			pageTitleTextField.setText(pageTitle);
		}
		
		String pageName = webFormOptions.getPageName();		
		if(!StringUtils.isEmpty(pageName)){
			pageNameTextField.setText(pageName);
		}
		
		showPageTitleCheck.setSelected(webFormOptions.isShowPageTitle());
		includePageNumberPrefixTitleCheck.setSelected(webFormOptions.isShowPagePrefix());
		
		Object[] withAuto = StylePropertiesPanel.getAllStylesWithAuto(webFormOptions);
		// A fresh model is set on each load so the list reflects the styles currently defined in
		// these options.
		pageTitleStyleTextField.setModel(new DefaultComboBoxModel(withAuto));		

		String pageTitleStyle = webFormOptions.getPageTitleStyle();		
		// With no stored style the model's default selection stands, which for a
		// DefaultComboBoxModel built from a non-empty array is its first item.
		if(!StringUtils.isEmpty(pageTitleStyle)){
			pageTitleStyleTextField.setSelectedItem(pageTitleStyle);
		}

	}
	
	/**
	 * Copies every widget value into the options kept by setValues, so it must follow a setValues
	 * call. Title and name are written trimmed, and an Auto style is written as null.
	 */
	void getValues(){
		webFormOptions.setPageTitle(getPageTitle());
		webFormOptions.setPageName(getPageName());
		webFormOptions.setPageTitleStyle(getPageTitleStyle());
		webFormOptions.setShowPageTitle(isShowPageTitle());			
		webFormOptions.setShowPageTitlePrefix(isShowPageTitlePrefix());
	}
	
	
	public String getPageName(){
		return pageNameTextField.getText().trim();
	}
	
	public String getPageTitle(){
		return pageTitleTextField.getText().trim();
	}
	
	public boolean checkValid() {
		boolean result = true;
		
		return result;
	}

	public boolean save() {
		boolean result = true;
		
		return result;
	}

	public String getPageTitleStyle(){
		String selectedLabelStyleItem = (String) pageTitleStyleTextField.getSelectedItem();

		// Auto means no explicit style and is reported as null, so the stored option stays unset.
		if(selectedLabelStyleItem.equals("Auto")){
			return null;
		}
		
		return selectedLabelStyleItem;
	}

	public boolean isShowPageTitle() {
		return showPageTitleCheck.isSelected();
	}
	
	public boolean isShowPageTitlePrefix() {
		return includePageNumberPrefixTitleCheck.isSelected();
	}
}
