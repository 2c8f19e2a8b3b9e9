/*
 * Page-break data field that carries a page name, an optional title and its own column layout for
 * the elements under the page. As in the section class, a column count of 0 defers to the form
 * table's count and widths, reached through the root format's web form options. find extends the
 * inherited search with the page title and page name.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.FindMessageListener;

public class UIPageBreak extends DataField
{
	UIColumnInfo columnInfo = new UIColumnInfo();
    /**
     * Null when no title is set.
     */
    String pageTitle = null;
    private String pageName;

    private final static String PAGE_TITLE_PROPERTY = "Page Title";
    private final static String PAGE_NAME_PROPERTY = "Page Name";

    public UIPageBreak(String name)
    {
	    super(name, UIType.WEBFORM_PAGEBREAK_TYPE);
    }

    public void setSpecifiedPageTitle(String pageTitle)
    {
	   this.pageTitle = pageTitle;
    }

    public String getSpecifiedPageTitle()
    {
   	 return pageTitle;
    }


    public String getPageName()
    {
        return pageName;
    }

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    /**
     * Returns the specified title as is, so callers get null when none is set.
     */
    public String getPageTitle()
    {
	    String title = getSpecifiedPageTitle();
	    if(title == null)
	    {
	    	getWebFormOptions();
	    }
	    return title;
    }



	/**
	 * The columns info for all the elements under this Page.
	 */
	public int getSpecifiedColumns()
	{
		return columnInfo.getColumns();
	}


	public void setSpecifiedColumns(int specfiedColumns)
	{
		columnInfo.setColumns(specfiedColumns);
	}


	public String[] getSpecifiedColumnWidths()
	{
		return columnInfo.getColumnWidths();
	}


	public void setSpecifiedColumnWidths(String[] widths)
	{
		columnInfo.setColumnWidths(widths);
	}

	public void setSpecifiedColumnWidths(String widths)
	{
		columnInfo.setColumnWidths(widths);
	}

	public UIColumnInfo getColumnInfo() {
		return columnInfo;
	}

	/**
	 * Example: specified 0 with a table count of 2 gives 2; specified 4 gives 4 whatever the table
	 * says.
	 */
	public int getNoOfColumns()
	{
		int cols = getSpecifiedColumns();
		if(cols == 0) {
			WebFormOptions webFormOptions = getWebFormOptions();
			cols = webFormOptions.getTableInfo().getNoOfColumns();
		}

		return cols;
	}

	/**
	 * Page widths apply only with a nonzero page column count; otherwise the table widths are
	 * returned.
	 */
	public String[] getColumnWidths()
	{
		int cols = getSpecifiedColumns();
		if(cols != 0) {
			return columnInfo.getColumnWidths();
		}

		WebFormOptions webFormOptions = getWebFormOptions();
		return webFormOptions.getTableInfo().getColumnWidths();
	}

	/**
	 * Throws ClassCastException if the root format is not a UIDataFormat.
	 */
	private WebFormOptions getWebFormOptions()
	{
		UIDataFormat  uiDataFormat = (UIDataFormat)getRootFormat();
		WebFormUIDesignElement webFormUIDesignElement = uiDataFormat.getWebFormDesigner().getWebFormUIDesignElement();
		WebFormOptions webFormOptions = webFormUIDesignElement.getWebFormOptions();
		return webFormOptions;
	}

	@Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		super.find(findProperties, listener);

		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);

		// The search-others flag is read through the helper rather than from the raw property.
		if(designElementFindHelper.isShouldSearchOthers())
		{
			if(designElementFindHelper.isMatch(pageTitle))
			{
				// Title and name matches are reported separately, each under its own property
				// name.
				listener.matchFound(pageTitle,this,PAGE_TITLE_PROPERTY);
			}
			if(designElementFindHelper.isMatch(pageName))
			{
				listener.matchFound(pageName,this,PAGE_NAME_PROPERTY);
			}
		}
	}
}
