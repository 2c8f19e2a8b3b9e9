/*
 * Edits the label style and background style of one field group section with two combo boxes, each
 * listing Auto followed by the available style names. setValues fills both lists and selects the
 * section's stored styles, and getBackgroundStyle and getLabelStyle hand the choices back, with
 * Auto mapped to null. Both combos are registered with the table-format UI through
 * addModificationListener.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SectionStylePropertiesPanel extends DialogPanel {

    JLabel backGroundStyleLabel= new JLabel("Background Style");
    JComboBox backGroundStyleComboBox= new JComboBox();
    
    JLabel labelStyleLabel= new JLabel("Label Style");
    JComboBox labelStyleComboBox= new JComboBox();
    
	/**
	 * Replaced on each setValues call that gets a non-null style list; until then the combos keep
	 * the empty models they were created with.
	 */
	DefaultComboBoxModel backgroundStyleComboBoxModel;
	DefaultComboBoxModel labelStyleComboBoxModel;
    
	private WebFormsTableFormatUI webFormsTableFormatUI;
  
   public SectionStylePropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI){
   	    this.webFormsTableFormatUI = webFormsTableFormatUI;
   	    setOpaque(false);
	    init(); 
   }
    
    void init(){
	    double[][] tableLayoutInfo = { {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},
				   {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
	    setLayout(new TableLayout(tableLayoutInfo));

	    add(labelStyleLabel, "1,1");
	    add(labelStyleComboBox, "3,1");
	    add(backGroundStyleLabel, "1,3");
	    add(backGroundStyleComboBox, "3,3");
		webFormsTableFormatUI.addModificationListener(labelStyleComboBox);
		webFormsTableFormatUI.addModificationListener(backGroundStyleComboBox);
   	 }
    
    /**
     * Does nothing when styles is null, leaving the previous lists and selections. Auto goes at
     * index 0 and style i at index i+1, so two styles give a three-entry list.
     */
    public void setValues(List styles, UIFieldGroupBase uiDataSection){
    	if(styles != null){
    		Object[] styleNames = new Object[styles.size()+1];
    		styleNames[0] = "Auto";
    		for (int i = 0; i < styles.size(); i++) {
				styleNames[i+1]= styles.get(i);				
			}
    		// Each combo gets its own model, so the two selections stay independent even though
    		// they list the same names.
    		backgroundStyleComboBoxModel = new DefaultComboBoxModel(styleNames);
    		labelStyleComboBoxModel = new DefaultComboBoxModel(styleNames);
    		backGroundStyleComboBox.setModel(backgroundStyleComboBoxModel);
    		labelStyleComboBox.setModel(labelStyleComboBoxModel);
    		String selectedBackgroundStyle = uiDataSection.getSpecifiedBackgroundStyle();
    		String selectedLabelStyle = uiDataSection.getSpecifiedLabelStyle();
    		// A missing or empty stored style selects Auto; a name that is not in the list also
    		// leaves Auto selected, since a new model starts on its first entry.
    		if(selectedBackgroundStyle == null || selectedBackgroundStyle.equals("")){
    			backGroundStyleComboBox.setSelectedIndex(0);
    		}else{
    			backGroundStyleComboBox.setSelectedItem(selectedBackgroundStyle);
    		}
    		if(selectedLabelStyle == null || selectedLabelStyle.equals("")){
				labelStyleComboBox.setSelectedIndex(0);
    		}else{
    			labelStyleComboBox.setSelectedItem(selectedLabelStyle);
    		}    		
    	}    			
    	
    }
    
    public String getBackgroundStyle(){
    	String selectedBackgroundStyleItem = (String)backGroundStyleComboBox.getSelectedItem();
    	// Auto stands for no explicit style and is returned as null, the counterpart of the
    	// null-or-empty case in setValues.
    	if(selectedBackgroundStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedBackgroundStyleItem;    		
    }
    
    public String getLabelStyle(){
		String selectedLabelStyleItem = (String)labelStyleComboBox.getSelectedItem();
    	if(selectedLabelStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedLabelStyleItem;    		
    }
    
    
	public boolean save(){
	    return true;
		
	}
	
	public boolean checkValid(){
		return true;
	}
	
	
	
}
