/*
 * Holds the page-level and form-level settings of a web form: titles, default style names, label
 * position, sub-field indentation, collapsible and instance-header choices, and whether CSS is
 * emitted. It also owns a UITableInfo for table layout and the managers for styles, images, custom
 * lookups and custom components, all created with defaults in the constructor. The lookup getters
 * ask the lookup manager for fixed names. diff compares two option sets setting by setting,
 * reports each difference to the listener under a location label, and then lets each manager
 * compare itself against the other's.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.html.HTMLImageManager;
import com.ixnodor.transform.design.html.HTMLStyleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebFormOptions implements Serializable{

    /**
     * The first three constants are location labels used in diff messages. The rest are property
     * labels used as setting names in those messages.
     */
    public static final String WEBFORM_OPTIONS_LOCATION="Web Form Options";
    public static final String STYLE_OPTIONS_LOCATION="Style Options";
    public static final String CUSTOM_LOOKUPS_LOCATION="Custom Lookups";
    public static final String PAGE_TITLE="Page Title";
    public static final String FORM_TITLE="Form Title";
    public static final String FORM_WIDTH="Form Width";
    public static final String COLUMNS="Columns";
    public static final String DEFAULT_LABEL_POSITION="Default Label Position";
    public static final String DEFAULT_LABEL_STYLE="Default Label Style";
    public static final String DEFAULT_RENDERER_STYLE="Default Renderer Style";
    public static final String DEFAULT_SECTION_BACKGROUND_STYLE="Default Section Background Style";
    public static final String DEFAULT_SECTION_LABEL_STYLE="Default Section Label Style";
    public static final String INDENT_SUBFIELDS="Indent Subfields";

    /**
     * A 1-based position. diff subtracts 1 to index WebFormHelper.defaultLabelPositions, so values
     * below 1 or past the array length fail there with ArrayIndexOutOfBoundsException.
     */
    int labelPosition;
    String defaultLabelStyle;
    String defaultLabelColumnStyle;
    String defaultRendererStyle;
    String defaultRendererColumnStyle;
    String defaultSectionLabelStyle;
    String defaultSectionBackgroundStyle;
    /**
     * Also 1-based, indexing WebFormHelper.defaultIndentSubFieldsOptions in diff under the same
     * range rule as labelPosition.
     */
    int indentSubFields;
    /**
     * The four managers are created in the constructor and can be swapped through setters. diff
     * calls each one on both sides, so none may be set to null before a diff.
     */
    HTMLStyleManager htmlStyleManager;
    HTMLImageManager htmlImageManager;
    CustomLookUpManager customLookUpManager;
    CustomComponentManager customComponentManager;
    String pageTitle;
    String pageName;
    private String pageTitleStyle;
    /**
     * The title and its prefix are both shown by default. diff reports the prefix flag as "Include
     * Page Number".
     */
    private boolean showPageTitle = true;
    private boolean showPageTitlePrefix = true;
    String formTitle;
    private String formTitleStyle;
    boolean emitCSS = true;  //Render translation Style CSS code in HTML

    /**
     * getCustomAttributes returns this list itself, so callers add and remove entries in place.
     */
    List customAttributes = new ArrayList();

    /**
     * Holds column widths, cell padding and spacing, border size, form width and column count.
     * This class has no setter for it, so the instance made in the constructor stays in use.
     */
    UITableInfo tableInfo;

    /**
     * Both tri-state options start as NO. The boolean setters can only produce YES or NO, so
     * DEFAULT is reachable only through the YesNoDefaultOption setters.
     */
    private YesNoDefaultOption collapsibleOption = YesNoDefaultOption.NO;
    private YesNoDefaultOption showInstanceHeader = YesNoDefaultOption.NO;
    private static final long serialVersionUID = -1579220816600060903L;

    /**
     * Sets every default that diff relies on: positions start at 1, and each style field gets a
     * fixed style name.
     */
    public WebFormOptions(){
        tableInfo = new UITableInfo();
        labelPosition = 1;
        defaultLabelStyle = "DefaultLabelStyle";
        defaultLabelColumnStyle = "DefaultLabelColumnStyle";
        defaultRendererStyle = "DefaultRendererStyle";
        defaultRendererColumnStyle = "DefaultRendererColumnStyle";
        indentSubFields = 1;
        defaultSectionLabelStyle = "DefaultSectionStyle";
        defaultSectionBackgroundStyle = "DefaultSectionColumnStyle";
        pageTitleStyle = "PageTitleStyle";
        formTitleStyle = "FormTitleStyle";
        // The table style is set on tableInfo, not held in a field of this class.
        tableInfo.setStyle("FormTableStyle");
        htmlStyleManager = new HTMLStyleManager();
        htmlImageManager = new HTMLImageManager();
        customLookUpManager = new CustomLookUpManager();
        customComponentManager = new CustomComponentManager();
    }


    public void setHTMLStyleManager(HTMLStyleManager htmlStyleManager) {
        this.htmlStyleManager = htmlStyleManager;
    }

    public HTMLStyleManager getHTMLStyleManager() {
        return htmlStyleManager;
    }

    public HTMLImageManager getHTMLImageManager() {
        return htmlImageManager;
    }
    
    public void setCustomLookUpManager(CustomLookUpManager customLookUpManager) {
        this.customLookUpManager = customLookUpManager;
    }

    public CustomLookUpManager getCustomLookUpManager() {
        return customLookUpManager;
    }

    public CustomComponentManager getCustomComponentManager() {
        return customComponentManager;
    }
    
    public void setCustomComponentManager(CustomComponentManager ccm) {
    	customComponentManager = ccm;
    }

    public List getCustomAttributes(){
        return customAttributes;
    }

    /**
     * The text is handed straight to tableInfo. How it is split or checked is decided there, and
     * diff later reads it back as an array.
     */
    public void setColumnWidths(String columnWidths){
        tableInfo.setColumnWidths(columnWidths);
    }

    public void setDefaultSectionLabelStyle(String defaultSectionLabelStyle) {
        this.defaultSectionLabelStyle = defaultSectionLabelStyle;
    }

    public String getDefaultSectionLabelStyle() {
        return defaultSectionLabelStyle;
    }

    public void setDefaultSectionBackgroundStyle(
            String defaultSectionBackgoundStyle) {
        this.defaultSectionBackgroundStyle = defaultSectionBackgoundStyle;
    }

    public String getDefaultSectionBackgroundStyle() {
        return defaultSectionBackgroundStyle;
    }

    public void setDefaultRendererStyle(String defaultRendererStyle) {
        this.defaultRendererStyle = defaultRendererStyle;
    }

    public String getDefaultRendererStyle() {
        return defaultRendererStyle;
    }

    public String getDefaultRendererColumnStyle() {
        return defaultRendererColumnStyle;
    }

    public void setDefaultRendererColumnStyle(String defaultRendererColumnStyle) {
        this.defaultRendererColumnStyle = defaultRendererColumnStyle;
    }

    public void setDefaultLabelStyle(String labelStyle) {
        this.defaultLabelStyle = labelStyle;
    }

    public String getDefaultLabelStyle() {
        return defaultLabelStyle;
    }

    public String getDefaultLabelColumnStyle() {
        return defaultLabelColumnStyle;
    }

    public void setDefaultLabelColumnStyle(String defaultLabelColumnStyle) {
        this.defaultLabelColumnStyle = defaultLabelColumnStyle;
    }

    public void setDefaultLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
    }

    public int getDefaultLabelPosition() {
        return labelPosition;
    }

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    public String getPageName(){
        return pageName;
    }

    public void setPageTitle(String pageTitle){
        this.pageTitle = pageTitle;
    }

    public String getPageTitle(){
        return pageTitle;
    }

    public void setFormTitle(String formTitle){
        this.formTitle = formTitle;
    }
    
    public String getPageTitleStyle() {
        return pageTitleStyle;
    }


    public void setPageTitleStyle(String pageTitleStyle) {
        this.pageTitleStyle = pageTitleStyle;
    }

    public void setShowPageTitle(boolean showPageTitle) {
        this.showPageTitle = showPageTitle;
    }

    public void setFormTitleStyle(String formTitleStyle) {
        this.formTitleStyle = formTitleStyle;
    }

    public boolean isShowPageTitle() {
        return showPageTitle;
    }

    /**
     * Returns showPageTitlePrefix, which is set through setShowPageTitlePrefix.
     */
    public boolean isShowPagePrefix() {
        return showPageTitlePrefix;
    }
    
    public void setShowPageTitlePrefix(boolean pageTitlePrefix) {
        this.showPageTitlePrefix = pageTitlePrefix;
    }


    public String getFormTitle(){
        return formTitle;
    }

    public String getFormTitleStyle(){
    	return formTitleStyle;
    }
    
    
    public void setIndentSubFields(int indentSubFields){
        this.indentSubFields = indentSubFields;
    }
    
    public int getIndentSubFields(){
        return indentSubFields;
    }

    /**
     * Returns one of YesNoDefaultOption YES, NO or DEFAULT.
     * @return YesNoDefaultOption
     */
    public YesNoDefaultOption getCollapsibleOption() {
        return collapsibleOption;
    }

    /**
     * Sets the collapsible option.
     * @param collapsibleOption
     */
    public void setCollapsibleOption(YesNoDefaultOption collapsibleOption) {
        this.collapsibleOption = collapsibleOption;
    }

    /**
     * Returns one of YesNoDefaultOption YES, NO or DEFAULT.
     * @return YesNoDefaultOption
     */
    public YesNoDefaultOption getShowInstanceHeader() {
        return showInstanceHeader;
    }

    /**
     * Maps true to YES and false to NO, overwriting any DEFAULT set earlier.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsibleOption = collapsible ? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
    }
    
    public void setShowInstanceHeader(YesNoDefaultOption showInstanceHeader) {
        this.showInstanceHeader = showInstanceHeader;
    }

    /**
     * Same YES/NO mapping as setCollapsible, for the instance-header option.
     */
    public void setShowInstanceHeader(boolean showInstanceHeader) {
        this.showInstanceHeader = showInstanceHeader ? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
    }

    /**
     * Returns true if Style CSS should be rendered in HTML page
     */
    public boolean isEmitCSS() {
    	return emitCSS;
    }

    /**
     * Sets flag to render Style CSS code in HTML UI Page
     * @param emitCSS
     */
    public void setEmitCSS(boolean emitCSS) {
    	this.emitCSS = emitCSS;
    }
    

    /**
     * initLookups is called before every lookup, so these four getters can be used without setting
     * up the manager first. Each one fetches a lookup by a fixed name.
     */
    public CustomLookUp getAddSectionLookup(){
        customLookUpManager.initLookups();
    	return customLookUpManager.getCustomLookUp("Add Section");
    }

    public CustomLookUp getRemoveSectionLookup(){
        customLookUpManager.initLookups();
    	return customLookUpManager.getCustomLookUp("Remove Section");
    }

    public CustomLookUp getNextSectionLookup(){
        customLookUpManager.initLookups();
    	return customLookUpManager.getCustomLookUp("Next Section");
    }


    public CustomLookUp getPreviousSectionLookup(){
        customLookUpManager.initLookups();
    	return customLookUpManager.getCustomLookUp("Previous Section");
    }

    public UITableInfo getTableInfo() {
        return tableInfo;
    }

    /**
     * other must not be null. Scalar settings are compared first, then label position and
     * indentation, then the four managers. Messages reach the listener in this order.
     */
    public void diff(WebFormOptions other, DiffMessageListener messageListener){
        DiffHelper.diffString(this.getFormTitle(), other.getFormTitle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, FORM_TITLE, messageListener, false);
        DiffHelper.diffString(this.getFormTitleStyle(), other.getFormTitleStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Form Title Style", messageListener, false);
        // Both width arrays are joined with ", " after a leading "[", so a change in any single
        // width, or in their number, shows up as one string difference.
        StringBuffer columnWidthsText = new StringBuffer("[");
        String [] columnWidths = getTableInfo().getColumnWidths();
        for(int i = 0; i < columnWidths.length; i++){
        	if(i > 0){
        		columnWidthsText.append(", ");
        	}
        	columnWidthsText.append(columnWidths[i]);
        }
        StringBuffer otherColumnWidthsText = new StringBuffer("[");
        String [] otherColumnWidths = other.getTableInfo().getColumnWidths();
        for(int i = 0; i < otherColumnWidths.length ;i++){
        	if(i > 0){
        		otherColumnWidthsText.append(", ");
        	}
        	otherColumnWidthsText.append(otherColumnWidths[i]);
        }
        DiffHelper.diffString(columnWidthsText.toString(), otherColumnWidthsText.toString(),
                "Column Widths", WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, messageListener, false);
        // Padding, spacing and border are compared as ints straight from each side's tableInfo.
        DiffHelper.diffInt(this.getTableInfo().getCellPadding(), other.getTableInfo().getCellPadding(),
                "Cell Padding", WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, messageListener);
        DiffHelper.diffInt(this.getTableInfo().getCellSpacing(), other.getTableInfo().getCellSpacing(),
                "Cell Spacing", WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, messageListener);
        DiffHelper.diffInt(this.getTableInfo().getBorderSize(), other.getTableInfo().getBorderSize(),
                "Border Size", WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, messageListener);
        DiffHelper.diffString(this.getPageTitle(), other.getPageTitle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, PAGE_TITLE, messageListener, false);
        DiffHelper.diffString(this.getPageTitleStyle(), other.getPageTitleStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Page Title Style", messageListener, false);
        DiffHelper.diffString(this.getPageName(), other.getPageName(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Page Name", messageListener, false);
        DiffHelper.diffBoolean(this.isShowPageTitle(), other.isShowPageTitle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Show Page Title", messageListener);
        DiffHelper.diffBoolean(this.isShowPagePrefix(), other.isShowPagePrefix(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Include Page Number", messageListener);
        DiffHelper.diffString(this.getTableInfo().getFormWidthText(), other.getTableInfo().getFormWidthText(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, FORM_WIDTH, messageListener, false);
        // The column count is turned into a decimal string so it can be compared with diffString,
        // as the data field spans are.
        DiffHelper.diffString(Integer.toString(this.getTableInfo().getNoOfColumns()),
                Integer.toString(other.getTableInfo().getNoOfColumns()),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION,
                WebFormOptions.COLUMNS, messageListener, false);
        DiffHelper.diffString(this.getDefaultLabelStyle(), other.getDefaultLabelStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, DEFAULT_LABEL_STYLE, messageListener, false);
        DiffHelper.diffString(this.getDefaultLabelColumnStyle(), other.getDefaultLabelColumnStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Default Label Column Style", messageListener, false);
        DiffHelper.diffString(this.getDefaultRendererStyle(), other.getDefaultRendererStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, WebFormOptions.DEFAULT_RENDERER_STYLE, messageListener, false);
        DiffHelper.diffString(this.getDefaultRendererColumnStyle(), other.getDefaultRendererColumnStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Default Renderer Column Style", messageListener, false);
        // The tri-state options are compared as objects, so YES, NO and DEFAULT are each distinct
        // values.
        DiffHelper.diffObject(this.getCollapsibleOption(), other.getCollapsibleOption(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Collapsible Option", messageListener, false);
        DiffHelper.diffObject(this.getShowInstanceHeader(), other.getShowInstanceHeader(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Show Seperate Instances", messageListener, false);
        DiffHelper.diffBoolean(isEmitCSS(), other.isEmitCSS(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, "Write Styles in HTML", messageListener);
        DiffHelper.diffString(this.getDefaultSectionLabelStyle(), other.getDefaultSectionLabelStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, WebFormOptions.DEFAULT_SECTION_LABEL_STYLE, messageListener, false);
        DiffHelper.diffString(this.getDefaultSectionBackgroundStyle(), other.getDefaultSectionBackgroundStyle(),
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, WebFormOptions.DEFAULT_SECTION_BACKGROUND_STYLE, messageListener, false);
        // Positions are turned into their text labels before comparing. With labelPosition 2 the
        // entry at index 1 is used, so both sides must hold values from 1 up to the array length.
        DiffHelper.diffString(WebFormHelper.defaultLabelPositions[this.getDefaultLabelPosition()-1],
                WebFormHelper.defaultLabelPositions[other.getDefaultLabelPosition()-1],
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, DEFAULT_LABEL_POSITION, messageListener, false);
        DiffHelper.diffString(WebFormHelper.defaultIndentSubFieldsOptions[this.getIndentSubFields()-1],
                WebFormHelper.defaultIndentSubFieldsOptions[other.getIndentSubFields()-1],
                WEBFORM_OPTIONS_LOCATION, WEBFORM_OPTIONS_LOCATION, INDENT_SUBFIELDS, messageListener, false);
        // Each manager compares itself with its counterpart. Style and image differences share the
        // STYLE_OPTIONS_LOCATION label, while custom components use their own literal label.
        this.getCustomLookUpManager().diff(other.getCustomLookUpManager(), CUSTOM_LOOKUPS_LOCATION, CUSTOM_LOOKUPS_LOCATION, messageListener);
        this.getHTMLStyleManager().diff(other.getHTMLStyleManager(), STYLE_OPTIONS_LOCATION, STYLE_OPTIONS_LOCATION, messageListener);
        this.getHTMLImageManager().diff(other.getHTMLImageManager(), STYLE_OPTIONS_LOCATION, STYLE_OPTIONS_LOCATION, messageListener);
        this.getCustomComponentManager().diff(other.getCustomComponentManager(), "Custom Components", "Custom Components", messageListener);

    }

    public void setHTMLImageManager(HTMLImageManager htmlImageManager) {
        this.htmlImageManager = htmlImageManager;
    }
    
}
