/*
 * Non-repeating group of fields; the constructor turns repeating off explicitly.
 */
package com.ixnodor.transform.design.webforms;

public class UIFieldGroup extends UIFieldGroupBase
{
    public UIFieldGroup(String name)
    {
        super(name);
        setRepeating(false);
    }
}
// end class UIFieldGroup
