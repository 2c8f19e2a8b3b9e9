package com.ixnodor.transform.design.serial.html;

/**
 * Labels an input-side external message in reports.
 */
public class InputFormatHTML extends ExternalMessageHTML
{
    protected String getNodeName()
    {
        return "External Message (Input)";
    }
}
