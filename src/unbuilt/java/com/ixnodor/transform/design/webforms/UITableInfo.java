/*
 * Form-wide table layout settings: cell spacing, padding, border, form width with its unit, style
 * and a column layout. Sections and page breaks whose own column count is 0 take their column
 * count and widths from here through the web form options.
 */
package com.ixnodor.transform.design.webforms;

/**
 * Contains the properties for Table Layout like cellpadding, cellspacing, etc.
 */
public class UITableInfo
{
	private int cellSpacing;
	private int cellPadding;
	int borderSize;
	/**
	 * Starts with one column, so the fallback count is 1 until setNoOfColumns changes it.
	 */
	UIColumnInfo columnInfo = new UIColumnInfo(1);
	int formWidth;
	boolean formWidthInPixels;
	private String style;

	/**
	 * Defaults: Auto style, 800 pixels wide, padding 3, and no spacing or border.
	 */
	public UITableInfo()
	{
		style = "Auto";
		formWidth = 800;
		formWidthInPixels = true;
		cellPadding = 3;
		cellSpacing = 0;
		borderSize = 0;
	}

	public int getCellSpacing()
	{
		return cellSpacing;
	}

	public int getCellPadding()
	{
		return cellPadding;
	}

	public void setCellSpacing(int cellSpacing)
	{
		this.cellSpacing = cellSpacing;
	}

	public void setCellPadding(int cellPadding)
	{
		this.cellPadding = cellPadding;
	}

	public int getBorderSize()
	{
		return borderSize;
	}

	public void setBorderSize(int borderSize)
	{
		this.borderSize = borderSize;
	}


	public void setFormWidth(int formWidth)
	{
		this.formWidth = formWidth;
	}

	public String getFormWidthText()
	{
		// Example: width 800 in pixels gives "800 pixels"; 90 with pixels off gives "90 percent".
		return formWidth+" "+(isFormWidthInPixels() ? "pixels" : "percent");
	}

	public int getFormWidth()
	{
		return formWidth;
	}

	public void setFormWidthInPixels(boolean formWidthInPixels)
	{
		this.formWidthInPixels = formWidthInPixels;
	}

	public boolean isFormWidthInPixels()
	{
		return formWidthInPixels;
	}


	public String getStyle()
	{
		return style;
	}

	public void setNoOfColumns(int noOfColumns)
	{
		columnInfo.setColumns(noOfColumns);
	}

	public int getNoOfColumns()
	{
		return columnInfo.getColumns();
	}

	public String[] getColumnWidths()
	{
		return columnInfo.getColumnWidths();
	}


	public void setColumnWidths(String[] widths)
	{
		columnInfo.setColumnWidths(widths);
	}


	public void setColumnWidths(String widths)
	{
		columnInfo.setColumnWidths(widths);
	}
	public UIColumnInfo getColumnInfo() {
		return columnInfo;
	}


	public void setStyle(String style)
	{
		this.style = style;
	}
}
