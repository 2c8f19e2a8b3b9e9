package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.FindMessageListener;

/**
 * A page break field that carries its own column override, title and page name.
 */
public class UIPageBreak extends DataField { 

	/**
	 * internal Column Information; 
	 * Unspecified value equals zero 
	 */
	UIColumnInfo columnInfo = new UIColumnInfo(); 
	
	/**
	 * pageName 
	 */
	private String pageName; 
	
	/**
	 * pageTitle as specified; null means Auto
	 */
	String pageTitle = null;

	private static final String PAGE_TITLE_PROPERTY = "Page Title";
	
	private static final String PAGE_NAME_PROPERTY = "Page Name";
	
	/**
	 * Constructor
	 * @param name
	 */
	public UIPageBreak(String name) {
		super(name,UIType.WEBFORM_PAGEBREAK_TYPE);
	}
	

	/**
	 * setSpecifiedPageTitle can be auto 
	 * @param title 
	 */
	public void setSpecifiedPageTitle(String title ){
		pageTitle = title;
	}
	
	/**
	 * getSpecifiedPageTitle : 
	 * if it is null, returns null
	 * @return
	 */
	public String getSpecifiedPageTitle( ){
		return pageTitle;
	}  
	
	/**
	 * get page name
	 * @return
	 */
	public String getPageName() {
		return pageName;
	}
	
	/**
	 * set page name
	 * @param pageName page Name
	 */
	public void setPageName( String pageName ) {
		this.pageName = pageName;
	} 
	
	/**
	 * If it is null, that means auto
	 * @return
	 */
	public String getPageTitle( ){ 
		String pageTitle = getSpecifiedPageTitle();  
		if( pageTitle == null ){
			getWebFormOptions();
		}
		return pageTitle;
	}  	
	
	/**
	 * setSpecifiedColumns
	 * @param columns
	 */
	public void setSpecifiedColumns(int columns) {
		// 0 means unspecified. getNoOfColumns and getColumnWidths then read the web form table
		// info.
		columnInfo.setColumns(columns);
	}

	/**
	 * getSpecifiedColumns
	 * it should not consider the formatLevel
	 * @return
	 */
	public int getSpecifiedColumns() {
		return columnInfo.getColumns();
	}

	/**
	 * getSpecifiedColumnWidths
	 * @return
	 */
	public String[] getSpecifiedColumnWidths() {
		return columnInfo.getColumnWidths();
	}

	/**
	 * setSpecifiedColumnWidths 
	 * @param subFields
	 */
	public void setSpecifiedColumnWidths(String[] subFields) {
		columnInfo.setColumnWidths(subFields);
	}
	
	/**
	 * setSpecifiedColumnWidths 
	 * @param widthsList
	 */
	public void setSpecifiedColumnWidths(String widthsList) {
		columnInfo.setColumnWidths(widthsList);
	}	

	/**
	 * getColumnInfo  
	 * @return
	 */
	public UIColumnInfo getColumnInfo(){
		return columnInfo;
	}  

	/**
	 * getNoOfColumns : 
	 * falls back to the web form level when no columns are specified
	 * @return
	 */
	public int getNoOfColumns() {
		
		// Example: with 0 specified and a web form table of 3 columns this returns 3. With 4
		// specified it returns 4.
		int sectionColumnOption = getSpecifiedColumns();
		if (sectionColumnOption == 0) { // auto 
			sectionColumnOption = getWebFormOptions().getTableInfo().getNoOfColumns();
		}
		return sectionColumnOption;
	}
	
	/**
	 * getColumnWidths : 
	 * falls back to the web form level when no columns are specified
	 * @return
	 */
	public String[] getColumnWidths() {

		int specifiedNoOfSectionColumns = getSpecifiedColumns();
		// While the count is Auto, this page's own widths are ignored even if they are set.
		if (specifiedNoOfSectionColumns == 0) {// Auto
			// if there are no columns it takes widths at web form level
			return getWebFormOptions().getTableInfo().getColumnWidths();
		}
		return columnInfo.getColumnWidths();
	}

	private WebFormOptions getWebFormOptions(){
		// Needs the root format to be a UIDataFormat inside a web form designer. Another root type
		// throws ClassCastException.
		UIDataFormat uiFormat = (UIDataFormat) getRootFormat();
		return uiFormat.getWebFormDesigner().getWebFormUIDesignElement().getWebFormOptions();
	}

	/**
	 * Helper method to find the results
	 */
	public void find(DesignElementFindProperties properties,
			FindMessageListener listener) {
		super.find(properties,listener);
		
		DesignElementFindHelper helper = new DesignElementFindHelper(properties);
		// Title and page name are matched only when searching other properties is enabled. The
		// inherited find always runs first.
		if( helper.isShouldSearchOthers() ){
			if( helper.isMatch(pageTitle)){
				listener.matchFound(pageTitle,this,PAGE_TITLE_PROPERTY);			
			}
			if( helper.isMatch(pageName)){
				listener.matchFound(pageName,this,PAGE_NAME_PROPERTY);			
			}
		}
	}

}
