/*
 * A section of a UI form; both constructors pass straight to UIFieldGroupBase, adding no behaviour
 * of their own.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataFormat;

public class UIDataSection extends UIFieldGroupBase
{
    
    public UIDataSection(String sectionName)
    {
        super(sectionName);
    }
    
    public UIDataSection(String sectionName, DataFormat format)
    {
        super(sectionName, format);
    }
    
}
// end class UIDataSection
