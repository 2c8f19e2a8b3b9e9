/*
 * Pairs a style name with its CSS text and compares two styles, reporting a name change and then
 * delegating the text comparison with a suffix naming this style.
 */
package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class CSSStyle
{
	public static final String STYLE = "Style";
	
	String styleName;
	CSSText cssText;
	
	public CSSStyle(String styleName)
	{
		this.styleName = styleName;
	}
	
	public void setStyleName(String styleName)
	{
		this.styleName = styleName;
	}
	
	public String getStyleName()
	{
		return styleName;
	}
	
	public void setCSSText(CSSText cssText)
	{
		this.cssText = cssText;
	}
	
	public void setText(String cssText)
	{
		this.cssText=new CSSText(cssText);
	}
	
	public CSSText getCSSText()
	{
		return cssText;
	}
	
	private String getPropertySuffix()
	{
		// For a style named "header" this yields " - Style 'header'", so the diff labels read
		// "Name - Style 'header'" and "CSS Text - Style 'header'".
		return (" - "+STYLE+" '"+getStyleName()+"'");
	}
	
	//compare this Style object to along with all it's properties
	public void diff(CSSStyle style2, Object location1, Object location2, DiffMessageListener listener)
	{
		DiffHelper.diffString(getStyleName(), style2.getStyleName(), location1, location2, "Name" + getPropertySuffix(), listener, false);
		// Both styles need CSS text set first: the constructor sets only the name, and a null
		// CSSText on either side throws NullPointerException here.
		getCSSText().diff(style2.getCSSText(), location1, location2, getPropertySuffix(), listener);
		
		
	}
}
