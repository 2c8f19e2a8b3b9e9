/*
 * Turns off linking between elements: every getLink call returns an empty string, whatever the
 * source and target are.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;

public class MIGLinkGenerator extends StandAloneLinkGenerator
{
    public String getLink(IDesignElement elm, IDesignElement to)
    {
        return "";
    }
}
