package com.ixnodor.transform.design.webforms;

/**
 * table layout settings of a web form
 *
 */
public class UITableInfo{
	
	/**
	 * Column Information used for number of columns and the column Widths 
	 */
	UIColumnInfo columnInfo = new UIColumnInfo(1); //noof Columns 
	
	/**
	 * overall width of the form 
	 */
	int formWidth;

	/**
	 * whether the form width is in pixels or percent
	 */
	boolean formWidthInPixels;

	/**
	 * cellpadding::: amount of space between cell border and its contents
	 */
	private int cellPadding;

	/**
	 * cellspacing :::::amount of space between cells in a table.
	 */
	private int cellSpacing;

	/**
	 * border size :
	 */
	int borderSize; 

	/**
	 * style name
	 */
	private String style;

	/**
	 * Constructor
	 */
	public UITableInfo(){		
		// Default form is 800 pixels wide with padding 3 and no spacing or border. The style
		// "Auto" is stored as text here, unlike section styles, which use null.
		style="Auto";
		formWidth = 800;
		formWidthInPixels = true;
		cellPadding = 3; //basic setting
		cellSpacing = 0; //basic setting
		borderSize = 0; //basic setting
	}
	
	/**
	 * getCellSpacing
	 * @return
	 */
	public int getCellSpacing(){
		return cellSpacing;
	}
	
	/**
	 * getCellPadding
	 * @return
	 */
	public int getCellPadding(){
		return cellPadding;
	}
	
	/**
	 * set Cell Spacing
	 * @param i
	 */
	public void setCellSpacing(int i){
		cellSpacing=i;
	}
	
	/**
	 * set Cell Padding
	 * @param i
	 */
	public void setCellPadding(int i){
		cellPadding=i;
	}
	
	/**
	 * get Border Size
	 * @return
	 */
	public int getBorderSize(){
		return borderSize;
	}
	
	/**
	 * setBorderSize
	 * @param i
	 */
	public void setBorderSize(int i){
		borderSize=i;
	}

	/**
	 * set form width
	 * @param width
	 */
	public void setFormWidth(int width){
		// No range check is made. Whether the value is pixels or percent is set separately by
		// setFormWidthInPixels.
		formWidth = width;
	}	
	
	public String getFormWidthText(){
		// Example: 800 in pixels gives "800 pixels", and 50 in percent gives "50 percent".
		return  new StringBuffer( String.valueOf( formWidth ) )
		.append(" ")
		.append(isFormWidthInPixels()? "pixels":"percent" ).toString();
	}

	/**
	 * get form width
	 * @return
	 */
	public int getFormWidth(){
		return formWidth;
	}
	
	/**
	 * set from Width In Pixels
	 * @param bool
	 */
	public void setFormWidthInPixels(boolean bool){
		formWidthInPixels = bool;
	}
	
	/**
	 * is form Width In Pixels
	 * @return
	 */
	public boolean isFormWidthInPixels(){
		return formWidthInPixels;
	}

	/**
	 * get Style
	 * 
	 **/
	public String getStyle() {
		return this.style;
	}		

	/**
	 * set Number Of Columns 
	 * @param noofColumns
	 */
	public void setNoOfColumns(int noofColumns) {
		// Sections and page breaks whose own count is 0 take this count and these widths.
		columnInfo.setColumns(noofColumns);
	}
	
	/**
	 * getNoOfColumns
	 * @return
	 */
	public int getNoOfColumns() {
		return columnInfo.getColumns();
	}

	/**
	 * getColumnWidths
	 * @return
	 */
	public String[] getColumnWidths() {
		return columnInfo.getColumnWidths();
	}

	/**
	 * setColumnWidths
	 * @param subFields
	 */
	public void setColumnWidths(String[] subFields) {
		columnInfo.setColumnWidths(subFields);
	}
	
	/**
	 * setColumnWidths
	 * @param widthsList
	 */
	public void setColumnWidths(String widthsList) {
		columnInfo.setColumnWidths(widthsList);
	}	

	/**
	 * getColumnInfo
	 * @return
	 */
	public UIColumnInfo getColumnInfo() {
		return columnInfo;
	}


	/**
	 * set Style
	 * @param style
	 */
	public void setStyle(String style) {
		this.style = style;
	}

}
