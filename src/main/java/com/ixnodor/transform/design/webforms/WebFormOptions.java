/*
 * Holds one form's web form generation settings: label position and indent codes, style names for
 * labels, renderers, sections and titles, page and form titles, table layout, collapsible and
 * instance-header options, the CSS emission flag, and managers for styles, images, custom lookups
 * and custom components. The constructor seeds every style name from the WebFormHelper defaults
 * and creates a fresh manager of each kind. The setters replace fields by reference. diff walks
 * the settings in a fixed order and reports each difference to a DiffMessageListener through
 * DiffHelper. It then hands the managers to their own diff methods, so messages arrive in that
 * same order.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.html.HTMLImageManager;
import com.ixnodor.transform.design.html.HTMLStyleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebFormOptions implements Serializable {
	
	/**
	 * The three location labels tell the listener where a difference was found. The setting-name
	 * constants after them label single settings in those messages.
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
	public static final String INDENT_SUBFIELDS = "Indent Subfields";

	/**
	 * Holds a WebFormHelper label position code. diff reads defaultLabelPositions at this value
	 * minus 1, so it must be 1 to 3 whenever diff runs.
	 */
	int labelPosition;
	String defaultLabelStyle;
	String defaultLabelColumnStyle;
	String defaultRendererStyle;
	String defaultRendererColumnStyle;
	String defaultSectionLabelStyle;
	String defaultSectionBackgroundStyle;
	/**
	 * Holds a WebFormHelper indent code. diff reads defaultIndentSubFieldsOptions at this value
	 * minus 1, so it must be 1 ("Yes") or 2 ("No") whenever diff runs.
	 */
	int indentSubFields;
	/**
	 * The four managers are created in the constructor and can be swapped through their setters.
	 * diff calls each of them, so none may be null at that point.
	 */
	HTMLStyleManager htmlStyleManager;
	HTMLImageManager htmlImageManager;
    CustomLookUpManager customLookUpManager;
    CustomComponentManager customComponentManager;
    
    String pageTitle;
    String pageName;
    private String pageTitleStyle;
    /**
     * Both title flags start true. The prefix flag is reported in diffs as "Include Page Number".
     */
    private boolean showPageTitle = true;
    private boolean showPageTitlePrefix = true;

	String formTitle;
    private String formTitleStyle;
    
    /** flag that signifies whether CSS need to be emitted or not. */
    boolean emitCSS = true;

    /** Custom key/value attributes. */
    List customAttributes = new ArrayList();

    /**
     * Holds the column widths, cell padding, cell spacing, border size, form width, column count
     * and table style, all of which diff compares.
     */
    UITableInfo tableInfo = new UITableInfo();

    /**
     * Both start at NO. The boolean setters further down map true to YES and false to NO, so any
     * other value can only come through the YesNoDefaultOption setters.
     */
    private YesNoDefaultOption collapsibleOption = YesNoDefaultOption.NO;

    private YesNoDefaultOption showInstanceHeader = YesNoDefaultOption.NO;

    private static final long serialVersionUID = -1579220816600060903L;

	public WebFormOptions() {
		// Code 1 (left of text, left aligned) is the starting position, which keeps the minus-1
		// lookup in diff in range.
		labelPosition = WebFormHelper.LEFT_OF_TEXT_LEFT_ALIGNMENT;
		defaultLabelStyle = WebFormHelper.DEF_LABEL_STYLE;
		defaultLabelColumnStyle = WebFormHelper.DEF_LABEL_COLUMN_STYLE;
		defaultRendererStyle = WebFormHelper.DEF_RENDERER_STYLE;
		defaultRendererColumnStyle = WebFormHelper.DEF_RENDERER_COLUMN_STYLE;
		// INDENT_SUBFIELDS is 1 ("Yes"), which is within the range diff can look up.
		indentSubFields = WebFormHelper.INDENT_SUBFIELDS ;
		defaultSectionLabelStyle = WebFormHelper.DEF_SECTION_STYLE;
		defaultSectionBackgroundStyle = WebFormHelper.DEF_SECTION_COLUMN_STYLE;
        pageTitleStyle = WebFormHelper.DEF_PAGE_TITLE_STYLE;
		formTitleStyle = WebFormHelper.DEF_FORM_TITLE_STYLE;
		// The table style is kept in tableInfo rather than in a field of this class.
		tableInfo.setStyle(WebFormHelper.DEF_FORM_TABLE_STYLE);
		// Each instance starts with its own managers, so options built by this constructor share
		// none of them.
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
	
	public void setCustomLookUpManager(CustomLookUpManager clm){
        this.customLookUpManager = clm;
    }
    
    public CustomLookUpManager getCustomLookUpManager(){
        return customLookUpManager;
    }

    public CustomComponentManager getCustomComponentManager()
    {
        return customComponentManager;
    }

    public void setCustomComponentManager(CustomComponentManager customComponentManager)
    {
        this.customComponentManager = customComponentManager;
    }

    public List getCustomAttributes() {
    	return customAttributes;
    }
    
    /**
     * Passes the text through unchanged; tableInfo decides how it becomes the array returned by
     * getColumnWidths.
     */
    public void setColumnWidths(String columnWidths) {
    	this.tableInfo.setColumnWidths(columnWidths);
    }
	public void setDefaultSectionLabelStyle(String defaultSectionLabelStyle) {
		this.defaultSectionLabelStyle = defaultSectionLabelStyle;
	}

	public String getDefaultSectionLabelStyle() {
		return this.defaultSectionLabelStyle;
	}

	public void setDefaultSectionBackgroundStyle(String defaultSectionBackgroundStyle) {
		this.defaultSectionBackgroundStyle = defaultSectionBackgroundStyle;
	}

	public String getDefaultSectionBackgroundStyle() {
		return this.defaultSectionBackgroundStyle;
	}
	
	public void setDefaultRendererStyle(String styleName) {
		defaultRendererStyle = styleName;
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
	
    

	/**
	 * @param defaultLabelStyle The defaultLabelStyle to set.
	 */
	public void setDefaultLabelStyle(String defaultLabelStyle) {
		this.defaultLabelStyle = defaultLabelStyle;
	}
	/**
	 * @return Returns the defaultLabelStyle.
	 */
	public String getDefaultLabelStyle() {
		return defaultLabelStyle;
	}

    /**
     * @return Returns the defaultLabelColumnStyle.
     */
    public String getDefaultLabelColumnStyle() {
        return defaultLabelColumnStyle;
    }

	/**
	 * @param defaultLabelColumnStyle The defaultLabelColumnStyle to set.
	 */
	public void setDefaultLabelColumnStyle(String defaultLabelColumnStyle) {
		this.defaultLabelColumnStyle = defaultLabelColumnStyle;
	}


	/**
	 * @param labelPosition
	 */
	public void setDefaultLabelPosition(int labelPosition) {
		// Stored without a range check, so the caller must keep the value between 1 and 3 for diff
		// to work.
		this.labelPosition = labelPosition;
	}

	/**
	 * @return Returns the default label position.
	 */
	public int getDefaultLabelPosition() {
		return labelPosition;
	}

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }


	/**
	 * @param formTitle
	 */
	public void setPageTitle(String formTitle) {
        // Stores the argument as the page title; formTitle is left unchanged.
        this.pageTitle = formTitle;    
	}

	/**
	 * @return Returns the pageTitle.
	 */
	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * @param formTitle
	 */
	public void setFormTitle(String formTitle) {
		this.formTitle = formTitle;
	}
    
    public String getPageTitleStyle() {
        return pageTitleStyle;
    }
    
    public void setPageTitleStyle(String formTitleStyle) {
        // Stores the argument as the page title style; formTitleStyle is left unchanged.
        this.pageTitleStyle = formTitleStyle;
    }

    public void setShowPageTitle(boolean showPageTitle) {
        this.showPageTitle = showPageTitle;
    }
    public void setFormTitleStyle(String formTitleStyle) {
        this.formTitleStyle = formTitleStyle;
    }

    public boolean isShowPageTitle() {
        return this.showPageTitle;
    }
    
    /**
     * Reads showPageTitlePrefix, whose setter is setShowPageTitlePrefix.
     */
    public boolean isShowPagePrefix() {
        return this.showPageTitlePrefix;
    }

    public void setShowPageTitlePrefix(boolean showPageTitlePrefix) {
        this.showPageTitlePrefix = showPageTitlePrefix;
    }

    /**
	 * @return Returns the formTitle.
	 */
	public String getFormTitle() {
		return formTitle;
	}
    
    public String getFormTitleStyle() {
        return formTitleStyle;
    }

    /**
	 * @param indentSubFields
	 */
	public void setIndentSubFields(int indentSubFields) {
		// Stored without a range check; diff needs 1 or 2.
		this.indentSubFields = indentSubFields;
	}

	/**
	 * @return Returns the indentSubFields.
	 */
	public int getIndentSubFields() {
		return indentSubFields;
	}

    public YesNoDefaultOption getCollapsibleOption() {
        return collapsibleOption;
    }

    public void setCollapsibleOption(YesNoDefaultOption option) {
        collapsibleOption = option;
    }


    public YesNoDefaultOption getShowInstanceHeader() {
        return showInstanceHeader;
    }

    public void setCollapsible(boolean collapsible) {
        // Maps true to YES and false to NO; the enum setter above is the only way to store any
        // other value.
        collapsibleOption = collapsible ? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
    }

    public void setShowInstanceHeader(YesNoDefaultOption show) {
        showInstanceHeader = show;
    }
   
    public void setShowInstanceHeader(boolean show) {
        // Same mapping as setCollapsible: true gives YES and false gives NO.
        showInstanceHeader = show ? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
    }

   
    /**
     * @return Returns the emitCSS.
     */
    public boolean isEmitCSS() {
        return this.emitCSS;
    }

    /**
     * @param emitCSS The emitCSS to set.
     */
    public void setEmitCSS(boolean emitCSS) {
        this.emitCSS = emitCSS;
    }

    /**
     * Convenience Method for retrieving Add Section Lookup
     */
    public CustomLookUp getAddSectionLookup(){
        // initLookups runs on every call, before the lookup is fetched by the fixed name "Add
        // Section". The other three section getters follow the same order with their own names.
        this.customLookUpManager.initLookups();
        return customLookUpManager.getCustomLookUp("Add Section");
    }

    /**
     * Convenience Method for retrieving Remove Section Lookup
     */
    public CustomLookUp getRemoveSectionLookup(){
        this.customLookUpManager.initLookups();
        return customLookUpManager.getCustomLookUp("Remove Section");
    }

    /**
     * Convenience Method for retrieving Next Section Lookup
     */
    public CustomLookUp getNextSectionLookup(){
        this.customLookUpManager.initLookups();
        return customLookUpManager.getCustomLookUp("Next Section");
    }

    /**
     * Convenience Method for retrieving Previous Section Lookup
     */
    public CustomLookUp getPreviousSectionLookup(){
        this.customLookUpManager.initLookups();
        return customLookUpManager.getCustomLookUp("Previous Section");
    }

    /**
     * Convenience method for retrieving tableInfo
     */
    public UITableInfo getTableInfo()
    {
        return this.tableInfo;
    }
    
    /**
     * Compare this options to the other specified option, and add differences to the DiffMessageListener. 
     * @param other
     * @param listener
     */
    public void diff(WebFormOptions other, DiffMessageListener listener) {
        // Each setting goes through the DiffHelper method that matches its type: string, int,
        // boolean or object. The boolean calls take no final flag.
        DiffHelper.diffString(this.getFormTitle(), other.getFormTitle(), 
    		    WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                FORM_TITLE, listener, false);
        DiffHelper.diffString(this.getFormTitleStyle(), other.getFormTitleStyle(), 
            	WEBFORM_OPTIONS_LOCATION,
            	WEBFORM_OPTIONS_LOCATION,
                "Form Title Style", listener, false);
        // Both width lists are turned into text the same way before comparing, so they differ only
        // if an entry or the count differs. For example, widths {"100", "200"} become "[100, 200",
        // with no closing bracket added.
        StringBuffer colWidthsBuff1 = new StringBuffer("[");
        String[] colWidthsStrArr1 = this.getTableInfo().getColumnWidths();
        for(int i=0;i<colWidthsStrArr1.length;i++)
        {
            if(i>0)
                colWidthsBuff1.append(", ");
            colWidthsBuff1.append(colWidthsStrArr1[i]);
        }
        StringBuffer colWidthsBuff2 = new StringBuffer("[");
        String[] colWidthsStrArr2 = other.getTableInfo().getColumnWidths();
        for(int i=0;i<colWidthsStrArr2.length;i++)
        {
            if(i>0)
                colWidthsBuff2.append(", ");
            colWidthsBuff2.append(colWidthsStrArr2[i]);
        }
        // For the width and table-size comparisons the setting label comes third, ahead of the two
        // locations, while the other calls pass it after them.
        DiffHelper.diffString(colWidthsBuff1.toString(), colWidthsBuff2.toString(), 
            	"Column Widths", 
            	WEBFORM_OPTIONS_LOCATION,
            	WEBFORM_OPTIONS_LOCATION,
            	listener, false);
        // Cell padding, cell spacing and border size are compared as plain ints.
        DiffHelper.diffInt(this.getTableInfo().getCellPadding(), other.getTableInfo().getCellPadding(), 
            	"Cell Padding", 
            	WEBFORM_OPTIONS_LOCATION,
            	WEBFORM_OPTIONS_LOCATION,
            	listener);
        DiffHelper.diffInt(this.getTableInfo().getCellSpacing(), other.getTableInfo().getCellSpacing(), 
            	"Cell Spacing", 
            	WEBFORM_OPTIONS_LOCATION,
            	WEBFORM_OPTIONS_LOCATION,
            	listener);
        DiffHelper.diffInt(this.getTableInfo().getBorderSize(), other.getTableInfo().getBorderSize(), 
            	"Border Size", 
            	WEBFORM_OPTIONS_LOCATION,
            	WEBFORM_OPTIONS_LOCATION,
            	listener);

        DiffHelper.diffString(this.getPageTitle(), other.getPageTitle(), 
        	    WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                PAGE_TITLE, listener, false);

        DiffHelper.diffString(this.getPageTitleStyle(), other.getPageTitleStyle(), 
        		WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                "Page Title Style", listener, false);

        DiffHelper.diffString(this.getPageName(), other.getPageName(), 
        		WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                "Page Name", listener, false);
        
        DiffHelper.diffBoolean(this.isShowPageTitle(), other.isShowPageTitle(), 
    		    WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                "Show Page Title", listener);
            
        DiffHelper.diffBoolean(this.isShowPagePrefix(), other.isShowPagePrefix(), 
    		    WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                "Include Page Number", listener);

        DiffHelper.diffString(this.getTableInfo().getFormWidthText(),
            	other.getTableInfo().getFormWidthText(), 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	FORM_WIDTH, listener, false);
        
        // The column count is turned into text so that it goes through diffString like the other
        // settings.
        DiffHelper.diffString(String.valueOf(this.getTableInfo().getNoOfColumns()),
            	String.valueOf(other.getTableInfo().getNoOfColumns()), 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	COLUMNS, listener, false);
        
        DiffHelper.diffString(this.getDefaultLabelStyle(), other.getDefaultLabelStyle(), 
    	    	WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                DEFAULT_LABEL_STYLE, listener, false);

        DiffHelper.diffString(this.getDefaultLabelColumnStyle(), other.getDefaultLabelColumnStyle(), 
        		WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                "Default Label Column Style", listener, false);
                
        DiffHelper.diffString(this.getDefaultRendererStyle(), other.getDefaultRendererStyle(), 
                WEBFORM_OPTIONS_LOCATION,
                WEBFORM_OPTIONS_LOCATION,
                DEFAULT_RENDERER_STYLE, listener, false);
        
        DiffHelper.diffString(this.getDefaultRendererColumnStyle(), other.getDefaultRendererColumnStyle(), 
                WEBFORM_OPTIONS_LOCATION,
                WEBFORM_OPTIONS_LOCATION,
                "Default Renderer Column Style", listener, false);
        
        
        // The YesNoDefaultOption values are compared as objects. The instance header setting is
        // reported as "Show Seperate Instances".
        DiffHelper.diffObject(this.getCollapsibleOption(), other.getCollapsibleOption(), 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	"Collapsible Option", listener, false);
        
        DiffHelper.diffObject(this.getShowInstanceHeader(), other.getShowInstanceHeader(), 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	"Show Seperate Instances", listener, false);
        
        // The emitCSS flag is reported under the label "Write Styles in HTML".
        DiffHelper.diffBoolean(this.isEmitCSS(), other.isEmitCSS(), 
        	    WEBFORM_OPTIONS_LOCATION, 
                WEBFORM_OPTIONS_LOCATION, 
                "Write Styles in HTML", listener);
        
        DiffHelper.diffString(this.getDefaultSectionLabelStyle(), other.getDefaultSectionLabelStyle(), 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	DEFAULT_SECTION_LABEL_STYLE, listener, false);
        
        DiffHelper.diffString(this.getDefaultSectionBackgroundStyle(), other.getDefaultSectionBackgroundStyle(), 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	DEFAULT_SECTION_BACKGROUND_STYLE, listener, false);

        // Codes are turned into display text before comparing. For example, code 2 gives index 1,
        // "Left Of Text (Right Align)". A code of 0 would give index -1 and throw
        // ArrayIndexOutOfBoundsException.
        DiffHelper.diffString(WebFormHelper.defaultLabelPositions[this.getDefaultLabelPosition()-1],
            	WebFormHelper.defaultLabelPositions[other.getDefaultLabelPosition()-1], 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	DEFAULT_LABEL_POSITION, listener, false);
        
        // Code 1 is compared as "Yes" and code 2 as "No", both read at the code minus 1.
        DiffHelper.diffString(WebFormHelper.defaultIndentSubFieldsOptions[this.getIndentSubFields()-1],
            	WebFormHelper.defaultIndentSubFieldsOptions[other.getIndentSubFields()-1], 
            	WEBFORM_OPTIONS_LOCATION, 
            	WEBFORM_OPTIONS_LOCATION, 
            	INDENT_SUBFIELDS, listener, false);
        
        // The managers are compared last, each with its own location label. Custom components use
        // a literal label rather than a constant.
        this.getCustomLookUpManager().diff(other.getCustomLookUpManager(), 
    		    CUSTOM_LOOKUPS_LOCATION, 
    		    CUSTOM_LOOKUPS_LOCATION, 
        		listener);
    	
    	this.getHTMLStyleManager().diff(other.getHTMLStyleManager(), 
    		    STYLE_OPTIONS_LOCATION, 
    		    STYLE_OPTIONS_LOCATION, 
        		listener);
    	
    	this.getHTMLImageManager().diff(other.getHTMLImageManager(), 
    		    STYLE_OPTIONS_LOCATION, 
    		    STYLE_OPTIONS_LOCATION, 
        		listener);
    	
    	this.getCustomComponentManager().diff(other.getCustomComponentManager(), 
            	"Custom Components", 
            	"Custom Components",
            	listener);
    }

    /**
     * Replaces the image manager that the constructor created; a later diff compares the new one.
     */
    public void setHTMLImageManager(HTMLImageManager manager)
    {
        this.htmlImageManager = manager;
    }

}
