/*
 * Edits how one field group section is positioned: its subfield indent, whether a custom section
 * layout is used, the column count with optional column widths, and a custom layout style.
 * setValues loads a UIFieldGroupBase into the controls, and the edited state is read back through
 * the getters, since save stores nothing. The custom-layout check box drives enableDisable, which
 * enables the column and layout-style controls only while it is ticked. Each editable control is
 * also handed to the table-format UI through addModificationListener.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.design.webforms.WebFormHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SectionPositioningPropertiesPanel extends DialogPanel {

	 JLabel indentSubFieldsLabel = new JLabel("Indent Subfields");
	 DefaultComboBoxModel indentSubFieldsComboBoxModel=
		    new DefaultComboBoxModel(WebFormHelper.indentSubFieldsOptions);
	 JComboBox indentSubFieldsComboBox = new JComboBox(indentSubFieldsComboBoxModel);

	 JLabel customSectionLayoutLabel = new JLabel("Custom Section Layout");
	 JCheckBox customSectionLayoutCheckBox= new JCheckBox();

	 JLabel columnsLabel= new JLabel("Number Of Columns");
	 /**
	  * Entries are Auto, then 1 to 5; setValues shows a stored count of 0 as Auto, and
	  * getNoOfColumns turns the selection back into a number.
	  */
	 JComboBoxExt columnsTextField = new JComboBoxExt(new String[]{"Auto", "1", "2", "3", "4", "5"});

	 JComboBox customLayoutStyleCombo = new JComboBox();
	 
	 /**
	  * Width string for the columns, seeded from the section's column info in setValues and
	  * replaced only by a non-null result of the widths dialog; no control displays it.
	  */
	 private String columnWidths;
	 
	 private WebFormsTableFormatUI webFormsTableFormatUI;
	 
	 
	 public SectionPositioningPropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI){
		this.webFormsTableFormatUI = webFormsTableFormatUI;
		setOpaque(false);
		customSectionLayoutCheckBox.setOpaque(false);
	 	init();
	}

   void init(){
    	// Columns alternate 12, 10 and 20 pixel gaps with preferred-size cells, so content sits at
    	// odd indices 1, 3, 5 and 7; rows follow the same scheme, with content at 1, 3 and 5.
    	double[][] tableLayoutInfo = { {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,20,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},
				   {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
    	setLayout(new TableLayout(tableLayoutInfo));

			add(indentSubFieldsLabel , "1,1");
		    add(indentSubFieldsComboBox, "3,1");
		    add(customSectionLayoutCheckBox,"3,3");
			add(customSectionLayoutLabel, "1,3");
			add(columnsLabel, "1,5");
			
			JButton columnsButton = new JButton("...");			
			add(SwingUtils.createTextBrowseButtonPanel(columnsTextField, columnsButton),"3,5");
			columnsButton.addActionListener( new ActionListener(){
				public void actionPerformed(ActionEvent e){					
					// The dialog gets the current column count and widths; a null return leaves
					// columnWidths unchanged and fires no modification.
					String widths = TableOptionsPanel.showColumnWidths(SectionPositioningPropertiesPanel.this, getNoOfColumns(), columnWidths);
					if(widths != null){
						columnWidths = widths;		
						// The widths live only in this field, not in a registered control, so the
						// modification is fired directly.
						webFormsTableFormatUI.fireDesignElementModified();
					}
				}
			});			
			columnsTextField.setMinimumWidth(60);
			add(new JLabel("Custom Layout"), "5,1");
			add(customLayoutStyleCombo, "7,1");
			initHooks();
			webFormsTableFormatUI.addModificationListener(indentSubFieldsComboBox);
			webFormsTableFormatUI.addModificationListener(customSectionLayoutCheckBox);
			webFormsTableFormatUI.addModificationListener(columnsTextField);
			webFormsTableFormatUI.addModificationListener(customLayoutStyleCombo);
			webFormsTableFormatUI.addModificationListener(columnsTextField);
   	 }
  
    
    /**
     * Keeps the column and layout-style controls in step with the check box whenever its state
     * flips.
     */
    void initHooks(){
    	 customSectionLayoutCheckBox.addItemListener(new ItemListener(){
   	    	 public void itemStateChanged(ItemEvent ie){
   	    	 	enableDisable();
   	    	 }
   	    });
    }
    
    void enableDisable(){
    	if(customSectionLayoutCheckBox.isSelected()){
    		columnsTextField.setEnabled(true);
    		customLayoutStyleCombo.setEnabled(true);
    	}else{
    		columnsTextField.setEnabled(false);
    		customLayoutStyleCombo.setEnabled(false);
    	}
	}
    
    
	/**
	 * Writes nothing and always reports success; the edited state is exposed only through the
	 * getters.
	 */
	public boolean save(){
	    return true;
		
	}
	
	/**
	 * Rebuilds the layout-style choices first, because the stored style is then selected by name
	 * and must match one of them: the list is Default plus Grid for a repeating section, or
	 * Default plus Field Group otherwise.
	 */
	public void setValues(UIFieldGroupBase uiDataSection){
		Vector customLayoutStyleList = new Vector();
		customLayoutStyleList.add("Default");
		if(uiDataSection.isRepeating()){
			customLayoutStyleList.add("Grid");
		}else{
			customLayoutStyleList.add("Field Group");
		}
		customLayoutStyleCombo.setModel(new DefaultComboBoxModel(customLayoutStyleList));
		
		// The stored index is mapped to its display name; a name not in the list leaves the new
		// model's first entry, Default, selected.
		customLayoutStyleCombo.setSelectedItem(UIFieldGroupBase.styleIndexToString(uiDataSection.getCustomLayoutStyle()));
		boolean customSectionLayout = uiDataSection.isCustomSectionLayout();
		customSectionLayoutCheckBox.setSelected(customSectionLayout);
		
		if(customSectionLayout){
			// A stored count of 0 shows as Auto and 3 shows as 3; with custom layout off the combo
			// shows Auto whatever the stored count is.
			String columnsStr = uiDataSection.getSpecifiedNoOfSectionColumns()==0 ? "Auto" : Integer.toString(uiDataSection.getSpecifiedNoOfSectionColumns());			
			columnsTextField.setSelectedItem(columnsStr);
		}else{
			columnsTextField.setSelectedItem("Auto");
		}
		
		// Called directly because setSelected fires the item listener only when the state actually
		// changes, so an unchanged check box would otherwise leave the enabled states stale.
		enableDisable();
		// The stored indent value is used as the combo index with no offset, matching
		// getSpecifiedIndentSubFields, which returns the index as is.
		indentSubFieldsComboBox.setSelectedIndex(uiDataSection.getSpecifiedIndentSubFields());
		
		columnWidths = uiDataSection.getColumnInfo().getColumnWidthStr();
		
	}

	public boolean isCustomSectionLayout(){
		return customSectionLayoutCheckBox.isSelected();
	}
	
	public int getNoOfColumns(){
		return PageBreakPositioningPropertiesPanel.getNoOfColumns(columnsTextField);
	}

	public String getColumnWidths() {
		return columnWidths;
	}
	
	/**
	 * Maps the selected display name back to the stored style index, the reverse of
	 * styleIndexToString in setValues.
	 */
	public int getCustomLayoutStyle(){
		String item =  (String)customLayoutStyleCombo.getSelectedItem();
		return UIFieldGroupBase.styleStringToIndex(item);
	}

	public int getSpecifiedIndentSubFields(){
		return indentSubFieldsComboBox.getSelectedIndex();
	}
	public boolean checkValid(){
		if(isCustomSectionLayout()){
			return true;
		}else{
			return true;
		}
	}
	
	
}
