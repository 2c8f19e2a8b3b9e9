/*
 * Custom UI element named "Empty Space" whose text is a non-breaking space.
 */
package com.ixnodor.transform.design.webforms;

public class UIEmptySpace extends UICustom
{
    public UIEmptySpace()
    {
        super("Empty Space");
        setCustomText("&nbsp;");
    }
}
