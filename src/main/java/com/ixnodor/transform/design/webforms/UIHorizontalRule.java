/*
 * Custom UI element named Horizontal Line with fixed <hr/> text.
 */
package com.ixnodor.transform.design.webforms;

public class UIHorizontalRule extends UICustom
{

	public UIHorizontalRule()
	{
		super("Horizontal Line");
		setCustomText("<hr/>");
	}

}
