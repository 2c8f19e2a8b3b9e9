/*
 * Holds one block of custom CSS text and reports a difference between two blocks under the label
 * "CSS Text" plus the caller's suffix.
 */
package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class CSSText
{
	public final static String CUSTOM_TEXT = "CSS Text";
	
	String customText;
	
	public CSSText(String customText)
	{
		this.customText=customText;
	}
	
	
	/**
	 * Leaves customText null until setCustomText is called; HTMLStyleManager.emitCSS would then
	 * write "null" as the style body.
	 */
	public CSSText()
	{
	}
	
	public void setCustomText(String customText)
	{
		this.customText=customText;
	}
	
	public String getCustomText()
	{
		return customText;
	}
	//compare this CSSText object to along with all it's properties 
	public void diff(CSSText cssText, Object location1, Object location2, String propertySuffix, DiffMessageListener listener)
	{
		DiffHelper.diffString(getCustomText(), cssText.getCustomText(), location1, location2, CUSTOM_TEXT + propertySuffix, listener, false);
	}
}
