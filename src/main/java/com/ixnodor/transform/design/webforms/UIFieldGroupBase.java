package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * common base for field group sections
 */
public abstract class UIFieldGroupBase extends DataFieldSection{	

	/**
	 * These property names are the labels passed to find and diff listeners. Renaming one changes
	 * what those listeners report.
	 */
	public static final String SECTION_HEADER = "Section Header";
	public static final String SHOW_SECTION_HEADER = "Show Section Header";
	public static final String LABEL_STYLE = "Label Style";
	public static final String BACKGROUND_STYLE = "Background Style";
	public static final String INDENT_SUBFIELDS = "Indent Subfields";
	public static final String CUSTOM_LAYOUT = "Custom Layout";
	public static final String CUSTOM_SECTION_LAYOUT = "Custom Section Layout";
	public static final String NUMBER_OF_COLUMNS = "Number Of Columns";

	/**
	 * Layout style codes. The *_STR constants below are their display text.
	 */
	public static final int NORMAL_STYLE = 0;
	public static final int GRID_STYLE = 1;
	public static final int FIELD_GROUP_STYLE = 2;

	public static final String NORMAL_STYLE_STR = "Default";
	public static final String GRID_STYLE_STR = "Grid";
	public static final String FIELD_GROUP_STYLE_STR = "Field Group";
	
	/**
	 * Column Info is a delegate which has all common column information.
	 */
	UIColumnInfo columnInfo = new UIColumnInfo();	

	/**
	 * A null value means Auto. getLabelStyle then uses the web form default section label style.
	 */
	String labelStyle;

	/**
	 * A null value means Auto. getBackgroundStyle then uses the web form default section
	 * background style.
	 */
	String backgroundStyle;

	boolean showSectionHeader;

	String sectionHeaderLabel;

	/**
	 * 0 means Auto, 1 means Yes, and any other value reads as No in isIndentSubFields. diff
	 * accepts only 0 to 2.
	 */
	int indentSubFields;

	boolean customSectionLayout;

	int customLayoutStyle;

	/**
	 * customAttributes list
	 */
	List customAttributes;	

	String imageName;

	/**
	 * AUTO defers to the web form setting. The boolean setter can only store YES or NO.
	 */
	private YesNoDefaultOption specifiedCollapsibleOption = YesNoDefaultOption.AUTO;

	private YesNoDefaultOption specifiedSectionInstanceSeparator = YesNoDefaultOption.AUTO;
	
	/**
	 * constructor
	 * @param sectionHeaderLabel
	 */
	public UIFieldGroupBase(String sectionHeaderLabel){
		// The new UIDataFormat takes the header label as its name, so the section name and the
		// header label start out equal.
		this(sectionHeaderLabel,new UIDataFormat( sectionHeaderLabel )); 		
	}
	
	/**
	 * constructor
	 * @param sectionHeaderLabel 
	 * @param rdf
	 */
	public UIFieldGroupBase(String sectionHeaderLabel,DataFormat rdf){
		super(sectionHeaderLabel,rdf);
		// The header is shown by default. Styles and indent start as Auto (null or 0), so they
		// follow the web form until they are set.
		showSectionHeader = true;

		this.sectionHeaderLabel = sectionHeaderLabel;
		backgroundStyle =null; // Auto;
		labelStyle = null;// Auto
		indentSubFields = WebFormHelper.AUTO_INDENT_SUBFIELDS;
		customSectionLayout = false;
		customLayoutStyle = UIFieldGroupBase.NORMAL_STYLE;
		customAttributes = new ArrayList();
	} 
	
	/**
	 * Strict mapping used by diff: an unknown code throws IllegalArgumentException.
	 * styleIndexToString instead falls back to the Default text.
	 */
	private static String getCustomLayoutStyleText(int custormLayoutStyle){
		if (custormLayoutStyle == NORMAL_STYLE){
			return NORMAL_STYLE_STR;	
		}else if (custormLayoutStyle == GRID_STYLE){
			return GRID_STYLE_STR;
		}else if (custormLayoutStyle == FIELD_GROUP_STYLE){
			return FIELD_GROUP_STYLE_STR;
		}else{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * getCustomLayoutStyle
	 * @return
	 */
	public int getCustomLayoutStyle() {
		return customLayoutStyle;
	}
	
	/**
	 * setCustomLayoutStyle
	 * @param customLayoutStyle
	 */
	public void setCustomLayoutStyle(int customLayoutStyle) {
		this.customLayoutStyle = customLayoutStyle;
	}

	/**
	 * setCustomSectionLayout
	 * @param isCustomLayout
	 */
	public void setCustomSectionLayout(boolean isCustomLayout) {
		this.customSectionLayout = isCustomLayout;
	}

	/**
	 * isCustomSectionLayout
	 * @return
	 */
	public boolean isCustomSectionLayout() {
		return customSectionLayout;
	}
	
	/**
	 * setSection columns
	 * @param columns
	 */
	public void setSpecifiedNoOfSectionColumns(int columns) {
		// 0 means unspecified. getNoOfColumns and getColumnWidths then read the web form table
		// info.
		columnInfo.setColumns(columns);
	}

	/**
	 * getSpecifiedNoOfSectionColumns : 
	 * if it is zero, no of columns specified at webform level has to be applied
	 * @return
	 */
	public int getSpecifiedNoOfSectionColumns() {
		return columnInfo.getColumns();
	}

	/**
	 * getSpecifiedSectionColumnWidths
	 * @return
	 */
	public String[] getSpecifiedSectionColumnWidths() {
		return columnInfo.getColumnWidths();
	}

	/**
	 * setSpecifiedSectionColumnWidths 
	 * @param subFields
	 */
	public void setSpecifiedSectionColumnWidths(String[] subFields) {
		columnInfo.setColumnWidths(subFields);
	}
	
	/**
	 * setSpecifiedSectionColumnWidths 
	 * @param widthsList
	 */
	public void setSpecifiedSectionColumnWidths(String widthsList) {
		columnInfo.setColumnWidths(widthsList);
	}	

	/**
	 * getNoOfColumns : 
	 * falls back to the web form level when no section columns are specified
	 * @return
	 */
	public int getNoOfColumns() {
		
		// Example: with 0 specified and a web form table of 3 columns this returns 3. With 2
		// specified it returns 2 whatever the web form says.
		int sectionColumnOption = getSpecifiedNoOfSectionColumns();
		if (sectionColumnOption == 0) { // auto
			sectionColumnOption = getWebFormOptions().getTableInfo().getNoOfColumns();
		}
		return sectionColumnOption;
	}
	
	/**
	 * getColumnWidths : 
	 * falls back to the web form level when no section columns are specified
	 * @return
	 */
	public String[] getColumnWidths() {

		// Widths follow the column count. While the count is Auto, this section's own widths are
		// ignored even if they are set.
		int specifiedNoOfSectionColumns = getSpecifiedNoOfSectionColumns();
		if (specifiedNoOfSectionColumns == 0) {// Auto
			// if there are no columns it takes widths at web form level
			return getWebFormOptions().getTableInfo().getColumnWidths();
		}
		return columnInfo.getColumnWidths();
	}

	private WebFormOptions getWebFormOptions(){
		// Walks root format to designer to UI design element to options, so every Auto fallback
		// needs the section to sit in a web form tree. A root that is not a UIDataFormat throws
		// ClassCastException.
		UIDataFormat uiFormat = (UIDataFormat) getRootFormat();
		return uiFormat.getWebFormDesigner().getWebFormUIDesignElement().getWebFormOptions();
	} 
	
	/**
	 * getColumnInfo  : 
	 * should return the column info which has been set
	 *  it should not consider the formatLevel
	 * @return
	 */
	public UIColumnInfo getColumnInfo() {
		return columnInfo;
	}
	

	/**
	 * getSectionName
	 * @return
	 */
	public String getSectionName(){
		// This is the inherited name, which is separate from the header label once either one is
		// changed.
		return name;
	}

	/**
	 * setName
	 * @param sectionName
	 */
	public void setName(String sectionName){
		super.setName(sectionName);
	} 

	/**
	 * showSectionHeader that is to be shown or not shown.
	 * @param bool
	 */
	public void setShowSectionHeader(boolean bool){
		showSectionHeader = bool;
	}

	/**
	 * is Show Section Header ? 
	 * @return
	 */
	public boolean isShowSectionHeader(){
		return showSectionHeader;
	} 

	/**
	 * setSectionHeaderLabel : 
	 * @param label
	 */
	public void setSectionHeaderLabel(String label){
		sectionHeaderLabel = label;
	}

	/**
	 * getSectionHeaderLabel 
	 * @return
	 */
	public String getSectionHeaderLabel(){
		return sectionHeaderLabel;
	}	

	/**
	 * setSpecifiedIndentSubFields 
	 * @param indentSubfieldOptions
	 */
	public void setSpecifiedIndentSubFields(int indentSubfieldOptions){
		indentSubFields = indentSubfieldOptions;
	}
	
	
	private static String getSpecifiedIndentSubFieldsText(int idx){
		// Only indexes 0 to 2 have text. Any other value makes diff throw
		// IllegalArgumentException.
		if( idx < 0 || idx > 2 ) throw new IllegalArgumentException();
		return WebFormHelper.indentSubFieldsOptions[idx]; 
	}

	/**
	 * indent subfields 
	 * @return Auto/Yes/No
	 */
	public int getSpecifiedIndentSubFields(){
		return indentSubFields;
	}	

	/**
	 * setSpecifiedBackgroundStyle  
	 * null means Auto
	 * @param backgroundStyle
	 */
	public void setSpecifiedBackgroundStyle(String backgroundStyle){
		this.backgroundStyle = backgroundStyle;
	}

	/**
	 * getSpecifiedBackgroundStyle 
	 * null means Auto
	 * @return
	 */
	public String getSpecifiedBackgroundStyle(){
		return backgroundStyle;
	}
	
	/**
	 * setSpecifiedLabelStyle  
	 * null means Auto
	 * @param labelStyle
	 */
	public void setSpecifiedLabelStyle(String labelStyle){
		this.labelStyle = labelStyle;
	}

	/**
	 * getSpecifiedLabelStyle 
	 * null means Auto
	 * @return
	 */
	public String getSpecifiedLabelStyle(){
		return labelStyle;
	} 
	private String getSpecifiedLabelStyleText(){
		String labelStyle = getSpecifiedLabelStyle();
		// "Auto" is used only as comparison text in diff. The stored value stays null.
		if( labelStyle == null) return "Auto";
		return labelStyle;
	} 
	
	/**
	 * getLabelStyle 
	 * @return
	 */
	public String getLabelStyle() {
		// falls back to the web form default
		String labelStyle = getSpecifiedLabelStyle();
		if(labelStyle == null ){
			labelStyle = getWebFormOptions().getDefaultSectionLabelStyle();
		}
		return labelStyle;
	}

	private String getSpecifiedBackgroundStyleText(){
		String backgroundStyle = getSpecifiedBackgroundStyle();
		if( backgroundStyle== null) return "Auto";
		return backgroundStyle;
	} 
	
	/**
	 * get Background Style
	 * @return
	 */
	public String getBackgroundStyle() {
		// falls back to the web form default
		String backgroundStyle = getSpecifiedBackgroundStyle();
		if(backgroundStyle == null){
			backgroundStyle = getWebFormOptions().getDefaultSectionBackgroundStyle();
		}
		return backgroundStyle;
	}
	

	/**
	 * getUIDepth of the section.
	 * 1 when there is no parent format
	 * @return
	 */
	public int getUIDepth(){  
		// A top-level section reports depth 1. Otherwise the depth comes from the parent, which is
		// cast to UIDataFormat.
		if(parentFormat == null) return 1;
		UIDataFormat uiParentFormat = (UIDataFormat)parentFormat;
		return uiParentFormat.getUIDepth();
	}
	
	/**
	 * indent the sub fields; Auto refers to the web form setting
	 * @return
	 */
	public boolean isIndentSubFields(){
		// Only INDENT_SUBFIELDS on the web form means Yes. Any other web form value gives false.
		if( getSpecifiedIndentSubFields() == WebFormHelper.AUTO_INDENT_SUBFIELDS){
			if(getWebFormOptions().getIndentSubFields() == WebFormHelper.INDENT_SUBFIELDS){
				return true;
			}else{
				return false;
			}
		}else if( getSpecifiedIndentSubFields() == WebFormHelper.INDENT_SUBFIELDS){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * debug string to include various attributes
	 * @return
	 */
	public String toDebugString(){
		// Several of these getters resolve Auto through the web form options, so the section must
		// be attached to a web form.
		StringBuffer sb = new StringBuffer();
		sb.append("Name ").append(getName()).append("\n");
		sb.append("Show Section Header  ").append(isShowSectionHeader()).append("\n");
		sb.append("Specified Indent SubFields  ").append(getSpecifiedIndentSubFields()).append("\n");
		sb.append("Indent SubFields  ").append(isIndentSubFields()).append("\n");
		sb.append("UiDepth   ").append( getUIDepth()).append("\n");
		sb.append("Specified Label Style   ").append( getSpecifiedLabelStyle()).append("\n");
		sb.append("Label Style   ").append( getLabelStyle()).append("\n");
		sb.append("Specified Background Style   ").append( getSpecifiedBackgroundStyle()).append("\n");
		sb.append("Background Style   ").append( getBackgroundStyle()).append("\n");
		sb.append("Custom Section Layout   ").append(  isCustomSectionLayout()).append("\n");
		sb.append("No Of Columns  ").append( getSpecifiedNoOfSectionColumns()).append("\n");
		return sb.toString();
	}

	/**
	 * styleStringToIndex : from NORMAL_STYLE_STR to ID 
	 * @param styleText
	 */
	public static int styleStringToIndex(String styleText){
		// Matching is case-sensitive. Unknown text and "Default" both give NORMAL_STYLE, and a
		// null argument throws NullPointerException.
		if( styleText.equals(GRID_STYLE_STR)) return GRID_STYLE;
		else if( styleText.equals(FIELD_GROUP_STYLE_STR)) return FIELD_GROUP_STYLE;
		else return NORMAL_STYLE;
	}
	
	/**
	 * styleIndexToString  : from ID to NORMAL_STYLE_STR
	 * @param style
	 * @return
	 */
	public static String styleIndexToString(int style){
		// Unknown codes fall back to the Default text rather than throwing.
		if( style == GRID_STYLE) return GRID_STYLE_STR;
		else if( style == FIELD_GROUP_STYLE) return FIELD_GROUP_STYLE_STR;
		else return NORMAL_STYLE_STR;
	}
	
	/**
	 * getCustomAttributes
	 * @return
	 */
	public List getCustomAttributes(){
		// Returns the live list, so changes made by the caller change this section.
		return customAttributes;
	}
	
	/**
	 * set customAttributes
	 * @param customAttributes
	 */
	public void setCustomAttributes(List customAttributes){
		// Stores the given list without copying it. A null list makes the count, get, add and
		// remove methods throw.
		this.customAttributes= customAttributes;
	}
	
	/**
	 * count of customAttributes
	 * 
	 **/
	public int getCustomAttributesCount() {
		return this.customAttributes.size();
	}	
	
	/**
	 * get customAttribute 
	 * @param num
	 * @return
	 */
	public CustomAttribute getCustomAttribute(int num) {
			// An index outside the list throws IndexOutOfBoundsException. Each entry must be a
			// CustomAttribute or the cast fails.
			return (CustomAttribute)customAttributes.get(num);
    }		   
	
	/**
	 * remove customAttribute 
	 * @param num
	 */
	public void removeCustomAttribute(int num) {
		// Removes by position, and later entries shift down by one.
		customAttributes.remove(num);
    }		
	
	/**
	 * add customAttribute 
	 * @param custAttr
	 */
	public void addCustomAttribute(CustomAttribute custAttr) {
		customAttributes.add(custAttr);
    }	
	
	/**
	 * addCustomAttribute
	 * @param name
	 * @param value
	 */
	public void addCustomAttribute(String name, String value) {
		customAttributes.add(new CustomAttribute(name,value));
    }		

	/**
	 * isCollapsible : Collapsible obtained from specifiedCollapsibleOption
	 * @return whether the section is collapsible or not.
	 */
	public boolean isCollapsible(){
		// AUTO takes the web form option, and only its YES gives true.
		if( specifiedCollapsibleOption == YesNoDefaultOption.AUTO){
			if( getWebFormOptions().getCollapsibleOption() == YesNoDefaultOption.YES ){
				return true;
			}else{
				return false;	
			}
		}else if( specifiedCollapsibleOption == YesNoDefaultOption.YES ){
			return true;			
		}else{
			return false;
		}
	}
	
	/**
	 * setCollapsible 
	 * @param collapsible
	 */
	public void setCollapsible(boolean collapsible){
		// This can never restore AUTO. Use setSpecifiedCollapsibleOption for that.
		this.specifiedCollapsibleOption = collapsible? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
	}
	
	/**
	 * get Collapsible option which has been specified
	 * @return
	 */
	public YesNoDefaultOption getSpecifiedCollapsibleOption() {
		return specifiedCollapsibleOption;
	}

	/**
	 * set Collapsible option 
	 * @param collapsibleOption
	 */
	public void setSpecifiedCollapsibleOption(YesNoDefaultOption collapsibleOption) {
		specifiedCollapsibleOption = collapsibleOption;
	}
	

	/**
	 * Whether a separator is shown between section instances.
	 * Auto refers to the web form setting.
	 * @return
	 */
	public boolean isSectionInstanceSeparator(){
		// AUTO takes the web form show-instance-header option, and only its YES gives true.
		if( specifiedSectionInstanceSeparator == YesNoDefaultOption.AUTO ){
			if( getWebFormOptions().getShowInstanceHeader() == YesNoDefaultOption.YES ){
				return true;
			}else{
				return false;
			} 
		}else if(specifiedSectionInstanceSeparator == YesNoDefaultOption.YES){
			return true;			
		}else{
			return false;
		}
	}
	
	/**
	 * setSectionInstanceSeparator  
	 * @param sectionInstanceSeparator
	 */
	public void setSectionInstanceSeparator(boolean sectionInstanceSeparator){
		// Like setCollapsible, this can never restore AUTO.
		this.specifiedSectionInstanceSeparator = sectionInstanceSeparator? YesNoDefaultOption.YES: YesNoDefaultOption.NO;;
	} 
	
	/**
	 * get the specified section instance separator option
	 * @return
	 */
	public YesNoDefaultOption getSpecifiedSectionInstanceSeparator(){
		return specifiedSectionInstanceSeparator;
	}
	
	/**
	 * set the specified section instance separator option
	 * @param sectionInstanceSeparator
	 */
	public void setSpecifiedSectionInstanceSeparator(YesNoDefaultOption sectionInstanceSeparator){
		this.specifiedSectionInstanceSeparator = sectionInstanceSeparator;
	}	
	
	/**
	 * Helper method to find the results
	 */
	public void find(DesignElementFindProperties properties,
			FindMessageListener listener) {
		super.find(properties,listener);
		
		// The header label is searched only when "Search.Others" is true, which defaults to false.
		// The inherited find always runs first.
		if( properties.getBooleanProperty("Search.Others", false)
				&& new DesignElementFindHelper(properties).isMatch(sectionHeaderLabel)){
			listener.matchFound(sectionHeaderLabel,this,SECTION_HEADER);			
		}
	}

	/**
	 * get the image name
	 */
	public String getImageName() {
		return imageName;
	}
	
	/**
	 * set the image name
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}	

	/**
	 * called by the diff-helper method
	 */
	public void diff( DataField df, DiffMessageListener listener ){
		// The cast requires df to be a UIFieldGroupBase. Any other field throws
		// ClassCastException.
		super.diff(df,listener);
		UIFieldGroupBase other = (UIFieldGroupBase)df;
		// Labels are compared only when both sections show the header. Otherwise only the show
		// flag is compared, so label changes on a hidden header go unreported.
		if( this.isShowSectionHeader() && other.isShowSectionHeader()){
			DiffHelper.diffString(this.getSectionHeaderLabel(),other.getSectionHeaderLabel(), this, other, SECTION_HEADER, listener,false);	
		}else{
			DiffHelper.diffBoolean( this.isShowSectionHeader(), other.isShowSectionHeader(), this, other,SHOW_SECTION_HEADER, listener );
		}

		// Specified values are compared, not resolved ones. An Auto section and one set explicitly
		// to the web form default are therefore reported as different.
		DiffHelper.diffString(this.getSpecifiedLabelStyleText(), other.getSpecifiedLabelStyleText(), this, other, 
				LABEL_STYLE , listener,false);
		DiffHelper.diffString(this.getSpecifiedBackgroundStyleText(), other.getSpecifiedBackgroundStyleText(), this, other, 
				BACKGROUND_STYLE , listener,false);
		DiffHelper.diffString( 	UIFieldGroupBase.getSpecifiedIndentSubFieldsText( this.getSpecifiedIndentSubFields() ),
				UIFieldGroupBase.getSpecifiedIndentSubFieldsText( other.getSpecifiedIndentSubFields() ), 
				this, other, INDENT_SUBFIELDS,listener,false );
		// The style is compared only when both sections use a custom layout. A style code outside
		// 0 to 2 throws here.
		if( this.isCustomSectionLayout() && other.isCustomSectionLayout()){
			DiffHelper.diffString(UIFieldGroupBase.getCustomLayoutStyleText( this.getCustomLayoutStyle() ),
					UIFieldGroupBase.getCustomLayoutStyleText( other.getCustomLayoutStyle() ),
					this, other, CUSTOM_LAYOUT, listener,false);	
		}else{
			DiffHelper.diffBoolean( this.isCustomSectionLayout(), other.isCustomSectionLayout(), this, other, 
					CUSTOM_SECTION_LAYOUT, listener );
		}
		// The specified count is compared as text, so 0 (Auto) differs from an explicit count that
		// happens to equal the web form's.
		DiffHelper.diffString( Integer.toString( this.getSpecifiedNoOfSectionColumns() ),
				Integer.toString( other.getSpecifiedNoOfSectionColumns() ),
				this, other, NUMBER_OF_COLUMNS, listener,false );
	}	
	private static final long serialVersionUID = 6167744623564412533L;



}
