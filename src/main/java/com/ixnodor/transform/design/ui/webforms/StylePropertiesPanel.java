/*
 * Edits form-wide style defaults held in a WebFormOptions: label, label column, renderer and
 * renderer column styles for fields, label and background styles for sections, the default label
 * position, the subfield indent, whether sections collapse, whether section instances are
 * separated and whether styles are written into the HTML. The constructor lays out the controls,
 * then setValues loads the options and keeps a reference to them; getValues later writes every
 * control back into that same object. The style combos all list Auto plus the style manager's
 * names, and the getters turn Auto back into null, so an unset style stays unset across the round
 * trip.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.WebFormHelper;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.YesNoDefaultOption;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class StylePropertiesPanel extends DialogPanel {
	
    JComboBox labelStyleComboBox = new JComboBox();
    JComboBox labelColumnStyleComboBox = new JComboBox();
    JComboBox rendererStyleComboBox = new JComboBox();
    JComboBox rendererColumnStyleComboBox = new JComboBox();
    JLabel labelPositionLabel= new JLabel("Default Label Position");
    DefaultComboBoxModel labelPositionComboBoxModel=
	    new DefaultComboBoxModel(WebFormHelper.defaultLabelPositions);
    JComboBox labelPositionComboBox= new JComboBox(labelPositionComboBoxModel);
    
    JLabel indentSubFieldsLabel = new JLabel("Indent Subfields");
    DefaultComboBoxModel indentSubFieldsComboBoxModel=
	    new DefaultComboBoxModel(WebFormHelper.defaultIndentSubFieldsOptions);
    JComboBox indentSubFieldsComboBox = new JComboBox(indentSubFieldsComboBoxModel);
    
    /**
     * Items are the YesNoDefaultOption constants themselves, so setValues selects by the stored
     * constant and the getters cast the selection straight back.
     */
    JComboBox collapsibleComboBox = new JComboBox(new DefaultComboBoxModel( YesNoDefaultOption.values()));
    JComboBox instanceSeparatoryComboBox = new JComboBox(new DefaultComboBoxModel( YesNoDefaultOption.values()));
    JCheckBox emitCSSCheckBox = new JCheckBox("Write Styles in HTML");
    
    JLabel backgroundStyleLabel= new JLabel("Default Background Style");
    JComboBox backgroundStyleComboBox= new JComboBox();
    
    JLabel sectionLabelStyleLabel= new JLabel("Default Label Style");
    JComboBox sectionLabelStyleComboBox= new JComboBox();
    
    
    /**
     * Set only by setValues and written to by getValues, so getValues depends on setValues having
     * run first, which the constructor ensures.
     */
    private WebFormOptions webFormOptions;


    public StylePropertiesPanel(WebFormOptions webFormOptions) {
	super();
	init();
	setHelpId("Applying Default Styles");
	setValues(webFormOptions);
    }
    
    
    
    void init(){
    	JPanel stylesPanel= new JPanel();
    	// Label cells sit in column 1 and combos in column 3, which takes the leftover width
    	// through FILL; rows 1, 3, 5 and 7 hold the four field styles.
    	double[][] stylesPanelTableLayoutInfo = { {12,TableLayout.PREFERRED,10,TableLayout.FILL,12},
	    		   {0d,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
    	stylesPanel.setLayout(new TableLayout(stylesPanelTableLayoutInfo));
    	    	
	    TitledBorder border = new TitledBorder("Default Field Styles");
	    stylesPanel.setBorder(border);
	    
	    
	    stylesPanel.add(new JLabel("Label Style"), "1,1");  
	    stylesPanel.add(labelStyleComboBox, "3,1");
	    stylesPanel.add(new JLabel("Label Column Style"), "1,3");  
	    stylesPanel.add(labelColumnStyleComboBox, "3,3");
	    stylesPanel.add(new JLabel("Renderer Style"), "1,5");  
	    stylesPanel.add(rendererStyleComboBox, "3,5");
	    stylesPanel.add(new JLabel("Renderer Column Style"), "1,7");  
	    stylesPanel.add(rendererColumnStyleComboBox, "3,7");
	    
	    JPanel sectionStylesPanel = new JPanel();	    	
	    double[][] sectonStylesPanelTableLayoutInfo = { {12,TableLayout.PREFERRED,10,TableLayout.FILL,12},
		    					{0,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
		sectionStylesPanel.setLayout(new TableLayout(sectonStylesPanelTableLayoutInfo));
		TitledBorder border1 = new TitledBorder("Default Section Styles");
		sectionStylesPanel.setBorder(border1);
		sectionStylesPanel.add(sectionLabelStyleLabel, "1,1");
		sectionStylesPanel.add(sectionLabelStyleComboBox, "3,1");
		sectionStylesPanel.add(backgroundStyleLabel, "1,3");
		sectionStylesPanel.add(backgroundStyleComboBox, "3,3");
	    
		
		
	    // The outer grid puts the two bordered sub-panels in rows 1 and 3, spanning columns 1 to
	    // 3, then one setting per odd row from 5 to 13.
	    double[][] tableLayoutInfo = { {12,TableLayout.PREFERRED,10,TableLayout.FILL,12},
	    							   {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
	    setLayout(new TableLayout(tableLayoutInfo));
	    add(stylesPanel,"1,1,3,1");
	    add(sectionStylesPanel,"1,3,3,3");
	    add(labelPositionLabel, "1,5");
	    add(labelPositionComboBox, "3,5");
	    add(indentSubFieldsLabel, "1,7");
	    add(indentSubFieldsComboBox, "3,7");
	    add(new JLabel("Sections Collapsible"), "1,9");  
	    add(collapsibleComboBox,"3,9");
	    add(new JLabel("Separate Section Instances"), "1,11");  
	    add(instanceSeparatoryComboBox,"3,11");
	    // The check box carries its own text, so it spans columns 1 to 3 instead of using a label
	    // cell, aligned left horizontally and centred vertically.
	    add(emitCSSCheckBox,"1,13,3,13,l,c");
	    
    }

    void setValues(WebFormOptions webFormOptions){
	this.webFormOptions = webFormOptions;
	// label position
	int labelPosition= webFormOptions.getDefaultLabelPosition();
	// Positions are stored from 1 but the combo counts from 0, so position 1 selects index 0;
	// getDefaultLabelPosition adds the 1 back.
	labelPositionComboBox.setSelectedIndex(labelPosition-1);
	
	// One names array feeds every style combo, but each combo gets a new model, so the selections
	// are independent.
	Object[] styleNames = getAllStylesWithAuto(webFormOptions);
	labelStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
	labelColumnStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
	rendererStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
	rendererColumnStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
	
	
	String defaultLabelStyle = webFormOptions.getDefaultLabelStyle(); 
	// An empty stored style keeps the fresh model's first entry, Auto, selected; the getters turn
	// Auto back into null, so an unset style is still unset after getValues.
	if(!StringUtils.isEmpty(defaultLabelStyle))
	    labelStyleComboBox.setSelectedItem(defaultLabelStyle);
	String defaultLabelColumnStyle = webFormOptions.getDefaultLabelColumnStyle(); 
	if(!StringUtils.isEmpty(defaultLabelColumnStyle))
	    labelColumnStyleComboBox.setSelectedItem(defaultLabelColumnStyle);
	String defaultRendererStyle = webFormOptions.getDefaultRendererStyle(); 
	if(!StringUtils.isEmpty(defaultRendererStyle))
	    rendererStyleComboBox.setSelectedItem(defaultRendererStyle);
	String defaultRendererColumnStyle = webFormOptions.getDefaultRendererColumnStyle(); 
	if(!StringUtils.isEmpty(defaultRendererColumnStyle))
	    rendererColumnStyleComboBox.setSelectedItem(defaultRendererColumnStyle);
	
	//indent subfields
	indentSubFieldsComboBox.setSelectedIndex(webFormOptions.getIndentSubFields()-1);
	           
	// collapsible/expandable
   collapsibleComboBox.setSelectedItem(webFormOptions.getCollapsibleOption());
	     
	// section instance separator
	instanceSeparatoryComboBox.setSelectedItem(webFormOptions.getShowInstanceHeader());
	    
	// emit CSS class
	emitCSSCheckBox.setSelected(webFormOptions.isEmitCSS());	    
		
	// The section combos list the same names as the field style combos, but their models are built
	// separately, so their selections do not follow the field ones.
	DefaultComboBoxModel sectionLabelStyleComboBoxModel = new DefaultComboBoxModel(styleNames);
	DefaultComboBoxModel backgroundStyleComboBoxModel = new DefaultComboBoxModel(styleNames);
	sectionLabelStyleComboBox.setModel(sectionLabelStyleComboBoxModel);
	backgroundStyleComboBox.setModel(backgroundStyleComboBoxModel);
		
	String defaultSectionLabelStyle=webFormOptions.getDefaultSectionLabelStyle();
	if(defaultSectionLabelStyle != null && !defaultSectionLabelStyle.equals("")){
		sectionLabelStyleComboBox.setSelectedItem(defaultSectionLabelStyle);
	}
	String defaultSectionBackgroundStyle=webFormOptions.getDefaultSectionBackgroundStyle();
	if(defaultSectionBackgroundStyle != null && !defaultSectionBackgroundStyle.equals("")){
		backgroundStyleComboBox.setSelectedItem(defaultSectionBackgroundStyle);
	}
	
	
    }
    
    /**
     * Copies every control back into the options given to setValues, with Auto choices written as
     * null; the setters run unconditionally, so untouched controls rewrite the values they were
     * loaded with.
     */
    void getValues(){

    		webFormOptions.setDefaultLabelPosition(getDefaultLabelPosition());
    		webFormOptions.setDefaultLabelStyle(getSelectedLabelStyle());
    		webFormOptions.setDefaultLabelColumnStyle(getSelectedLabelColumnStyle());
    		webFormOptions.setDefaultRendererStyle(getSelectedRendererStyle());
    		webFormOptions.setDefaultRendererColumnStyle(getSelectedRendererColumnStyle());
    		webFormOptions.setIndentSubFields(getIndentSubFields());
    		webFormOptions.setCollapsibleOption(getCollapsibleOption());
    		webFormOptions.setShowInstanceHeader(getSectionInstanceSeparator());
    		webFormOptions.setEmitCSS(isEmitCSS());
    		webFormOptions.setDefaultSectionLabelStyle(getSelectedSectionLabelStyle());
    		webFormOptions.setDefaultSectionBackgroundStyle(getSelectedSectionBackgroundStyle());

    }
    
    /**
     * Builds Auto followed by the style manager's names in order, so index i+1 holds style i; a
     * manager with no styles gives just Auto.
     */
    public static Object[] getAllStylesWithAuto(WebFormOptions webFormOptions){
    	List styles =webFormOptions.getHTMLStyleManager().getStyleNames();
		Object[] styleNames = new Object[styles.size()+1];
		styleNames[0] = "Auto";
		for (int i = 0; i < styles.size(); i++) {
			styleNames[i+1]= styles.get(i);				
		}   
		return styleNames;
    }
    
    /**
     * Reverses the minus one in setValues, so index 0 is stored as position 1.
     */
    public int getDefaultLabelPosition(){
		return labelPositionComboBox.getSelectedIndex()+1;
	}
    
    public int getIndentSubFields(){
		return indentSubFieldsComboBox.getSelectedIndex()+1;
	}
    
   
    public YesNoDefaultOption getCollapsibleOption(){
		return (YesNoDefaultOption) collapsibleComboBox.getSelectedItem();
	}
	public YesNoDefaultOption getSectionInstanceSeparator(){
		 return (YesNoDefaultOption) instanceSeparatoryComboBox.getSelectedItem();
	}	
	    
	public boolean isEmitCSS(){
		return emitCSSCheckBox.isSelected();
	}
    
    /**
     * Auto is the marker for no explicit style and comes back as null, matching the empty-style
     * case in setValues; the other style getters below follow the same rule.
     */
    public String getSelectedLabelStyle(){
    	String selectedLabelStyleItem = (String) labelStyleComboBox.getSelectedItem();
    	if(selectedLabelStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedLabelStyleItem;    		
    }
    
    public String getSelectedLabelColumnStyle(){
    	String selectedLabelStyleItem = (String) labelColumnStyleComboBox.getSelectedItem();
    	if(selectedLabelStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedLabelStyleItem;    		
    }
    
    public String getSelectedRendererStyle(){
    	String selectedRendererStyleItem = (String) rendererStyleComboBox.getSelectedItem();
    	if(selectedRendererStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedRendererStyleItem;    		
    }
    
    public String getSelectedRendererColumnStyle(){
    	String selectedRendererStyleItem = (String) rendererColumnStyleComboBox.getSelectedItem();
    	if(selectedRendererStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedRendererStyleItem;    		
    }
    
    
    public String getSelectedSectionLabelStyle(){
    	String selectedSectionLabelStyleItem = (String) sectionLabelStyleComboBox.getSelectedItem();
    	if(selectedSectionLabelStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedSectionLabelStyleItem;    		
    }
    
    public String getSelectedSectionBackgroundStyle(){
    	String selectedSectionBackgroundStyleItem = (String) backgroundStyleComboBox.getSelectedItem();
    	if(selectedSectionBackgroundStyleItem.equals("Auto"))
    		return null;
    	else 
    		return selectedSectionBackgroundStyleItem;    		
    }
    
    
    
	public boolean checkValid(){
	    return true;
	}

	public boolean save(){
		return true;
	}

}
