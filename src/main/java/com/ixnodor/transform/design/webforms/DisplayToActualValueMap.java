/*
 * Pairs the value stored for a choice with the text shown for it, and reports differences between
 * two such pairs through DiffHelper.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

import java.io.Serializable;

public class DisplayToActualValueMap implements Serializable
{
	String actualValue;
	String displayValue;

	public static final String CHOICE="Choice";
	public static final String VALUE="Value";

	public DisplayToActualValueMap(String actualValue, String displayValue){
		this.actualValue   = actualValue;
		this.displayValue  = displayValue;
	}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public String getActualValue()
	{
		return actualValue;
	}

	public void setDisplayValue(String displayValue)
	{
		this.displayValue = displayValue;
	}

	public void setActualValue(String actualValue)
	{
		this.actualValue = actualValue;
	}

	private static final long serialVersionUID = 5419535685996783968L;

    /**
     * Compares the display text first, then the actual value. Both messages are labelled with this
     * object's display value, so a changed pair is named by the text shown on this side. The other
     * map must be non-null.
     */
    public void diff(DisplayToActualValueMap with, Object location1, Object location2, DiffMessageListener listener)
    {
		DisplayToActualValueMap other = with;
		DiffHelper.diffString(getDisplayValue(), other.getDisplayValue(), location1, location2,
						  CHOICE + " - " + CHOICE +  " '" + getDisplayValue() +"'",listener, false);
		DiffHelper.diffString(getActualValue(), other.getActualValue(), location1, location2,
						  VALUE + " - " + CHOICE +  " '" + getDisplayValue() +"'",listener, false);
	}

}
